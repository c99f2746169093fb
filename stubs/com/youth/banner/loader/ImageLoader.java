/*
 * Stand-in for the youth Banner 1.4 library's image loader: the app says how a page's picture is
 * shown.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);
}

package com.pelbelia.common.utils;

// SKELETON: compile-only placeholder, to be replaced by the real class.
import androidx.fragment.app.FragmentActivity;

import com.pelbelia.common.interfaces.ImageResultCallback;

public class ProcessImageUtil {

    public ProcessImageUtil(FragmentActivity activity) {
    }

    public void setImageResultCallback(ImageResultCallback callback) {
    }

    public void getImageByCamera(boolean crop) {
    }

    public void getImageByAlumb(boolean crop) {
    }

    public void requestPermissions(String[] permissions, Runnable runnable) {
    }
}

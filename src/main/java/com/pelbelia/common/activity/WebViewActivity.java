package com.pelbelia.common.activity;

// SKELETON: compile-only placeholder, to be replaced by the real class.
import android.content.Context;

public class WebViewActivity extends AbsActivity {

    public static void forward(Context context, String url, boolean addArgs) {
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void main() {
    }
}

package com.pelbelia.dynamic.activity;

// SKELETON: compile-only placeholder, to be replaced by the real class.
import android.content.Context;

import com.pelbelia.common.activity.AbsActivity;

public class ChooseImageActivity extends AbsActivity {

    public static void forward(Context context, int alreadyChosen) {
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void main() {
    }
}

package com.pelbelia.main.activity;

// SKELETON: compile-only placeholder, to be replaced by the real class.
import android.content.Context;

import com.pelbelia.common.activity.AbsActivity;

public class ReportActivity extends AbsActivity {

    public static void forward(Context context, String merchId) {
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void main() {
    }
}

package com.pelbelia.main.custom;

// SKELETON: compile-only placeholder, to be replaced by the real class.
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.pelbelia.common.upload.UploadBean;

public class UploadImageView extends FrameLayout {

    public UploadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showImageData(UploadBean bean) {
    }

    public void setActionListener(ActionListener listener) {
    }

    public interface ActionListener {
        void onAddClick(UploadImageView view);

        void onDelClick(UploadImageView view);
    }
}

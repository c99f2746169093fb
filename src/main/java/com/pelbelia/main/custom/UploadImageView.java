/*
 * Stacks three children in a FrameLayout: the picture filling the frame, an add label over it, and
 * a small delete mark at the top end. showImageData switches between the add state and the picture
 * state. Clicks on the add label and on the delete mark go to the ActionListener with this view,
 * so one listener can serve several views. The view keeps no bean, so callers track which bean
 * each view shows and call showImageData again after changes.
 */
package com.pelbelia.main.custom;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbelia.common.glide.ImgLoader;
import com.pelbelia.common.upload.UploadBean;
import com.pelbelia.main.R;

/**
 * One picture to upload: shows the bean's local file or remote address with a delete mark, or an
 * "add" area while it has none.
 */
public class UploadImageView extends FrameLayout {

    private final ImageView mImg;
    private final TextView mAdd;
    private final TextView mDel;
    private ActionListener mListener;

    public UploadImageView(Context context, AttributeSet attrs) {
        // Children are added in drawing order, so the add label covers the image and the delete
        // mark sits above both.
        super(context, attrs);
        mImg = new ImageView(context);
        mImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mImg, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mAdd = new TextView(context);
        mAdd.setText(R.string.upload_license);
        mAdd.setGravity(Gravity.CENTER);
        mAdd.setBackgroundColor(0xFFF2F2F2);
        mAdd.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onAddClick(this);
            }
        });
        addView(mAdd, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mDel = new TextView(context);
        mDel.setText(" × ");
        mDel.setTextColor(0xFFFFFFFF);
        mDel.setBackgroundColor(0x99000000);
        mDel.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onDelClick(this);
            }
        });
        addView(mDel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END));
        // Starts in the add state with the delete mark hidden.
        showImageData(null);
    }

    public void showImageData(UploadBean bean) {
        // A local file wins over a remote address when a bean has both.
        boolean local = bean != null && bean.getOriginFile() != null;
        boolean remote = !local && bean != null && !TextUtils.isEmpty(bean.getRemoteAccessUrl());
        if (local) {
            ImgLoader.display(getContext(), bean.getOriginFile(), mImg);
        } else if (remote) {
            ImgLoader.display(getContext(), bean.getRemoteAccessUrl(), mImg);
        }
        // The add label and the delete mark always show in opposite states; the add label shows
        // only while there is nothing to display.
        mAdd.setVisibility(local || remote ? GONE : VISIBLE);
        mDel.setVisibility(local || remote ? VISIBLE : GONE);
    }

    public void setActionListener(ActionListener listener) {
        mListener = listener;
    }

    public interface ActionListener {
        void onAddClick(UploadImageView view);

        void onDelClick(UploadImageView view);
    }
}

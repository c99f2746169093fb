/*
 * Stand-in for the youth Banner 1.4 library (not served by Maven Central): a view that shows one
 * picture of its list at a time through the given ImageLoader, turns to the next page every few
 * seconds once started, and reports a tap on the shown page to the OnBannerListener.
 */
package com.youth.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one picture of its list at a time in a single centre-cropped ImageView through the
 * ImageLoader; start shows page zero, and a main-looper Runnable then moves to the next page every
 * three seconds, wrapping round, only while two or more pictures are held; detaching cancels it.
 */
public class Banner extends FrameLayout {

    private static final long DELAY_TIME = 3000;

    private final ImageView mImageView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Object> mImages = new ArrayList<>();
    private ImageLoader mImageLoader;
    private OnBannerListener mListener;
    private int mCurrent;

    private final Runnable mTurn = new Runnable() {
        @Override
        public void run() {
            if (mImages.size() > 1) {
                showPage((mCurrent + 1) % mImages.size());
                mHandler.postDelayed(this, DELAY_TIME);
            }
        }
    };

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mImageView.setOnClickListener(v -> {
            if (mListener != null && !mImages.isEmpty()) {
                mListener.OnBannerClick(mCurrent);
            }
        });
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        mListener = listener;
        return this;
    }

    public void update(List<?> imageUrls) {
        mImages.clear();
        mImages.addAll(imageUrls);
        mCurrent = 0;
    }

    public Banner start() {
        mHandler.removeCallbacks(mTurn);
        if (!mImages.isEmpty()) {
            showPage(0);
            mHandler.postDelayed(mTurn, DELAY_TIME);
        }
        return this;
    }

    private void showPage(int position) {
        mCurrent = position;
        if (mImageLoader != null) {
            mImageLoader.displayImage(getContext(), mImages.get(position), mImageView);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mTurn);
        super.onDetachedFromWindow();
    }
}

package com.pelbelia.common.custom;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Five stars to rate with: a tap on the n-th star sets n and tells the listener. Starts full.
 */
public class RatingBar extends RatingBarOld {

    private OnRatingChangedListener mListener;

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStar(NUM_STARS);
        for (int i = 0; i < NUM_STARS; i++) {
            final int rating = i + 1;
            mStars[i].setOnClickListener(v -> {
                setStar(rating);
                if (mListener != null) {
                    mListener.onRatingChanged(rating, NUM_STARS);
                }
            });
        }
    }

    public void setOnRatingChangedListener(OnRatingChangedListener listener) {
        mListener = listener;
    }

    public interface OnRatingChangedListener {
        void onRatingChanged(int rating, int numStars);
    }
}

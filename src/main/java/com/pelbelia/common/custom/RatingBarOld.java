package com.pelbelia.common.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelbelia.common.R;

/**
 * Shows a score as five stars, the first setStar(n) of them filled.
 */
public class RatingBarOld extends LinearLayout {

    protected static final int NUM_STARS = 5;
    protected final ImageView[] mStars = new ImageView[NUM_STARS];

    public RatingBarOld(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int size = (int) (16 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < NUM_STARS; i++) {
            mStars[i] = new ImageView(context);
            addView(mStars[i], new LayoutParams(size, size));
        }
        setStar(0);
    }

    public void setStar(int star) {
        for (int i = 0; i < NUM_STARS; i++) {
            mStars[i].setImageResource(i < star ? R.drawable.icon_star_full : R.drawable.icon_star_empty);
        }
    }
}

package com.pelbelia.main.views;

// SKELETON: compile-only placeholder, to be replaced by the real class.
import android.content.Context;
import android.view.ViewGroup;

public class EvaluateViewHolder {

    public EvaluateViewHolder(Context context, ViewGroup parent, String merchId) {
    }

    public void addToParent() {
    }

    public void subscribeActivityLifeCycle() {
    }
}

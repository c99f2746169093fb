package com.pelbelia.dynamic.dialog;

// SKELETON: compile-only placeholder, to be replaced by the real class.
import androidx.fragment.app.DialogFragment;

public class VideoPlayFragment extends DialogFragment {
}

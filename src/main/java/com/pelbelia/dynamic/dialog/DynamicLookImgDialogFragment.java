package com.pelbelia.dynamic.dialog;

// SKELETON: compile-only placeholder, to be replaced by the real class.
import androidx.fragment.app.DialogFragment;

public class DynamicLookImgDialogFragment extends DialogFragment {

    public void setActionListener(ActionListener listener) {
    }

    public interface ActionListener {
        void onDelete(int position);
    }
}

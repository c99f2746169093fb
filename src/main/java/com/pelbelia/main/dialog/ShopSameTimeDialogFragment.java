package com.pelbelia.main.dialog;

// SKELETON: compile-only placeholder, to be replaced by the real class.
import androidx.fragment.app.DialogFragment;

import com.pelbelia.common.bean.ShopItemBean;

public class ShopSameTimeDialogFragment extends DialogFragment {

    public void setActionListener(ActionListener listener) {
    }

    public interface ActionListener {
        void onFilter(ShopItemBean.SameBean sameBean);
    }
}

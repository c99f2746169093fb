/*
 * Reads a ShopItemBean from the "data" argument and builds half-hour TimeData slots for its chosen
 * package. The slots appear four per row in a single-choice grid. On confirm, the checked slot is
 * written into the package's SameInfoBean and SameBean, the SameBean goes to the listener, and the
 * dialog closes.
 */
package com.pelbelia.main.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbelia.common.bean.ShopItemBean;
import com.pelbelia.common.bean.TimeData;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.common.utils.WordUtil;
import com.pelbelia.main.R;
import com.pelbelia.main.adapter.ShopChoiceAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Picks the start time of the chosen package: every half hour from its start_time while before its
 * end_time; an end_time not after start_time ends on the next day.
 */
public class ShopSameTimeDialogFragment extends DialogFragment {

    private ActionListener mActionListener;

    public void setActionListener(ActionListener listener) {
        mActionListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_shop_same_time, container, false);
        // Neither getArguments nor getSameBean is checked for null. The argument must hold a
        // ShopItemBean with a chosen package, and its week bean is read on confirm.
        ShopItemBean shopItemBean = (ShopItemBean) getArguments().getSerializable("data");
        ShopItemBean.SameBean sameBean = shopItemBean.getSameBean();
        ShopItemBean.SameBean.SameInfoBean info = sameBean.getSame_info();
        int start = minutes(info.getStart_time());
        int end = minutes(info.getEnd_time());
        // For example, start 20:00 (1200) and end 02:00 (120) make end 1560, giving twelve slots
        // from 20:00 to 01:30. Equal times give a full 24 hours, or 48 slots.
        if (end <= start) {
            end += 24 * 60;
        }
        List<TimeData> list = new ArrayList<>();
        for (int m = start; m < end; m += 30) {
            // m / 60 % 24 wraps hours past midnight, so 1500 minutes prints 01:00 and is flagged
            // as the next day.
            list.add(new TimeData(String.format(Locale.ROOT, "%02d:%02d", m / 60 % 24, m % 60), m >= 24 * 60));
        }
        RecyclerView rvTime = view.findViewById(R.id.rv_time);
        rvTime.setLayoutManager(new GridLayoutManager(getContext(), 4));
        rvTime.setAdapter(new ShopChoiceAdapter<TimeData>(getContext(), list) {
            @Override
            protected String getText(TimeData bean) {
                // Next-day slots show the shop_next_day string directly before the time with no
                // space, unlike the summary built on confirm.
                return bean.isNextDay() ? WordUtil.getString(R.string.shop_next_day) + bean.getTime() : bean.getTime();
            }

            @Override
            protected boolean isChecked(TimeData bean) {
                return bean.isChecked();
            }

            @Override
            protected void setChecked(TimeData bean, boolean checked) {
                bean.setChecked(checked);
            }
        });
        view.findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            // Takes the first checked slot; after a tap the adapter leaves only one checked.
            for (TimeData time : list) {
                if (time.isChecked()) {
                    ShopItemBean.WeekBean week = shopItemBean.getWeekBean();
                    // select_time keeps the bare time without the next-day mark.
                    info.setSelect_time(time.getTime());
                    // The summary joins the item, the week, the optional next-day text and the
                    // time, separated by spaces.
                    sameBean.setSameSelectTime(week.getItem() + " " + week.getWeek() + " "
                            + (time.isNextDay() ? WordUtil.getString(R.string.shop_next_day) + " " : "") + time.getTime());
                    // Pairs the slot with the package's raw end_time, so the 20:30 slot of a
                    // package ending at 02:00 gives "20:30-02:00".
                    sameBean.setSameSelectTimeSing(time.getTime() + "-" + info.getEnd_time());
                    if (mActionListener != null) {
                        mActionListener.onFilter(sameBean);
                    }
                    dismiss();
                    return;
                }
            }
            // Reached only when no slot is checked, and the dialog stays open.
            ToastUtil.show(R.string.shop_time_tip);
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog window exists by onStart, so it can be stretched to full width here.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Turns "HH:mm" into minutes from midnight, so "09:30" gives 570. A string without a colon or
     * with non-digits throws.
     */
    private static int minutes(String hhmm) {
        String[] parts = hhmm.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    public interface ActionListener {
        /**
         * Receives the same SameBean object that was just updated.
         */
        void onFilter(ShopItemBean.SameBean sameBean);
    }
}

/*
 * Fits the single-choice rows to WeekBean, with the week text above the item text, so week "X" and
 * item "Y" show "X\nY". The checked state is stored in the bean itself, so a redraw keeps the
 * selection.
 */
package com.pelbelia.main.adapter;

import android.content.Context;

import com.pelbelia.common.bean.ShopItemBean;

import java.util.List;

public class ShopDetailWeekAdapter extends ShopChoiceAdapter<ShopItemBean.WeekBean> {

    public ShopDetailWeekAdapter(Context context, List<ShopItemBean.WeekBean> list) {
        super(context, list);
    }

    @Override
    protected String getText(ShopItemBean.WeekBean bean) {
        return bean.getWeek() + "\n" + bean.getItem();
    }

    @Override
    protected boolean isChecked(ShopItemBean.WeekBean bean) {
        return bean.isChecked();
    }

    @Override
    protected void setChecked(ShopItemBean.WeekBean bean, boolean checked) {
        bean.setChecked(checked);
    }
}

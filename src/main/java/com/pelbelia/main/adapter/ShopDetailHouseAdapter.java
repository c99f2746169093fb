/*
 * Fits the single-choice rows to HouseBean. The text is the name on the first line and the people
 * count followed by 人 on the second, so name "A" with 6 people shows "A\n6人". The checked state is
 * kept in the bean's own flag.
 */
package com.pelbelia.main.adapter;

import android.content.Context;

import com.pelbelia.common.bean.ShopItemBean;

import java.util.List;

public class ShopDetailHouseAdapter extends ShopChoiceAdapter<ShopItemBean.HouseBean> {

    public ShopDetailHouseAdapter(Context context, List<ShopItemBean.HouseBean> list) {
        super(context, list);
    }

    @Override
    protected String getText(ShopItemBean.HouseBean bean) {
        return bean.getName() + "\n" + bean.getPeople() + "人";
    }

    @Override
    protected boolean isChecked(ShopItemBean.HouseBean bean) {
        return bean.isChecked();
    }

    @Override
    protected void setChecked(ShopItemBean.HouseBean bean, boolean checked) {
        bean.setChecked(checked);
    }
}

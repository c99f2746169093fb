/*
 * Shows a booking summary for one shop item and its chosen package, collects a contact phone and a
 * remark, and submits the order. forward() packs both Serializable beans into the intent; main()
 * reads them back, binds the views and calls initData() to render the price, the times, the
 * package labels and the refund terms. Tapping confirm sends the order through
 * MainHttpUtil.orderSubmit. On success it hands the returned order number to PayActivity. The
 * screen also closes itself when a FinishOrderEvent arrives while it is registered with EventBus.
 */
package com.pelbelia.main.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.SpanUtils;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.bean.ShopItemBean;
import com.pelbelia.common.event.FinishOrderEvent;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.utils.ListUtils;
import com.pelbelia.common.utils.StringUtil;
import com.pelbelia.common.utils.TimeUtils;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.main.R;
import com.pelbelia.main.http.MainHttpUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrderSubmitActivity extends AbsActivity implements View.OnClickListener {
    private TextView tv_name;
    private TextView tv_house;
    private TextView tv_time;
    private TextView tv_same;
    private TextView tv_cancel_before;
    private TextView tv_cancel_after;
    private TextView tv_cancel_success;
    private TextView tv_price;
    private EditText edit_remark;
    private EditText edit_phone;
    /**
     * Both beans are assigned only from the intent extras set by forward(); rendering and
     * submitting both read from them.
     */
    private ShopItemBean shopItemBean;
    private ShopItemBean.SameBean sameBean;
    private LinearLayout llLabel;

    /**
     * The extras are keyed "data" and "sameData", and main() must read the same keys, so renaming
     * one side breaks the screen.
     */
    public static void forward(Context context, ShopItemBean data, ShopItemBean.SameBean sameBean) {
        Intent intent = new Intent(context, OrderSubmitActivity.class);
        intent.putExtra("data", data);
        intent.putExtra("sameData", sameBean);
        context.startActivity(intent);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_submit;
    }

    @Override
    protected void main() {
        setTitle("提交订单");
        // Registered here and unregistered in onDestroy(), so onFinishOrderEvent can close the
        // screen only while it is alive.
        EventBus.getDefault().register(this);
        shopItemBean = (ShopItemBean) getIntent().getSerializableExtra("data");
        sameBean = (ShopItemBean.SameBean) getIntent().getSerializableExtra("sameData");
        tv_name = findViewById(R.id.tv_name);
        tv_house = findViewById(R.id.tv_house);
        tv_time = findViewById(R.id.tv_time);
        tv_same = findViewById(R.id.tv_same);
        llLabel = findViewById(R.id.ll_label);
        edit_remark = findViewById(R.id.edit_remark);
        edit_phone = findViewById(R.id.edit_phone);
        tv_cancel_before = findViewById(R.id.tv_cancel_before);
        tv_cancel_after = findViewById(R.id.tv_cancel_after);
        tv_cancel_success = findViewById(R.id.tv_cancel_success);
        tv_price = findViewById(R.id.tv_price);

        findViewById(R.id.btn_confirm).setOnClickListener(this);

        // Runs after every view lookup above, because initData() writes into those fields.
        initData();

    }

    private void initData() {
        tv_name.setText(shopItemBean.getNickname());
        // Room name and capacity are joined with no separator; for example, a name "A" and people
        // 6 show as "A6人".
        tv_house.setText(shopItemBean.getHouseBean().getName() + shopItemBean.getHouseBean().getPeople() + "人");

        // The total is built from three spans: a label, the currency sign and the package price.
        // The price gets the larger 18 size so it stands out.
        SpanUtils.with(tv_price).append("总计：").setForegroundColor(Color.parseColor("#FF333333")).setFontSize(14, true).setBold()
                .append("¥").setForegroundColor(Color.parseColor("#FFF63333")).setFontSize(14, true).setBold()
                .append(sameBean.getSame_info().getPrice()).setForegroundColor(Color.parseColor("#FFF63333")).setFontSize(18, true).setBold()
                .create();
        SpanUtils.with(tv_time).append("欢唱时间：").setForegroundColor(Color.parseColor("#FF929091")).setFontSize(12, true)
                .append(sameBean.getSameSelectTime()).setForegroundColor(Color.parseColor("#FF333333")).setFontSize(10, true)
                .create();
        SpanUtils.with(tv_same).append("欢唱套餐：").setForegroundColor(Color.parseColor("#FF929091")).setFontSize(12, true)
                .append(sameBean.getSame_info().getName()).setForegroundColor(Color.parseColor("#FF333333")).setFontSize(12, true)
                .create();


        // Cleared first, so calling initData() again would not stack duplicate label rows.
        llLabel.removeAllViews();
        // Adds one small TextView per label/value pair of the package details; with a null or
        // empty list the container stays empty.
        if (ListUtils.notEmpty(sameBean.getSame_info().getSame_json())) {
            for (ShopItemBean.SameBean.SameLabelBean sameLabelBean : sameBean.getSame_info().getSame_json()) {
                TextView tvSameLabel = new TextView(mContext);
                SpanUtils.with(tvSameLabel).append(sameLabelBean.getLabel())
                        .append("：").setForegroundColor(Color.parseColor("#FF8F8E8E"))
                        .append(sameLabelBean.getValue()).setForegroundColor(Color.parseColor("#FF080808"))
                        .create();
                tvSameLabel.setTextSize(10);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                llLabel.addView(tvSameLabel, params);
            }
        }

        // Both refund lines use the same boundary time: TimeUtils.getBeforeTime on the booking
        // date and the selected time, with an offset of 30 * 60 = 1800. StringUtil.contact then
        // joins the week name, spaces, that time and a before or after suffix, and only that
        // joined span is coloured red.
        SpanUtils
                .with(tv_cancel_before)
                .append("· ")
                .append(StringUtil.contact(shopItemBean.getWeekBean().getWeek(), "  ", TimeUtils.getBeforeTime(shopItemBean.getWeekBean().getDate(), sameBean.getSame_info().getSelect_time(), 30 * 60), "  前"))
                .setForegroundColor(Color.parseColor("#FFF63333"))
                .append("支持随时申请和极速退款")
                .create();
        SpanUtils
                .with(tv_cancel_after)
                .append("· ")
                .append(StringUtil.contact(shopItemBean.getWeekBean().getWeek(), "  ", TimeUtils.getBeforeTime(shopItemBean.getWeekBean().getDate(), sameBean.getSame_info().getSelect_time(), 30 * 60), "  后"))
                .setForegroundColor(Color.parseColor("#FFF63333"))
                .append("申请退款需商家审核同意")
                .create();
        SpanUtils
                .with(tv_cancel_success)
                .append("· 预订成功后，").append("平台暂不支持修改订单").setForegroundColor(Color.parseColor("#FFF63333"))
                .append("，如您有时间调整等需要，请联系商家进行协商")
                .create();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_confirm) {
            confirmClick();
        }
    }

    private void confirmClick() {
        // Returns silently when any bean the request reads is missing, since each one is
        // dereferenced while the submit call is built.
        if (sameBean == null || shopItemBean == null || shopItemBean.getWeekBean() == null || shopItemBean.getHouseBean() == null) {
            return;
        }

        String strPhone = edit_phone.getText().toString().trim();
        // The phone is trimmed before the check, so input of only spaces counts as empty; the
        // remark may stay empty.
        if (StringUtil.isEmpty(strPhone)) {
            ToastUtil.show("请输入手机号码");
            return;
        }

        String strRemark = edit_remark.getText().toString().trim();
        // The start time is formed by joining the booking date and the selected time with a single
        // space before TimeUtils.getTime converts it.
        MainHttpUtil.orderSubmit(sameBean.getSame_info().getPrice(), strPhone, strRemark, shopItemBean.getId(), shopItemBean.getHouseBean().getId(),
                sameBean.getSame_info().getId(), sameBean.getHouse_same_access_id(),
                TimeUtils.getTime(shopItemBean.getWeekBean().getDate() + " " + sameBean.getSame_info().getSelect_time()),
                sameBean.getSameSelectTimeSing(), new HttpCallback() {
                    @Override
                    public void onSuccess(int code, String msg, String[] info) {
                        // Success needs both code 0 and at least one info entry. The first entry
                        // is parsed as JSON and its orderno field becomes the order to pay. Any
                        // other outcome only shows the server message.
                        if (code == 0 && info.length > 0) {
                            String strOrderNo = JSON.parseObject(info[0]).getString("orderno");

                            // An empty order time makes PayActivity start its countdown from the
                            // full TimeUtils.PAY_SECONDS. This screen then finishes, so going back
                            // skips it.
                            PayActivity.forward(mContext, strOrderNo, shopItemBean.getId(), sameBean.getSame_info().getPrice(), "");
                            finish();
                        } else {
                            ToastUtil.show(msg);
                        }
                    }
                });

    }


    /**
     * Closes this screen whenever a FinishOrderEvent is posted, which PayActivity does after a
     * successful payment or a timed-out cancellation.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishOrderEvent(FinishOrderEvent e) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Drops the merch_ordersubmit request tag and the EventBus registration before the base
        // class tears the activity down.
        MainHttpUtil.cancel("merch_ordersubmit");
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}

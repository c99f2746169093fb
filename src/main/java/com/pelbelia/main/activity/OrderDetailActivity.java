/*
 * Shows one order's details and offers one action button whose meaning depends on the order
 * status. The flow starts in forward, which passes the order and merchant ids as extras. main
 * reads them, binds the views and requests the detail. getDetailData parses the response into
 * orderDetail and calls initData, which fills the views and sets merchInfo and mOrderStatus.
 * onClick and confirmClick then act on that state. Actions that change the order post
 * RefreshOrderListEvent and fetch the detail again, so the screen reflects the new status. A
 * FinishOrderEvent closes the screen, and onDestroy unregisters from the event bus.
 */
package com.pelbelia.main.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.SpanUtils;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.bean.OrderDetail;
import com.pelbelia.common.bean.SameJsonItem;
import com.pelbelia.common.bean.ShopItemBean;
import com.pelbelia.common.event.FinishOrderEvent;
import com.pelbelia.common.event.RefreshOrderListEvent;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.utils.ListUtils;
import com.pelbelia.common.utils.StringUtil;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.main.R;
import com.pelbelia.main.http.MainHttpUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Handles its own clicks for the action button, the phone icon and the navigation icon,
 * dispatching by view id in onClick.
 */
public class OrderDetailActivity extends AbsActivity implements View.OnClickListener {

    /**
     * Set once from the launching intent in main and reused by every request and forward call.
     */
    private String merchId;
    private String orderId;
    /**
     * Stays null until a detail response parses successfully; the action button does nothing while
     * it is null.
     */
    private OrderDetail orderDetail;
    /**
     * Set only from a detail response that carries merchant info; the dial and navigation taps are
     * ignored while it is null.
     */
    private ShopItemBean merchInfo;
    private TextView tv_name;
    private TextView tv_position;
    private TextView tv_order_price;
    private TextView tv_order_num;
    private TextView tv_order_time;
    private TextView tv_pay_style;
    private TextView tv_time;
    private TextView tv_house;
    private TextView tv_same;
    private LinearLayout llLabel;
    private TextView tv_status;
    private TextView btn_confirm;
    private TextView tv_phone;
    private TextView tv_pay_price;
    /**
     * Status code from the latest order info; initData uses it to label the button and
     * confirmClick uses it to pick the action.
     */
    private String mOrderStatus;


    /**
     * The extra keys "orderId" and "merchId" must match the keys read back in main.
     */
    public static void forward(Context context, String orderId, String merchId) {
        Intent intent = new Intent(context, OrderDetailActivity.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("merchId", merchId);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_detail;
    }

    @Override
    protected void main() {
        setTitle("订单详情");
        orderId = getIntent().getStringExtra("orderId");
        merchId = getIntent().getStringExtra("merchId");
        tv_name = findViewById(R.id.tv_name);
        tv_house = findViewById(R.id.tv_house);
        tv_time = findViewById(R.id.tv_time);
        tv_same = findViewById(R.id.tv_same);
        llLabel = findViewById(R.id.ll_label);
        tv_status = findViewById(R.id.tv_status);
        btn_confirm = findViewById(R.id.btn_confirm);
        tv_order_price = findViewById(R.id.tv_order_price);
        tv_pay_price = findViewById(R.id.tv_pay_price);
        tv_order_num = findViewById(R.id.tv_order_num);
        tv_phone = findViewById(R.id.tv_phone);
        tv_order_time = findViewById(R.id.tv_order_time);
        tv_pay_style = findViewById(R.id.tv_pay_style);
        tv_position = findViewById(R.id.tv_position);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
        findViewById(R.id.iv_tel).setOnClickListener(this);
        findViewById(R.id.iv_nav).setOnClickListener(this);

        // The detail is requested on every launch; this registration is paired with the unregister
        // in onDestroy.
        getDetailData();
        EventBus.getDefault().register(this);
    }

    private void getDetailData() {
        MainHttpUtil.getOrderInfo(merchId, orderId, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                // Only the first info element is parsed. A non-zero code, or code 0 with an empty
                // info array, falls to the else branch and shows the server message.
                if (code == 0 && info.length > 0) {
                    orderDetail = JSON.parseObject(info[0], OrderDetail.class);
                    // If parsing yields null, orderDetail is set to null and the views keep what
                    // they showed before.
                    if (orderDetail != null) {
                        initData();
                    }
                } else {
                    ToastUtil.show(msg);
                }
            }
        });
    }

    private void initData() {
        // When a later response lacks merchant info, the previous merchInfo and name and address
        // texts remain.
        if (orderDetail.getMerchInfo() != null) {
            merchInfo = orderDetail.getMerchInfo();
            tv_name.setText(merchInfo.getName());
            tv_position.setText(merchInfo.getAddress());
        }

        if (orderDetail.getOrderInfo() != null) {
            //包间时间
            SpanUtils.with(tv_time)
                    .append("包间时间：")
                    .setForegroundColor(Color.parseColor("#FF929091"))
                    .setFontSize(12, true)
                    .append(orderDetail.getOrderInfo().getSingTimeLong())
                    .setForegroundColor(Color.parseColor("#FF333333"))
                    .setFontSize(10, true)
                    .create();
            tv_order_num.setText(orderDetail.getOrderInfo().getOrderNumber());
            tv_phone.setText(orderDetail.getOrderInfo().getUserTel());
            tv_order_time.setText(orderDetail.getOrderInfo().getAddTime());
            // Type "1" and type "2" each set a payment label. Any other type leaves tv_pay_style
            // unchanged.
            if (StringUtil.equals(orderDetail.getOrderInfo().getType(), "1")) {
                tv_pay_style.setText("支付宝");
            } else if (StringUtil.equals(orderDetail.getOrderInfo().getType(), "2")) {
                tv_pay_style.setText("微信");
            }
            // Both the order price and the paid price show the same price field.
            tv_order_price.setText(orderDetail.getOrderInfo().getPrice());
            tv_pay_price.setText(orderDetail.getOrderInfo().getPrice());
            mOrderStatus = orderDetail.getOrderInfo().getStatus();
            // An empty status leaves the button's visibility as the layout sets it. A non-empty
            // status not listed below shows the button with its layout text unchanged.
            if (StringUtil.notEmpty(mOrderStatus)) {
                btn_confirm.setVisibility(View.VISIBLE);
                // Each label here must stay in step with the action confirmClick takes for the
                // same code: 1 pay, 2 refund, 3 evaluate, 4 to 6 book again, 7 withdraw the
                // refund.
                switch (mOrderStatus) {
                    case "1"://未支付
                        tv_status.setText("待支付");
                        btn_confirm.setText("立即支付");
                        break;
                    case "2"://已支付待使用
                        tv_status.setText("待使用");
                        btn_confirm.setText("申请退款");
                        break;
                    case "3"://评价
                        tv_status.setText("待评价");
                        btn_confirm.setText("立即评价");
                        break;
                    case "4"://退款
                        tv_status.setText("已退款");
                        btn_confirm.setText("再次预订");
                        break;
                    case "5":
                        tv_status.setText("已取消");
                        btn_confirm.setText("再次预订");
                        break;
                    case "6":
                        tv_status.setText("已完结");
                        btn_confirm.setText("再次预订");
                        break;
                    case "7":
                        tv_status.setText("退款中");
                        btn_confirm.setText("撤销退款");
                        break;
                }
            }
        }
        // Picks one of four house lines by whether a check code and a house number are present.
        // For example, with house name "A", an empty house number and check code "X", the line
        // reads "A | 消费码 X". With no check code but a house number, the house's people count is
        // shown instead of the number.
        if (orderDetail.getHouseInfo() != null && StringUtil.notEmpty(orderDetail.getHouseInfo().getName())) {//房间号 人数 消费码 房间不能为空
            if (StringUtil.notEmpty(orderDetail.getOrderInfo().getCheckCode())) {
                if (StringUtil.notEmpty(orderDetail.getOrderInfo().getHouseNumber())) {
                    SpanUtils.with(tv_house)
                            .append(orderDetail.getHouseInfo().getName())
                            .setForegroundColor(Color.parseColor("#FF7F7C7D"))
                            .append(" | ")
                            .append(orderDetail.getOrderInfo().getHouseNumber())
                            .setForegroundColor(Color.parseColor("#FF7F7C7D"))
                            .append(" | ")
                            .append("消费码 ")
                            .setForegroundColor(Color.parseColor("#FF736F71"))
                            .append(orderDetail.getOrderInfo().getCheckCode())
                            .setForegroundColor(Color.parseColor("#FF444243"))
                            .create();
                } else {//房间号 消费码
                    SpanUtils.with(tv_house)
                            .append(orderDetail.getHouseInfo().getName())
                            .setForegroundColor(Color.parseColor("#FF7F7C7D"))
                            .append(" | ")
                            .append("消费码 ")
                            .setForegroundColor(Color.parseColor("#FF736F71"))
                            .append(orderDetail.getOrderInfo().getCheckCode())
                            .setForegroundColor(Color.parseColor("#FF444243"))
                            .create();
                }
            } else {
                if (StringUtil.notEmpty(orderDetail.getOrderInfo().getHouseNumber())) {
                    SpanUtils.with(tv_house)
                            .append(orderDetail.getHouseInfo().getName())
                            .setForegroundColor(Color.parseColor("#FF7F7C7D"))
                            .append(" | ")
                            .append(orderDetail.getHouseInfo().getPeople())
                            .setForegroundColor(Color.parseColor("#FF7F7C7D"))
                            .create();
                } else {//房间名称
                    SpanUtils.with(tv_house)
                            .append(orderDetail.getHouseInfo().getName())
                            .setForegroundColor(Color.parseColor("#FF7F7C7D"))
                            .create();
                }
            }
        }
        // The package rows and the remark row are built only when package info exists.
        if (orderDetail.getSameInfo() != null) {
            SpanUtils.with(tv_same)
                    .append("欢唱套餐：")
                    .setForegroundColor(Color.parseColor("#FF929091"))
                    .setFontSize(12, true)
                    .append(orderDetail.getSameInfo().getName())
                    .setForegroundColor(Color.parseColor("#FF333333"))
                    .setFontSize(12, true)
                    .create();
            // Cleared first because a refresh after a refund or withdrawal calls initData again,
            // and the rows would otherwise be duplicated.
            llLabel.removeAllViews();
            if (ListUtils.notEmpty(orderDetail.getSameInfo().getSameJson())) {
                for (SameJsonItem same : orderDetail.getSameInfo().getSameJson()) {
                    // Each label and value pair becomes its own 10sp TextView, appended to llLabel
                    // in list order.
                    TextView textView = new TextView(mContext);
                    SpanUtils.with(textView)
                            .append(same.getLabel())
                            .append("：")
                            .setForegroundColor(Color.parseColor("#FF8F8E8E"))
                            .append(same.getValue())
                            .setForegroundColor(Color.parseColor("#FF080808"))
                            .create();
                    textView.setTextSize(10f);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    llLabel.addView(textView,layoutParams);
                }
            }
            // The remark row always comes after the package rows, so it is the last child of
            // llLabel.
            if (StringUtil.notEmpty(orderDetail.getOrderInfo().getRemark())) {
                TextView textView = new TextView(mContext);
                SpanUtils.with(textView)
                        .append("我的备注")
                        .append("：")
                        .setForegroundColor(Color.parseColor("#FF8F8E8E"))
                        .append(orderDetail.getOrderInfo().getRemark())
                        .setForegroundColor(Color.parseColor("#FF080808"))
                        .create();
                textView.setTextSize(10f);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                llLabel.addView(textView,layoutParams);
            }
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_confirm) {
            // Guards against taps before the first successful detail response.
            if (orderDetail == null) {
                return;
            }
            confirmClick();
        } else if (id == R.id.iv_tel) {
            // Ignores taps until a detail response has brought the merchant info.
            if (merchInfo == null) {
                return;
            }
            // ACTION_DIAL opens the dialer with the number filled in and leaves placing the call
            // to the user.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            Uri data = Uri.parse("tel:" + merchInfo.getTel());
            intent.setData(data);
            startActivity(intent);
        } else if (id == R.id.iv_nav) {
            if (merchInfo == null) {
                return;
            }
            // Builds a "geo:lat,lon" URI from the merchant coordinates, for example
            // "geo:31.2,121.4", for any app that handles map views.
            Uri uri = Uri.parse("geo:" + merchInfo.getLat() + "," + merchInfo.getLon());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    private void confirmClick() {
        // Branches on the status from the latest initData, so the action always matches the button
        // text shown.
        switch (mOrderStatus) {
            case "1"://未支付--立即支付
                // Passes the price and the order's add time on to the payment screen, then closes
                // this one.
                PayActivity.forward(mContext, orderId, merchId, orderDetail.getOrderInfo().getPrice(), orderDetail.getOrderInfo().getAddTime());
                finish();
                break;
            case "2"://未使用--申请退款
                // On success, order lists are told to refresh and the detail is fetched again, so
                // the status text and button change without leaving the screen.
                MainHttpUtil.cancelOrder(orderId, new HttpCallback() {
                    @Override
                    public void onSuccess(int code, String msg, String[] info) {
                        if (code == 0) {
                            EventBus.getDefault().post(new RefreshOrderListEvent());
                            getDetailData();
                        } else {
                            ToastUtil.show(msg);
                        }
                    }
                });
                break;
            case "3"://未评论--立即评论
                OrderEvaluateActivity.forward(mContext, merchId, orderId);
                break;
            case "4":
            case "5":
            case "6":
                if (orderDetail != null) {
                    // Booking again first fetches the merchant detail, because ShopDetailActivity
                    // is opened with a full ShopItemBean rather than an id.
                    MainHttpUtil.getMerchDetail(merchId, new HttpCallback() {
                        @Override
                        public void onSuccess(int code, String msg, String[] info) {
                            if (code == 0 && info.length > 0) {
                                ShopItemBean shopItemBean = JSON.parseObject(info[0], ShopItemBean.class);
                                ShopDetailActivity.forward(mContext, shopItemBean);
                            } else {
                                ToastUtil.show(msg);
                            }
                        }
                    });
                }
                break;
            case "7":
                // Withdrawing a refund follows the same refresh path as requesting one: post the
                // list refresh, then reload the detail.
                MainHttpUtil.cancelRefund(orderId, new HttpCallback() {
                    @Override
                    public void onSuccess(int code, String msg, String[] info) {
                        if (code == 0) {
                            EventBus.getDefault().post(new RefreshOrderListEvent());
                            getDetailData();
                        } else {
                            ToastUtil.show(msg);
                        }
                    }
                });
                break;
        }
    }


    /**
     * Runs on the main thread, and any posted FinishOrderEvent closes this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishOrderEvent(FinishOrderEvent e) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancels requests under the "merch_cancelOrder" tag, so a refund request still in flight
        // does not call back into a destroyed screen.
        MainHttpUtil.cancel("merch_cancelOrder");
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}

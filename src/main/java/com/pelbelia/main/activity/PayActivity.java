/*
 * Runs the payment step for one order: it shows the amount, a countdown and a choice of WeChat Pay
 * or Alipay, then starts the chosen SDK flow. main() reads the order number, merchant id, price
 * and order time from the intent. It builds the two payment options for ShopPayAdapter and starts
 * a once-per-second countdown driven by mHandler messages. When the countdown reaches zero, the
 * order is cancelled on the server. A success reported by either the Alipay result message or a
 * WeChat BaseResp event posts FinishOrderEvent, opens OrderDetailActivity and closes this screen.
 */
package com.pelbelia.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.blankj.utilcode.util.SpanUtils;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.bean.CoinPayBean;
import com.pelbelia.common.event.FinishOrderEvent;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.pay.wx.WxApiWrapper;
import com.pelbelia.common.utils.L;
import com.pelbelia.common.utils.StringUtil;
import com.pelbelia.common.utils.TimeUtils;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.main.R;
import com.pelbelia.main.http.MainHttpUtil;
import com.pelbelia.one.adapter.ShopPayAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PayActivity extends AbsActivity implements View.OnClickListener {
    /**
     * The two distinct message codes let the single handler tell an Alipay result apart from a
     * countdown tick.
     */
    private static final int WHAT_ALI = 10098;
    private static final int WHAT_TIME = 1;
    private TextView tv_price;
    private TextView tv_time;
    private RecyclerView mRecyclerView;
    private ShopPayAdapter mAdapter;
    private String orderNum;
    private String merchId;
    private String price;
    private String orderAddTime;
    /**
     * Holds the two payment choices; ShopPayAdapter reports the checked one by its id, "wx" or
     * "ali".
     */
    private List<CoinPayBean> mPayList;

    /**
     * An empty or null orderAddTime means a fresh order with the full payment window; a non-empty
     * one makes main() derive the remaining seconds from it.
     */
    public static void forward(Context context, String orderNum, String merchId, String price, String orderAddTime) {
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra("orderNum", orderNum);
        intent.putExtra("merchId", merchId);
        intent.putExtra("price", price);
        intent.putExtra("order_add_time", orderAddTime);
        context.startActivity(intent);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay;
    }

    @Override
    protected void main() {
        setTitle("在线支付");
        orderNum = getIntent().getStringExtra("orderNum");
        merchId = getIntent().getStringExtra("merchId");
        price = getIntent().getStringExtra("price");
        orderAddTime = getIntent().getStringExtra("order_add_time");
        tv_price = findViewById(R.id.tv_price);
        tv_time = findViewById(R.id.tv_time);
        mRecyclerView = findViewById(R.id.recyclerView);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_confirm).setOnClickListener(this);
        EventBus.getDefault().register(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        // Must run before the adapter is created, because it allocates mPayList, which the adapter
        // receives.
        initData();
        mAdapter = new ShopPayAdapter(mContext, mPayList);
        mRecyclerView.setAdapter(mAdapter);

        if (StringUtil.isEmpty(orderAddTime)) {
            mTimeCount = TimeUtils.PAY_SECONDS;
        } else {
            // For an existing order the remaining seconds come from TimeUtils.getOrderPaySecond; a
            // negative value means the window has already passed, so the screen is finished.
            mTimeCount = TimeUtils.getOrderPaySecond(orderAddTime);
            if (mTimeCount < 0) {
                finish();
            }
        }
        // Shows the starting value and schedules the first tick.
        nextTimeCountDown();
    }


    private void initData() {
        mPayList = new ArrayList<>();
        tv_price.setText(price);
        // Replaces the plain text set just above with a spanned version, with the amount larger
        // and bold after the currency sign.
        SpanUtils.with(tv_price).append("¥").setFontSize(18, true).append(price).setFontSize(21, true).setBold().create();
        // This is a placeholder only; nextTimeCountDown() in main() overwrites it with the real
        // remaining time.
        tv_time.setText("30:00");

        CoinPayBean wxBean = new CoinPayBean();
        wxBean.setName("微信支付");
        // WeChat Pay starts as the checked option.
        wxBean.setChecked(true);
        wxBean.setId("wx");
        mPayList.add(wxBean);

        CoinPayBean aliBean = new CoinPayBean();
        aliBean.setName("支付宝支付");
        aliBean.setId("ali");
        mPayList.add(aliBean);
    }

    /**
     * Called on each WHAT_TIME tick, it counts down one second. While time remains it schedules
     * the next tick; otherwise it drops pending ticks, shows 00:00 and asks the server to cancel
     * the order. For example, starting at 2, the first tick leaves 1 and reschedules, and the
     * second reaches 0 and cancels.
     */
    private void changeTime() {

        mTimeCount--;
        if (mTimeCount > 0) {
            nextTimeCountDown();
        } else {
            if (mHandler != null) {
                mHandler.removeMessages(WHAT_TIME);
            }
            tv_time.setText("00:00");
            MainHttpUtil.cancelOrder(orderNum, new HttpCallback() {
                @Override
                public void onSuccess(int code, String msg, String[] info) {
                    // Only a confirmed cancellation closes the screens, and the FinishOrderEvent
                    // lets the order submit screen close too. A failure leaves this screen open
                    // and shows the message.
                    if (code == 0) {
                        EventBus.getDefault().post(new FinishOrderEvent());
                        finish();
                    } else {
                        ToastUtil.show(msg);
                    }
                }
            });
        }

    }

    /**
     * Seconds left to pay; main() replaces this default before the first tick.
     */
    private int mTimeCount = TimeUtils.PAY_SECONDS;

    protected void nextTimeCountDown() {
        if (mHandler != null) {
            long time = getNextSecondTime();
            // Ticks are aligned to whole seconds of SystemClock.uptimeMillis, the clock that
            // sendEmptyMessageAtTime measures against.
            mHandler.sendEmptyMessageAtTime(WHAT_TIME, time);
        }
        // Seconds are multiplied as a long to pass milliseconds; for example, 1800 becomes
        // 1800000.
        tv_time.setText(StringUtil.getDurationText(mTimeCount * 1000L));
    }

    /**
     * Returns the next whole-second boundary strictly after now. At 12345 ms, add is 655, giving
     * 13000; at exactly 13000, add is 1000, giving 14000, so a tick is never scheduled for the
     * current instant.
     */
    protected long getNextSecondTime() {
        long time = SystemClock.uptimeMillis();
        long add = 1000 - (time % 1000);
        return time + add;
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_cancel) {
            // Cancelling without paying opens the order's detail screen; onDestroy then removes
            // the pending countdown ticks.
            OrderDetailActivity.forward(this, orderNum, merchId);
            finish();
        } else if (v.getId() == R.id.tv_confirm) {//确认支付
            confirmClick();
        }
    }

    private void confirmClick() {
        String type = mAdapter.getCheckedPayType();
        // With no checked option, a prompt is shown and nothing is requested.
        if (TextUtils.isEmpty(type)) {
            ToastUtil.show(com.pelbelia.common.R.string.wallet_tip_5);
            return;
        }
        switch (type) {
            // The server returns an order string in bizContent. PayTask.payV2 blocks until the
            // Alipay flow ends, so it runs on a new thread and hands its result map to mHandler as
            // a WHAT_ALI message, which is handled back on the main thread.
            case "ali"://支付宝支付
                MainHttpUtil.getAliPay(merchId, orderNum, new HttpCallback() {
                    @Override
                    public void onSuccess(int code, String msg, String[] info) {
                        if (code == 0) {
                            JSONObject obj = JSON.parseObject(info[0]);
                            final String payInfo = obj.getString("bizContent");
                            Runnable payRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    PayTask alipay = new PayTask(PayActivity.this);
                                    Map<String, String> result = alipay.payV2(payInfo, true);
                                    // Every key and value of the Alipay result is logged through
                                    // L.e.
                                    for (Map.Entry<String, String> entry : result.entrySet()) {
                                        L.e("haha", "Key: " + entry.getKey() + ", Value: " + entry.getValue());
                                    }
                                    Message msg = new Message();
                                    msg.what = WHAT_ALI;
                                    msg.obj = result;
                                    mHandler.sendMessage(msg);

                                }
                            };
                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                        } else {
                            ToastUtil.show(msg);
                        }
                    }
                });
                break;
            case "wx":
                // Checks that the WeChat app package is installed before requesting a prepay order
                // from the server.
                if (!CommonAppConfig.isAppExist("com.tencent.mm")) {
                    ToastUtil.show(com.pelbelia.common.R.string.coin_wx_not_install);
                    return;
                }
                MainHttpUtil.getWxPay(merchId, orderNum, new HttpCallback() {
                    @Override
                    public void onSuccess(int code, String msg, String[] info) {
                        if (code == 0) {
                            if (info.length > 0) {
                                JSONObject obj = JSON.parseObject(info[0]);
                                String appId = obj.getString("appid");
                                String partnerId = obj.getString("partnerid");
                                String prepayId = obj.getString("prepayid");
                                String packageValue = obj.getString("package");
                                String nonceStr = obj.getString("noncestr");
                                String timeStamp = obj.getString("timestamp");
                                String sign = obj.getString("sign");
                                // Every signed field except appid must be non-empty; if any is
                                // missing, a message is shown and no request is sent.
                                if (TextUtils.isEmpty(partnerId) || TextUtils.isEmpty(prepayId) || TextUtils.isEmpty(packageValue) || TextUtils.isEmpty(nonceStr) || TextUtils.isEmpty(timeStamp) || TextUtils.isEmpty(sign)) {
                                    ToastUtil.show("微信支付未接入");
                                    return;
                                }
                                // The server's app id is set on the wrapper before getWxApi() is
                                // called below.
                                WxApiWrapper.getInstance().setAppID(appId);
                                PayReq req = new PayReq();
                                req.appId = appId;
                                req.partnerId = partnerId;
                                req.prepayId = prepayId;
                                req.packageValue = packageValue;
                                req.nonceStr = nonceStr;
                                req.timeStamp = timeStamp;
                                req.sign = sign;
                                IWXAPI api = WxApiWrapper.getInstance().getWxApi();
                                if (api == null) {
                                    ToastUtil.show(com.pelbelia.common.R.string.coin_charge_failed);
                                } else {
                                    // When sendReq returns false, just as with a null API, a
                                    // failed charge is shown; the real outcome arrives later
                                    // through onPayResponse.
                                    if (!api.sendReq(req)) {
                                        ToastUtil.show(com.pelbelia.common.R.string.coin_charge_failed);
                                    }
                                }
                            }
                        }
                    }
                });
                break;
        }


    }


    /**
     * Receives WeChat's payment response when it is posted on EventBus. An errCode of 0 follows
     * the same success path as a successful Alipay result, and any other code shows errStr.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayResponse(BaseResp e) {
        L.e("resp---微信支付回调---->" + e.errCode);
        if (e.errCode == 0) {//成功
            EventBus.getDefault().post(new FinishOrderEvent());
            OrderDetailActivity.forward(this, orderNum, merchId);
            finish();
        } else {
            ToastUtil.show(e.errStr);
        }
    }

    @Override
    protected void onDestroy() {
        MainHttpUtil.cancel("merch_alipay");
        EventBus.getDefault().unregister(this);
        // Removes every pending message, which stops the countdown and discards any queued Alipay
        // result.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }


    /**
     * Created in a field initializer, so it is bound to the looper of the thread that constructs
     * the activity, the main thread; this is how the Alipay thread's result reaches the UI.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_ALI:
                    Log.e("Paypresenter, ", "wokankan");
                    String resultStatus = null;
                    if (msg.obj instanceof Map) {
                        Object status = ((Map<?, ?>) msg.obj).get("resultStatus");
                        if (status != null) {
                            resultStatus = status.toString();
                        }
                    }
                    // Only a resultStatus of "9000" counts as success; a missing map, a missing
                    // key or any other value shows the failed-charge message.
                    if ("9000".equals(resultStatus)) {//成功
                        EventBus.getDefault().post(new FinishOrderEvent());
                        OrderDetailActivity.forward(PayActivity.this, orderNum, merchId);
                        finish();
                    } else {
                        ToastUtil.show(com.pelbelia.common.R.string.coin_charge_failed);
                    }
                    break;
                case WHAT_TIME:
                    changeTime();
                    break;
            }
            return false;
        }
    });

}

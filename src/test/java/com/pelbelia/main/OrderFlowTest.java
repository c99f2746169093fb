/*
 * Follows an order from booking to use against the stub backend: OrderSubmitActivity creates it,
 * PayActivity pays for it or times it out, and OrderDetailActivity's button and contact icons
 * change with its status. Each screen is opened by letting its forward() record an Intent on a
 * plain host activity, then building the screen from that Intent. The test instance registers on
 * the default EventBus to count FinishOrderEvent posts, and call() turns a MainHttpUtil request
 * into a wait for its info array. tearDown sets PayTask's test status to 6001 after each test, so
 * a success set in one test does not reach the next.
 */
package com.pelbelia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.pelbelia.StubBackend;
import com.pelbelia.common.bean.ShopItemBean;
import com.pelbelia.common.event.FinishOrderEvent;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.main.activity.*;
import com.pelbelia.main.http.MainHttpUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class OrderFlowTest {
    /**
     * Order numbers the tests expect the server to hold as unpaid (status 1) and as paid but
     * unused (status 2).
     */
    private static final String UNPAID = "202501061200000001", PAID = "202501051930000002";
    @Rule
    public final StubBackend backend = new StubBackend();
    private Activity host;
    private int finishEvents;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // The default EventBus outlives the test instance; without unregistering, later tests'
        // events would still reach this one.
        EventBus.getDefault().unregister(this);
        PayTask.setResultStatusForTest("6001");
    }

    @Subscribe
    public void onFinishOrder(FinishOrderEvent e) {
        finishEvents++;
    }

    private String[] call(Consumer<HttpCallback> request) {
        // A one-slot array lets the anonymous callback hand its info back. Only onSuccess fills
        // it, so the wait ends only on a successful reply.
        String[][] out = new String[1][];
        request.accept(new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                out[0] = info;
            }
        });
        StubBackend.await(() -> out[0] != null);
        return out[0];
    }

    private Intent next(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    private <T extends Activity> T start(Class<T> c, Intent intent) {
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private PayActivity pay(String addTime) {
        PayActivity.forward(host, UNPAID, "1", "128.00", addTime);
        return start(PayActivity.class, next(host));
    }

    private OrderDetailActivity detail(String orderNo) {
        OrderDetailActivity.forward(host, orderNo, "1");
        OrderDetailActivity a = start(OrderDetailActivity.class, next(host));
        StubBackend.await(() -> !text(a, R.id.tv_status).isEmpty());
        return a;
    }

    @Test
    public void submitNeedsPhoneThenCreatesOrderAndOpensPay() {
        // In StubServer, week lists seven days from today (index 1 is 明天) and house lists the
        // shop's rooms.
        JSONObject wh = JSON.parseObject(call(cb -> MainHttpUtil.getWeekAndHouse("1", cb))[0]);
        ShopItemBean shop = JSON.parseObject(call(cb -> MainHttpUtil.getMerchDetail("1", cb))[0], ShopItemBean.class);
        shop.setWeekBean(wh.getJSONArray("week").getObject(1, ShopItemBean.WeekBean.class));
        shop.setHouseBean(wh.getJSONArray("house").getObject(0, ShopItemBean.HouseBean.class));
        ShopItemBean.SameBean same = JSON.parseObject(call(cb -> MainHttpUtil.getSameList("1", "11", cb))[0], ShopItemBean.SameBean.class);
        same.getSame_info().setSelect_time("13:00");
        same.setSameSelectTime("明天 13:00");
        same.setSameSelectTimeSing("13:00-17:00");
        OrderSubmitActivity.forward(host, shop, same);
        OrderSubmitActivity a = start(OrderSubmitActivity.class, next(host));
        // With a 13:00 start, the cancel cut-off shows as 12:30, thirty minutes earlier.
        assertTrue(text(a, R.id.tv_cancel_before).contains("12:30  前"));
        assertTrue(text(a, R.id.tv_cancel_after).contains("12:30  后"));

        // With no phone number the confirm only toasts; the order is made by the second confirm.
        a.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        ((TextView) a.findViewById(R.id.edit_phone)).setText("13900001111");
        a.findViewById(R.id.btn_confirm).performClick();
        StubBackend.await(a::isFinishing);
        Intent i = next(a);
        assertEquals(PayActivity.class.getName(), i.getComponent().getClassName());
        JSONObject order = backend.server.order(i.getStringExtra("orderNum"));
        assertEquals("1", order.getString("status"));
        // id 8 follows from StubServer's ++lastOrderId on the largest seeded id. sing_time is the
        // chosen window rather than the package's whole span.
        assertEquals("8", order.getString("id"));
        assertEquals("13:00-17:00", order.getString("sing_time"));
    }

    @Test
    public void payChoosesWayAndHandlesResult() {
        PayActivity a = pay(backend.server.order(UNPAID).getString("add_time"));
        a.findViewById(R.id.tv_confirm).performClick();
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());

        RecyclerView rv = a.findViewById(R.id.recyclerView);
        // Row 1 pays through PayTask. With its test status still 6001 the payment fails, the
        // screen stays open and no FinishOrderEvent is posted.
        rv.getChildAt(1).performClick();
        a.findViewById(R.id.tv_confirm).performClick();
        StubBackend.await(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!a.isFinishing() && finishEvents == 0);

        // Status 9000 makes the next PayTask run succeed: one FinishOrderEvent is posted, the
        // screen finishes, and the detail of the same order opens.
        PayTask.setResultStatusForTest("9000");
        a.findViewById(R.id.tv_confirm).performClick();
        StubBackend.await(a::isFinishing);
        assertEquals(1, finishEvents);
        Intent i = next(a);
        assertEquals(OrderDetailActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(UNPAID, i.getStringExtra("orderId"));
    }

    @Test
    public void countdownCancelsOrderButCancelButtonDoesNot() {
        PayActivity a = pay("");
        // The cancel button only leaves for the detail; the order stays at status 1.
        a.findViewById(R.id.tv_cancel).performClick();
        assertEquals(OrderDetailActivity.class.getName(), next(a).getComponent().getClassName());
        assertEquals("1", backend.server.order(UNPAID).getString("status"));

        // 1798000 ms is 29 min 58 s ago, two seconds short of 30 minutes. Idling three seconds of
        // looper time crosses that line, and the expiry cancels the order (StubServer's
        // cancelOrder turns 1 into 5).
        String addTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 1798000));
        PayActivity b = pay(addTime);
        assertTrue(!b.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        StubBackend.await(b::isFinishing);
        assertEquals("5", backend.server.order(UNPAID).getString("status"));
        assertEquals(1, finishEvents);
        // A fixed add time long in the past is already beyond the window, so the screen finishes
        // on start.
        assertTrue(pay("2025-01-05 19:30:00").isFinishing());
    }

    @Test
    public void detailButtonFollowsStatus() {
        OrderDetailActivity a = detail(PAID);
        assertEquals("待使用", text(a, R.id.tv_status));
        assertEquals("申请退款", text(a, R.id.btn_confirm));
        // For 待使用 the button asks for a refund: StubServer's cancelOrder turns 2 into 7 (退款中), and
        // cancelRefund turns 7 back into 2.
        a.findViewById(R.id.btn_confirm).performClick();
        StubBackend.await(() -> text(a, R.id.tv_status).equals("退款中"));
        assertEquals("7", backend.server.order(PAID).getString("status"));
        assertEquals("撤销退款", text(a, R.id.btn_confirm));
        a.findViewById(R.id.btn_confirm).performClick();
        StubBackend.await(() -> text(a, R.id.tv_status).equals("待使用"));
        assertEquals("2", backend.server.order(PAID).getString("status"));

        // This order is expected in status 3, where the button opens the evaluation screen.
        OrderDetailActivity b = detail("202501031800000003");
        b.findViewById(R.id.btn_confirm).performClick();
        assertEquals(OrderEvaluateActivity.class.getName(), next(b).getComponent().getClassName());

        OrderDetailActivity c = detail(UNPAID);
        c.findViewById(R.id.btn_confirm).performClick();
        Intent i = next(c);
        assertEquals(PayActivity.class.getName(), i.getComponent().getClassName());
        // The pay screen gets the order's stored add_time, so its countdown continues rather than
        // restarting.
        assertEquals(backend.server.order(UNPAID).getString("add_time"), i.getStringExtra("order_add_time"));

        OrderDetailActivity d = detail("202412201000000005");
        // This order's detail starts nothing on load. Its button fetches shop 1 first, hence the
        // wait for the Intent.
        assertNull(next(d));
        d.findViewById(R.id.btn_confirm).performClick();
        Intent[] shop = new Intent[1];
        StubBackend.await(() -> (shop[0] = next(d)) != null);
        assertEquals(ShopDetailActivity.class.getName(), shop[0].getComponent().getClassName());
        assertEquals("1", ((ShopItemBean) shop[0].getSerializableExtra("data")).getId());
    }

    @Test
    public void dialAndNavigateWaitForTheShopOfTheDetail() {
        OrderDetailActivity a = detail(PAID);
        a.findViewById(R.id.iv_tel).performClick();
        // Intent does not override equals, so both sides are compared as URI strings.
        assertEquals(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:010-65001234")).toUri(0), next(a).toUri(0));
        a.findViewById(R.id.iv_nav).performClick();
        assertEquals("geo:39.908722,116.459370", next(a).getDataString());

        // With the server stopped, the detail never gets its shop, so neither icon starts
        // anything.
        backend.server.stop();
        OrderDetailActivity.forward(host, PAID, "1");
        OrderDetailActivity b = start(OrderDetailActivity.class, next(host));
        b.findViewById(R.id.iv_tel).performClick();
        b.findViewById(R.id.iv_nav).performClick();
        assertNull(next(b));
    }
}

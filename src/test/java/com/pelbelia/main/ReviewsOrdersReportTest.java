/*
 * Checks three views against the stub backend: the shop reviews block of EvaluateViewHolder,
 * OrderActivity's list, and ReportActivity. open() lets a screen's forward() record an Intent on a
 * plain host and builds that screen as a controller, so a test can destroy it. The review test
 * hosts the holder in a bare AppCompatActivity and checks counts, category filtering, and that a
 * reply arriving after destroy leaves the list alone. The order test cancels orders through
 * MainHttpUtil and expects the list to reload on RefreshOrderListEvent and FinishOrderEvent.
 */
package com.pelbelia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.pelbelia.StubBackend;
import com.pelbelia.common.event.FinishOrderEvent;
import com.pelbelia.common.event.RefreshOrderListEvent;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.main.activity.OrderActivity;
import com.pelbelia.main.activity.OrderDetailActivity;
import com.pelbelia.main.activity.ReportActivity;
import com.pelbelia.main.http.MainHttpUtil;
import com.pelbelia.main.views.EvaluateViewHolder;

import java.util.List;
import java.util.function.Consumer;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReviewsOrdersReportTest {

    @Rule
    public final StubBackend backend = new StubBackend();

    private static <T extends Activity> ActivityController<T> open(Class<T> cls, Consumer<Activity> forward) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        forward.accept(host);
        return Robolectric.buildActivity(cls, shadowOf(host).getNextStartedActivity()).setup();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void reviewsShowCountsFilterByCategoryAndStopWithTheScreen() throws Exception {
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        LinearLayout parent = new LinearLayout(host.get());
        host.get().setContentView(parent);
        EvaluateViewHolder holder = new EvaluateViewHolder(host.get(), parent, "1");
        holder.addToParent();
        // Binds the holder to the host's lifecycle; the end of the first test depends on it.
        holder.subscribeActivityLifeCycle();
        LinearLayout cates = parent.findViewById(R.id.ll_comment_cate);
        LinearLayout list = parent.findViewById(R.id.ll_comment);
        StubBackend.await(() -> list.getChildCount() == 4);
        // Four comments but 3 people: StubServer counts distinct uids, so one reviewer wrote two.
        assertEquals("评价(3人)", text(parent, R.id.tv_evaluate_title));
        // Chips follow StubServer's category order: index 0 counts env_comment of 4 or more, and
        // index 5 (category 6) counts an average star under 3.
        assertEquals("环境好(3)", ((TextView) cates.getChildAt(0)).getText().toString());
        assertEquals("有待改善(1)", ((TextView) cates.getChildAt(5)).getText().toString());
        assertEquals("阿杰", text(list.getChildAt(0), R.id.tv_comment_name));
        assertEquals(1, ((LinearLayout) list.getChildAt(0).findViewById(R.id.ll_comment_imgs)).getChildCount());

        // Only one comment averages under 3 stars, so the list shrinks to one row.
        cates.getChildAt(5).performClick();
        StubBackend.await(() -> list.getChildCount() == 1);
        assertEquals("周末人太多，等了很久才进包间，麦克风还有杂音。", text(list.getChildAt(0), R.id.tv_comment_content));

        // A new filter request is started and the screen is destroyed at once. After a real-time
        // pause and a drained main looper, the old single row must remain.
        cates.getChildAt(0).performClick();
        host.destroy();
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getChildCount());
    }

    @Test
    public void ordersListNewestFirstOpenDetailAndReloadOnEvent() {
        ActivityController<OrderActivity> c = open(OrderActivity.class, OrderActivity::forward);
        RecyclerView rv = c.get().findViewById(R.id.recyclerView);
        // The user has seven orders, and waiting for more than one child also means rows are laid
        // out. StubServer sorts by add_time, then order number, newest first.
        StubBackend.await(() -> rv.getAdapter().getItemCount() == 7 && rv.getChildCount() > 1);
        View first = rv.getChildAt(0);
        assertEquals("待支付", text(first, R.id.tv_status));
        assertEquals("¥128.00", text(first, R.id.tv_price));
        assertEquals("小包", text(first, R.id.tv_house));
        assertEquals("待使用", text(rv.getChildAt(1), R.id.tv_status));

        first.performClick();
        Intent detail = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("202501061200000001", detail.getStringExtra("orderId"));
        assertEquals("1", detail.getStringExtra("merchId"));

        // cancel() bypasses the UI, so the list only shows the change once an event makes it
        // reload.
        cancel("202501061200000001");
        EventBus.getDefault().post(new RefreshOrderListEvent());
        StubBackend.await(() -> "已取消".equals(text(rv.getChildAt(0), R.id.tv_status)));
        // pay, its timeout and an evaluation post FinishOrderEvent: the list reloads on it too
        cancel("202501051930000002");
        EventBus.getDefault().post(new FinishOrderEvent());
        // Row 1 was 待使用; cancelOrder turns a paid order into 7 (退款中).
        StubBackend.await(() -> "退款中".equals(text(rv.getChildAt(1), R.id.tv_status)));
        c.destroy();
    }

    private static void cancel(String orderNo) {
        // Waits for code 0. A refusal leaves the flag false, so the wait does not end on it.
        boolean[] cancelled = {false};
        MainHttpUtil.cancelOrder(orderNo, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                cancelled[0] = code == 0;
            }
        });
        StubBackend.await(() -> cancelled[0]);
    }

    @Test
    public void reportNeedsAReasonThenReachesTheServer() {
        ActivityController<ReportActivity> c = open(ReportActivity.class, h -> ReportActivity.forward(h, "2"));
        ReportActivity a = c.get();
        RadioGroup reasons = a.findViewById(R.id.rg_reason);
        // The reasons come from the server, so the group is empty until they load.
        StubBackend.await(() -> reasons.getChildCount() == 5);
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals("请选择举报原因", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.server.reports().isEmpty());

        reasons.getChildAt(0).performClick();
        // A RadioGroup keeps only one check, so the second tap wins and index 2 is sent as
        // report_id 3.
        reasons.getChildAt(2).performClick();
        ((EditText) a.findViewById(R.id.et_content)).setText("音响坏了");
        a.findViewById(R.id.btn_submit).performClick();
        StubBackend.await(a::isFinishing);
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
        List<JSONObject> reports = backend.server.reports();
        assertEquals(1, reports.size());
        assertEquals("2", reports.get(0).getString("merch_id"));
        assertEquals("3", reports.get(0).getString("report_id"));
        assertEquals("音响坏了", reports.get(0).getString("content"));
    }
}

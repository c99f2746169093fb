/*
 * Checks ShopDetailActivity against the stub backend: the shop header, the room list and its
 * packages, the picture viewer, and the booking dialog that hands a chosen start time to
 * OrderSubmitActivity. open() fetches the shop through MainHttpUtil first and passes the parsed
 * ShopItemBean to forward(). It then waits until the packages list has rows, so every test starts
 * with the first room's packages shown. Shop 2 is expected to be closed, which the last test
 * relies on.
 */
package com.pelbelia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.pelbelia.StubBackend;
import com.pelbelia.common.bean.ShopItemBean;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.main.activity.OrderSubmitActivity;
import com.pelbelia.main.activity.ShopDetailActivity;
import com.pelbelia.main.http.MainHttpUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShopDetailTest {

    @Rule
    public final StubBackend backend = new StubBackend();

    /** Opens the shop as the app does: its detail from the server, then forward(...). */
    private ShopDetailActivity open(String merchId) {
        // A one-slot holder that the callback fills; the await after it turns the lookup into a
        // wait for the parsed shop.
        ShopItemBean[] shop = new ShopItemBean[1];
        MainHttpUtil.getMerchDetail(merchId, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                shop[0] = JSON.parseObject(info[0], ShopItemBean.class);
            }
        });
        StubBackend.await(() -> shop[0] != null);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ShopDetailActivity.forward(from, shop[0]);
        Intent intent = shadowOf(from).getNextStartedActivity();
        ShopDetailActivity activity = Robolectric.buildActivity(ShopDetailActivity.class, intent).setup().get();
        // Packages arrive by their own request after the activity starts, so rows in rv_same are
        // the sign that loading is done.
        StubBackend.await(() -> rv(activity, R.id.rv_same).getChildCount() > 0);
        return activity;
    }

    private static RecyclerView rv(ShopDetailActivity a, int id) {
        return a.findViewById(id);
    }

    private static String text(RecyclerView rv, int row, int id) {
        return ((TextView) rv.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void showsShopAndFirstRoomPackages() {
        ShopDetailActivity a = open("1");
        assertEquals("星光KTV（国贸店）", ((TextView) a.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("北京市朝阳区建国路88号3层", ((TextView) a.findViewById(R.id.tv_position)).getText().toString());
        RecyclerView same = rv(a, R.id.rv_same);
        assertEquals(3, same.getChildCount());
        assertEquals("下午场欢唱", text(same, 0, R.id.tv_name));
        // StubServer's money() rounds prices half up to two places, so a package price is sent as,
        // for example, 68.00.
        assertEquals("¥68.00", text(same, 0, R.id.tv_price));
        assertEquals("欢唱时长：5小时  赠送：果盘1份", text(same, 0, R.id.tv_label));

        // a banner picture opens the viewer of the shop's pictures (the mp4 left out), no delete
        ((ViewGroup) a.findViewById(R.id.banner)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View viewer = a.getSupportFragmentManager().findFragmentByTag("LookDynamicImgsDialogFragment").getView();
        // The counter shows position over total, counting from 1.
        assertEquals("1/2", ((TextView) viewer.findViewById(R.id.tv_count)).getText().toString());
        assertEquals(View.GONE, viewer.findViewById(R.id.btn_delete).getVisibility());

        // tapping room 2 checks it alone and reloads that room's packages
        RecyclerView house = rv(a, R.id.rv_house);
        house.getChildAt(1).performClick();
        StubBackend.await(() -> text(rv(a, R.id.rv_same), 0, R.id.tv_price).equals("¥98.00"));
        // Drains the main looper so the row backgrounds are set before they are read: gray for
        // unchecked, pink for checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0xFFF2F2F2, ((ColorDrawable) house.getChildAt(0).getBackground()).getColor());
        assertEquals(0xFFFC3B97, ((ColorDrawable) house.getChildAt(1).getBackground()).getColor());
    }

    @Test
    public void bookingFillsTheChosenTimeAndOpensOrderSubmit() {
        ShopDetailActivity a = open("1");
        rv(a, R.id.rv_same).getChildAt(2).findViewById(R.id.btn_book).performClick(); // 21:00-02:00
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment)
                a.getSupportFragmentManager().findFragmentByTag("ShopSameTimeDialogFragment");
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, dialog.getDialog().getWindow().getAttributes().width);
        RecyclerView times = dialog.getView().findViewById(R.id.rv_time);
        // Half-hour starts from 21:00 up to 01:30, half an hour before the 02:00 end, make 10
        // slots. Index 1 is 21:30, index 6 is midnight shown as 次日00:00, and index 7 is 00:30.
        assertEquals(10, times.getChildCount());
        assertEquals("21:30", ((TextView) times.getChildAt(1)).getText().toString());
        assertEquals("次日00:00", ((TextView) times.getChildAt(6)).getText().toString());

        dialog.getView().findViewById(R.id.btn_confirm).performClick();
        // Confirm without a chosen slot only toasts and keeps the dialog open.
        assertEquals("请选择开唱时间", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isAdded());

        times.getChildAt(7).performClick();
        dialog.getView().findViewById(R.id.btn_confirm).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderSubmitActivity.class.getName(), next.getComponent().getClassName());
        ShopItemBean.SameBean same = (ShopItemBean.SameBean) next.getSerializableExtra("sameData");
        ShopItemBean.WeekBean week = ((ShopItemBean) next.getSerializableExtra("data")).getWeekBean();
        // select_time drops the 次日 mark, while the display text keeps it after the week day. The
        // sing window runs from 00:30 to the package's 02:00 end, and StubServer's orderSubmit
        // later moves a start before 21:00 to the next day.
        assertEquals("00:30", same.getSame_info().getSelect_time());
        assertEquals(week.getItem() + " " + week.getWeek() + " 次日 00:30", same.getSameSelectTime());
        assertEquals("00:30-02:00", same.getSameSelectTimeSing());
        shadowOf(Looper.getMainLooper()).idle();
        // After a looper pass, the confirm has removed the dialog.
        assertNull(a.getSupportFragmentManager().findFragmentByTag("ShopSameTimeDialogFragment"));
    }

    @Test
    public void closedShopRefusesBooking() {
        ShopDetailActivity a = open("2");
        // Booking at shop 2 is refused by a toast before any time dialog opens.
        rv(a, R.id.rv_same).getChildAt(0).findViewById(R.id.btn_book).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("店铺已停止营业", ShadowToast.getTextOfLatestToast());
        assertNull(a.getSupportFragmentManager().findFragmentByTag("ShopSameTimeDialogFragment"));
    }
}

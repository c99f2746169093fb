/*
 * Runs the app under Robolectric as a one-off program rather than an assertion. It starts
 * StubServer through StubBackend, asks a bare host activity to launch the chosen screen, captures
 * the launch intent and builds that activity itself. It then lets the looper run so replies
 * arrive, prints every visible text in reading order and renders the window to a PNG. The server
 * is stopped in finally, so a failure while building or drawing still frees it.
 */
package com.pelbelia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pelbelia.common.bean.BusinessShopBean;
import com.pelbelia.common.bean.ShopItemBean;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.upload.UploadBean;
import com.pelbelia.main.activity.BusinessDetailActivity;
import com.pelbelia.main.activity.OrderActivity;
import com.pelbelia.main.activity.ShopDetailActivity;
import com.pelbelia.main.http.MainHttpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import backend.StubServer;

/**
 * The program's start: Robolectric hosts the app as a phone would. It starts the server stand-in,
 * opens the entry screen named by -Dscreen (shop, settle or orders) from a host screen through the
 * app's own forward(...), prints the screen's texts top to bottom and saves
 * target/screen-NAME.png. Run: mvn -B -ntp test -Dtest=Launcher -Dscreen=shop
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h860dp-xxhdpi")
public class Launcher {

    @Test
    public void start() throws Exception {
        // Defaults to shop; an unknown name throws inside the try, so the server is still stopped.
        String screen = System.getProperty("screen", "shop");
        StubServer server = StubBackend.start();
        try {
            // A bare Activity serves as the launcher: Robolectric does not start the target
            // screen, it only records the intent, which is read back below.
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            switch (screen) {
                case "shop":
                    // The shop screen needs the detail bean first, so it is opened only from the
                    // reply callback; the other two screens are launched synchronously.
                    MainHttpUtil.getMerchDetail("1", new HttpCallback() {
                        @Override
                        public void onSuccess(int code, String msg, String[] info) {
                            ShopDetailActivity.forward(host, JSON.parseObject(info[0], ShopItemBean.class));
                        }
                    });
                    break;
                case "settle":
                    BusinessDetailActivity.forward(host, settleInDraft(host));
                    break;
                case "orders":
                    OrderActivity.forward(host);
                    break;
                default:
                    throw new IllegalArgumentException("-Dscreen is shop, settle or orders");
            }
            // Polls with the main looper running because in the shop case the launch happens only
            // once the reply is delivered there; the other cases pass on the first check.
            StubBackend.await(() -> shadowOf(host).peekNextStartedActivity() != null);
            Intent intent = shadowOf(host).getNextStartedActivity();
            // The class is resolved from the intent's component, so whichever screen forward(...)
            // targets is built with that same intent and its extras.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            // Gives the new screen three seconds of looper time to make its own requests and show
            // their replies, since nothing here waits on them.
            StubBackend.runFor(3000);
            View root = activity.getWindow().getDecorView();
            List<TextView> texts = new ArrayList<>();
            collectTexts(root, texts);
            // Sorts by the top edge on screen, then by the left edge; for example, views at
            // (0,120) and (300,40) end up ordered second view first.
            texts.sort((a, b) -> {
                int[] pa = new int[2];
                int[] pb = new int[2];
                a.getLocationOnScreen(pa);
                b.getLocationOnScreen(pb);
                return pa[1] != pb[1] ? pa[1] - pb[1] : pa[0] - pb[0];
            });
            System.out.println("== " + cls.getSimpleName());
            for (TextView t : texts) {
                System.out.println(t.getText());
            }
            // Draws the decor view into a bitmap of its laid-out size, which follows from the
            // screen size set in @Config.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // A relative path, so the file lands in target under the working directory Maven runs
            // from.
            File png = new File("target/screen-" + screen + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== saved " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    private static void collectTexts(View view, List<TextView> texts) {
        // isShown also checks ancestors, so hidden subtrees are skipped entirely; empty TextViews,
        // including EditTexts and Buttons, which extend TextView, are left out as well.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /**
     * What the settle-in's first step hands on: the shop's fields and two pictures on the phone.
     */
    private static BusinessShopBean settleInDraft(Activity host) throws Exception {
        // The pictures are real PNG files in the app's files directory, so the settle-in screen
        // can read them; each is 120 by 80 pixels in a single color.
        BusinessShopBean bean = new BusinessShopBean();
        bean.setShopName("夜光KTV");
        bean.setShopType("KTV");
        bean.setProvince("广东省");
        bean.setCity("深圳市");
        bean.setDistrict("南山区");
        bean.setAddressDetail("科技园南路8号");
        bean.setLon("113.95");
        bean.setLat("22.54");
        List<UploadBean> pics = new ArrayList<>();
        int[] colors = {Color.rgb(80, 120, 200), Color.rgb(200, 120, 80)};
        for (int i = 0; i < colors.length; i++) {
            Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colors[i]);
            File file = new File(host.getFilesDir(), "shop" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            UploadBean pic = new UploadBean();
            pic.setOriginFile(file);
            pics.add(pic);
        }
        bean.setShopPics(pics);
        return bean;
    }
}

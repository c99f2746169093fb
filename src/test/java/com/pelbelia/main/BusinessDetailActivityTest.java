/*
 * Drives the settle-in details screen end to end against StubServer. Each test opens the screen
 * through forward(...) with a shop bean holding two temporary picture files, picks a licence
 * through the album dialog, ticks the agreement, fills in name and phone, and taps next. The tests
 * check which toast blocks a submit, that the request carries the uploaded licence and shop
 * pictures, that a draft is saved per user id, and that a refused submit still hands back both
 * pictures on the step back.
 */
package com.pelbelia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelbelia.StubBackend;
import com.pelbelia.common.bean.BusinessShopBean;
import com.pelbelia.common.upload.UploadBean;
import com.pelbelia.common.utils.SpUtil;
import com.pelbelia.main.activity.BusinessDetailActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BusinessDetailActivityTest {

    @Rule
    public final StubBackend backend = new StubBackend();
    private BusinessDetailActivity a;

    @Before
    public void setUp() throws Exception {
        a = open("星光KTV");
    }

    /**
     * Starts the screen the way the app does: forward(...) records an intent on a bare activity,
     * and that same intent builds the screen, so its extras pass through unchanged.
     */
    private static BusinessDetailActivity open(String shopName) throws Exception {
        BusinessShopBean bean = new BusinessShopBean();
        bean.setShopName(shopName);
        bean.setShopType("KTV");
        bean.setCity("杭州市");
        List<UploadBean> pics = new ArrayList<>();
        for (String s : new String[]{"shop-1", "shop-2"}) {
            UploadBean pic = new UploadBean();
            pic.setOriginFile(file(s));
            pics.add(pic);
        }
        bean.setShopPics(pics);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        BusinessDetailActivity.forward(from, bean);
        return Robolectric.buildActivity(BusinessDetailActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /**
     * Each file's bytes are its given text, so a stored upload can be matched back to the file it
     * came from.
     */
    private static File file(String content) throws Exception {
        File f = File.createTempFile("pic", ".png");
        Files.write(f.toPath(), content.getBytes());
        return f;
    }

    /** Tap the licence, "album", and the device's picker hands back a file. */
    private void pickLicence() throws Exception {
        a.findViewById(R.id.img_upload).performClick();
        // Item 1 of the dialog is the album choice; the picker intent is then answered with
        // RESULT_OK and a file Uri, as the device's picker would answer.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("licence"))));
    }

    private String submit(String name, String phone) {
        ((EditText) a.findViewById(R.id.et_name)).setText(name);
        ((EditText) a.findViewById(R.id.et_mobile)).setText(phone);
        a.findViewById(R.id.btn_next).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private String stored(String name) {
        // Upload names carry the prefix in the literal, which the server's stored keys lack, so it
        // is cut off before the lookup.
        return new String(backend.server.file(name.substring("qiniu_".length())));
    }

    @Test
    public void submitsLicenceAndShopPictures() throws Exception {
        pickLicence();
        // btn_login_check is the agreement tick; without it the submit is refused, as the next
        // test shows.
        a.findViewById(R.id.btn_login_check).performClick();
        submit("张三", "13800000000");
        StubBackend.await(a::isFinishing);
        JSONObject auth = backend.server.businessAuths().get(0);
        assertEquals("张三", auth.getString("name"));
        assertEquals("13800000000", auth.getString("phone"));
        assertEquals("星光KTV", auth.getString("shop_name"));
        assertEquals("licence", stored(auth.getString("license")));
        List<String> pics = auth.getJSONArray("pics").toJavaList(String.class);
        assertEquals("shop-1", stored(pics.get(0)));
        assertEquals("shop-2", stored(pics.get(1)));
        // The draft key ends in the uid that StubBackend signs in with, here 10001.
        JSONObject draft = JSON.parseObject(SpUtil.getInstance().getStringValue("business_settle_in10001"));
        assertEquals("张三", draft.getString("owner_name"));
    }

    @Test
    public void refusesWithoutAgreementLicenceNameOrPhone() throws Exception {
        // Each requirement is left out in turn with the earlier ones met, so the toasts fix the
        // order of the checks: agreement, licence, name, then phone.
        assertEquals(a.getString(R.string.login_check_tip1), submit("张三", "13800000000"));
        a.findViewById(R.id.btn_login_check).performClick();
        assertEquals(a.getString(R.string.check_tip1), submit("张三", "13800000000"));
        pickLicence();
        assertEquals(a.getString(R.string.title_034), submit("", "13800000000"));
        assertEquals(a.getString(R.string.title_035), submit("张三", ""));
        // Drains the looper so that any request a check let through would have reached the server
        // before the empty list is asserted.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(backend.server.businessAuths().isEmpty());
    }

    @Test
    public void aRefusedSubmitKeepsTheShopPicturesForARetryAndTheStepBack() throws Exception {
        // An empty shop name makes the server refuse with a missing-parameter message; the loop
        // waits for it twice to show that a second submit still works after the first refusal.
        a = open("");
        pickLicence();
        a.findViewById(R.id.btn_login_check).performClick();
        for (int attempt = 0; attempt < 2; attempt++) {
            ShadowToast.reset();
            submit("张三", "13800000000");
            StubBackend.await(() -> "缺少参数：shop_name".equals(ShadowToast.getTextOfLatestToast()));
        }
        a.findViewById(R.id.btn_prev).performClick();
        // Stepping back must hand the bean, with both shop pictures, to the previous step as the
        // shop_bean result extra.
        BusinessShopBean back = (BusinessShopBean) shadowOf(a).getResultIntent().getSerializableExtra("shop_bean");
        assertEquals(2, back.getShopPics().size());
    }
}

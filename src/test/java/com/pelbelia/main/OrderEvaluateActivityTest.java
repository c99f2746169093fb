/*
 * Drives the order evaluation screen under Robolectric, with a StubBackend rule supplying the
 * server. open() lets OrderEvaluateActivity.forward() record its Intent on a plain host activity
 * and builds the screen from that Intent. pick() goes from the add-picture dialog into
 * ChooseImageActivity and answers its picker request with ClipData pointing at temp files. The
 * tests rate, write, attach or remove pictures and submit, then check the comment, files and order
 * status held by backend.server, or that a failed upload only closes the loading dialog.
 */
package com.pelbelia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.pelbelia.StubBackend;
import com.pelbelia.dynamic.activity.ChooseImageActivity;
import com.pelbelia.main.activity.OrderEvaluateActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OrderEvaluateActivityTest {

    /**
     * Order number given to forward(). StubServer's setEvaluate refuses any order not in status 3
     * and moves an evaluated one to 6, which the first test reads back.
     */
    private static final String ORDER = "202501031800000003";
    @Rule
    public final StubBackend backend = new StubBackend();

    private OrderEvaluateActivity open() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        OrderEvaluateActivity.forward(from, "1", ORDER);
        return Robolectric.buildActivity(OrderEvaluateActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** "Add pictures", "from album", then the device's picker hands back files with these contents. */
    private void pick(OrderEvaluateActivity a, String... contents) throws Exception {
        a.findViewById(R.id.btn_img).performClick();
        // Index 1 is the album entry; its click starts ChooseImageActivity, which is read from the
        // evaluate screen's shadow on the next line.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        ChooseImageActivity c = Robolectric.buildActivity(ChooseImageActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        // receiveResult() needs the exact Intent that ChooseImageActivity started for a result, so
        // it can match the request.
        Intent picker = shadowOf(c).getNextStartedActivityForResult().intent;
        // The first picture seeds the clip and the rest are appended, so at least one content
        // string is required or contents[0] throws.
        ClipData clip = new ClipData("", new String[]{"image/*"}, new ClipData.Item(uri(contents[0])));
        for (int i = 1; i < contents.length; i++) {
            clip.addItem(new ClipData.Item(uri(contents[i])));
        }
        Intent data = new Intent();
        data.setClipData(clip);
        shadowOf(c).receiveResult(picker, Activity.RESULT_OK, data);
    }

    private static Uri uri(String content) throws Exception {
        // Each picture gets a fresh temp file holding the given text, so the uploaded bytes can
        // later be compared with that string.
        File f = File.createTempFile("pick", ".png");
        Files.write(f.toPath(), content.getBytes());
        return Uri.fromFile(f);
    }

    @Test
    public void ratesWritesAddsTwoPicturesAndSubmits() throws Exception {
        // The third star tapped below on ratingBar2 comes back as sound_comment 3; env_comment is
        // expected at 5 without being touched.
        OrderEvaluateActivity a = open();
        ((ViewGroup) a.findViewById(R.id.ratingBar2)).getChildAt(2).performClick();
        ((EditText) a.findViewById(R.id.etContent)).setText("音效一般，服务很好");
        pick(a, "pic-a", "pic-b");
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_show_img).getVisibility());
        a.findViewById(R.id.tv_evaluate).performClick();
        // Submitting finishes asynchronously, so the test waits for finish() before reading what
        // the server stored.
        StubBackend.await(a::isFinishing);
        List<JSONObject> comments = backend.server.comments("1");
        JSONObject c = comments.get(comments.size() - 1);
        assertEquals("音效一般，服务很好", c.getString("content"));
        assertEquals("3", c.getString("sound_comment"));
        assertEquals("5", c.getString("env_comment"));
        List<String> imgs = c.getJSONArray("imgs").toJavaList(String.class);
        assertEquals(2, imgs.size());
        // Stored names carry the qiniu_ prefix; stripping it gives the file key, so this compares
        // the uploaded bytes with the pick order kept.
        assertEquals("pic-a", new String(backend.server.file(imgs.get(0).substring("qiniu_".length()))));
        assertEquals("pic-b", new String(backend.server.file(imgs.get(1).substring("qiniu_".length()))));
        assertEquals("6", backend.server.order(ORDER).getString("status"));
    }

    @Test
    public void viewingAndDeletingTheLastPictureSubmitsWithoutPictures() throws Exception {
        OrderEvaluateActivity a = open();
        pick(a, "pic-a");
        a.findViewById(R.id.last_img).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("DynamicLookImgDialogFragment"));
        a.delUploadImgs(0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_img).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ll_show_img).getVisibility());
        a.findViewById(R.id.tv_evaluate).performClick();
        StubBackend.await(a::isFinishing);
        List<JSONObject> comments = backend.server.comments("1");
        // StubServer turns an empty or absent imgs field into an empty list, so either way passes.
        assertTrue(comments.get(comments.size() - 1).getJSONArray("imgs").isEmpty());
    }

    @Test
    public void aFailedUploadClosesTheLoadingDialog() throws Exception {
        OrderEvaluateActivity a = open();
        pick(a, "pic-a");
        backend.server.stop();
        a.findViewById(R.id.tv_evaluate).performClick();
        // The dialog is taken right after the click, before the failure comes back, so the await
        // below checks this same dialog.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        StubBackend.await(() -> !loading.isShowing());
        assertTrue(!a.isFinishing());
    }
}

/*
 * Checks HttpClient's callback contract against the StubServer that the StubBackend rule restarts
 * for each test. Successful and refused replies both reach onSuccess on the main thread, a
 * cancelled tag gets no callback at all, and a connection failure shows a toast while still
 * calling onFinish. Each test waits with StubBackend.await on the Reply's finished flag.
 */
package com.pelbelia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.pelbelia.StubBackend;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.main.http.MainHttpUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    @Rule
    public final StubBackend backend = new StubBackend();

    /**
     * Records what a request answered and on which thread.
     */
    private static class Reply extends HttpCallback {
        /**
         * Integer rather than int, so that a null value proves onSuccess never ran.
         */
        Integer code;
        String msg;
        String[] info;
        boolean onMain;
        boolean finished;

        @Override
        public void onSuccess(int code, String msg, String[] info) {
            this.code = code;
            this.msg = msg;
            this.info = info;
            onMain = Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onFinish() {
            finished = true;
        }
    }

    @Test
    public void replyIsParsedOnTheMainThreadAndRefusalsKeepTheirCode() {
        Reply reply = new Reply();
        MainHttpUtil.getWeekAndHouse("1", reply);
        StubBackend.await(() -> reply.finished);
        assertEquals(Integer.valueOf(0), reply.code);
        assertTrue(reply.onMain);
        assertNotNull(JSON.parseObject(reply.info[0]).getJSONArray("house"));

        Reply refused = new Reply();
        MainHttpUtil.cancelRefund("no-such-order", refused);
        StubBackend.await(() -> refused.finished);
        assertTrue(refused.code != 0);
        assertTrue(refused.msg.length() > 0);
    }

    @Test
    public void cancelledTagGetsNoCallback() {
        Reply cancelled = new Reply();
        Reply other = new Reply();
        MainHttpUtil.getSameList("1", "1", cancelled);
        MainHttpUtil.cancel("merch_same_list");
        MainHttpUtil.getWeekAndHouse("1", other);
        // Waiting for the later request to finish, plus 300 ms more, gives the cancelled request
        // time to have answered if it had not been dropped.
        StubBackend.await(() -> other.finished);
        StubBackend.runFor(300);
        assertFalse(cancelled.finished);
        assertEquals(null, cancelled.code);
    }

    @Test
    public void failedRequestToastsAndStillFinishes() {
        // Stopping the server before the request makes the connection fail, so onSuccess never
        // runs and code stays null.
        backend.server.stop();
        Reply reply = new Reply();
        MainHttpUtil.getMerchDetail("1", reply);
        StubBackend.await(() -> reply.finished);
        assertEquals(null, reply.code);
        assertEquals("网络请求失败", ShadowToast.getTextOfLatestToast());
    }
}

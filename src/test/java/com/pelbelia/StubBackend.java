package com.pelbelia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.utils.SpUtil;

import org.junit.rules.ExternalResource;

import java.util.function.BooleanSupplier;

import backend.StubServer;

/**
 * For tests and the start: runs the server stand-in on this machine, points the app's host setting
 * at it and saves the signed-in user as a phone that signed in holds it. As a test rule it runs a
 * fresh server for each test.
 */
public class StubBackend extends ExternalResource {

    public static final String UID = "10001";

    public StubServer server;

    @Override
    protected void before() {
        server = start();
    }

    @Override
    protected void after() {
        server.stop();
    }

    public static StubServer start() {
        StubServer server = StubServer.start();
        SpUtil sp = SpUtil.getInstance();
        sp.setStringValue(CommonAppConfig.SP_HOST, server.url());
        sp.setStringValue(CommonAppConfig.SP_UID, UID);
        sp.setStringValue(CommonAppConfig.SP_TOKEN, "tok-10001");
        sp.setStringValue(CommonAppConfig.SP_USER_INFO, "{\"id\":\"10001\",\"user_nicename\":\"小王\",\"avatar\":\"\"}");
        return server;
    }

    /**
     * Runs the main looper for that many milliseconds, for replies that are awaited by no one.
     */
    public static void runFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        await(() -> System.currentTimeMillis() >= end);
    }

    /**
     * Runs the main looper until the condition holds (the server's replies arrive on it); fails
     * after ten seconds.
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the server's reply");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

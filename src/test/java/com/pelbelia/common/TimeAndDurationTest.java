/*
 * Pins the time helpers: a clock time shifted back by a number of seconds, a date-time string
 * converted to unix seconds, the seconds left of a thirty-minute payment window, and a millisecond
 * duration shown as minutes and seconds.
 */
package com.pelbelia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelbelia.common.utils.StringUtil;
import com.pelbelia.common.utils.TimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TimeAndDurationTest {

    /**
     * Formats the moment that many seconds before now as yyyy-MM-dd HH:mm:ss, the form
     * getOrderPaySecond takes in these tests.
     */
    private static String ago(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(System.currentTimeMillis() - seconds * 1000));
    }

    @Test
    public void refundCutOffAndStartTime() throws Exception {
        assertEquals("19:30", TimeUtils.getBeforeTime("2026-12-18", "20:00", 30 * 60));
        // Going back 30 minutes from 00:10 wraps past midnight to 23:40 rather than going
        // negative.
        assertEquals("23:40", TimeUtils.getBeforeTime("2026-12-18", "00:10", 30 * 60));
        assertEquals("", TimeUtils.getBeforeTime("2026-12-18", null, 30 * 60));
        long expected = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).parse("2026-12-18 20:00").getTime() / 1000;
        assertEquals(expected, TimeUtils.getTime("2026-12-18 20:00"));
    }

    @Test
    public void paySecondsLeftOfThirtyMinutes() {
        int left = TimeUtils.getOrderPaySecond(ago(10 * 60));
        // Ten minutes into thirty leaves at most 1200 seconds; the lower bound allows for the
        // clock ticking between formatting and checking.
        assertTrue(left > 19 * 60 && left <= 20 * 60);
        assertTrue(TimeUtils.getOrderPaySecond(ago(31 * 60)) < 0);
    }

    @Test
    public void durationTextIsMinutesAndSeconds() {
        assertEquals("30:00", StringUtil.getDurationText(30 * 60 * 1000L));
        assertEquals("01:05", StringUtil.getDurationText(65 * 1000L));
        assertEquals("00:00", StringUtil.getDurationText(0));
    }
}

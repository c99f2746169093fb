package com.pelbelia.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /**
     * Seconds an unpaid order stays open for payment.
     */
    public static final int PAY_SECONDS = 30 * 60;

    private static Date parse(String pattern, String text) {
        try {
            return new SimpleDateFormat(pattern, Locale.ROOT).parse(text);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /**
     * "HH:mm" that many seconds before date ("yyyy-MM-dd") and time ("HH:mm"); "" when either
     * can't be read.
     */
    public static String getBeforeTime(String date, String time, int seconds) {
        Date d = parse("yyyy-MM-dd HH:mm", date + " " + time);
        if (d == null) {
            return "";
        }
        return new SimpleDateFormat("HH:mm", Locale.ROOT).format(new Date(d.getTime() - seconds * 1000L));
    }

    /**
     * Unix seconds of "yyyy-MM-dd HH:mm"; 0 when it can't be read.
     */
    public static long getTime(String dateTime) {
        Date d = parse("yyyy-MM-dd HH:mm", dateTime);
        return d == null ? 0 : d.getTime() / 1000;
    }

    /**
     * Seconds left of the payment time of an order added at addTime ("yyyy-MM-dd HH:mm:ss");
     * negative once it has run out, and -1 when addTime can't be read.
     */
    public static int getOrderPaySecond(String addTime) {
        Date d = parse("yyyy-MM-dd HH:mm:ss", addTime);
        if (d == null) {
            return -1;
        }
        return (int) (PAY_SECONDS - (System.currentTimeMillis() - d.getTime()) / 1000);
    }
}

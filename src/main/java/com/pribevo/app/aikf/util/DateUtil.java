/*
 * Formats epoch-millisecond timestamps and the current time into date, date-time, time and
 * minute:second strings, using formatters built once with the default locale. getFriendTime turns
 * a past timestamp into a relative label and falls back to a plain date after three days. Its
 * String overload first goes through stringToDate, which yields null for non-numeric text. The
 * year, month and day helpers read the current instant through android.text.format.Time in the
 * default time zone.
 */
package com.pribevo.app.aikf.util;

import android.text.TextUtils;
import android.text.format.Time;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 类描述：时间操作定义类
 * <p>
 */
public class DateUtil {
    /**
     * Each formatter is created once at class load and shared by every method that uses its
     * pattern, so a pattern change here affects all callers.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat(
            "yyyy-MM-dd", Locale.getDefault());
    private static SimpleDateFormat sdfMore = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private static SimpleDateFormat sdfTime = new SimpleDateFormat(
            "HH:mm:ss", Locale.getDefault());
    private static SimpleDateFormat sdfTimeSimple = new SimpleDateFormat(
            "mm:ss", Locale.getDefault());
    /**
     * Pads to at least two digits, so 7 becomes "07" while 125 stays "125".
     */
    private static DecimalFormat df = new DecimalFormat("00");

    /**
     * 获取系统当前时间
     *
     * @return
     */
    public static String getCurrentTimeFull() {
        return sdfMore.format(new Date());
    }

    public static String getCurrentTimeSimple() {
        return sdf.format(new Date());
    }

    public static String getCurrentTimeTime() {
        return sdfTime.format(new Date());
    }

    /**
     * 获取好友上次登录时间,或消息发送时间
     *
     * @param time
     * @return 3天内的以"刚刚,x分钟前,x小时前,x天前"表示,超过3天的显示xxxx-xx-xx
     */
    public static String getFriendTime(String time) {
        // The string must hold epoch milliseconds; text such as "abc" fails parsing and makes this
        // method return null instead of a label.
        Date date = stringToDate(time);
        if (date == null)
            return null;
        // 获取当前日期和所给日期相隔的毫秒,然后换算成相隔的天,小时,分钟
        long currentTimeMillis = System.currentTimeMillis();
        long intervalMillis = currentTimeMillis - date.getTime();
        // A timestamp later than the device clock gives a negative gap and the fixed text "time
        // error".
        if (intervalMillis < 0) {
            return "time error";
        }
        // Integer division floors each unit: a gap of 5,400,000 ms is 90 minutes, passes both
        // minute branches, becomes 1 hour and returns "1小时前".
        long intervalMinutes = intervalMillis / (60 * 1000);
        if (intervalMinutes < 5) {
            return "刚刚";
        } else if (intervalMinutes < 60) {
            return intervalMinutes + "分钟前";
        }
        long intervalHours = intervalMinutes / 60;
        if (intervalHours < 24) {
            return intervalHours + "小时前";
        }
        // For example, 71 hours floors to 2 days and returns "2天前", while 72 hours gives 3 days
        // and falls through to the yyyy-MM-dd date.
        long intervalDays = intervalHours / 24;
        // 3天前则返回普通样式
        if (intervalDays < 3) {
            return intervalDays + "天前";
        }
        return sdf.format(date);
    }

    /**
     * 获取好友上次登录时间,或消息发送时间
     *
     * @param time
     * @return 3天内的以"刚刚,x分钟前,x小时前,x天前"表示,超过3天的显示xxxx-xx-xx
     */
    public static String getFriendTime(long time) {
        // Uses the same thresholds as the String overload, but a long input cannot fail parsing,
        // so this overload never returns null.
        Date date = new Date(time);
        // 获取当前日期和所给日期相隔的毫秒,然后换算成相隔的天,小时,分钟
        long currentTimeMillis = System.currentTimeMillis();
        long intervalMillis = currentTimeMillis - date.getTime();
        if (intervalMillis < 0) {
            return "time error";
        }
        long intervalMinutes = intervalMillis / (60 * 1000);
        if (intervalMinutes < 5) {
            return "刚刚";
        } else if (intervalMinutes < 60) {
            return intervalMinutes + "分钟前";
        }
        long intervalHours = intervalMinutes / 60;
        if (intervalHours < 24) {
            return intervalHours + "小时前";
        }
        long intervalDays = intervalHours / 24;
        // 3天前则返回普通样式
        if (intervalDays < 3) {
            return intervalDays + "天前";
        }
        return sdf.format(date);
    }

    /**
     * 获取相隔时间,格式 分:秒
     *
     * @param elapsedRealtime
     * @return
     */
    public static String getIntervalTime(long elapsedRealtime) {
        // Splits the duration into days, hours, minutes and seconds, but only minutes and seconds
        // are printed: 3,725,000 ms gives 0 days, 1 hour, 2 minutes and 5 seconds, and returns
        // "02:05".
        long allDay = (elapsedRealtime / 86400000);
        long allHour = (elapsedRealtime / 3600000) - allDay * 24;
        long allMinute = (elapsedRealtime / 60000 - allDay * 24 * 60 - allHour * 60);
        long allSecond = (elapsedRealtime / 1000 - allDay * 24 * 60 * 60 - allHour * 60 * 60 - allMinute * 60);
        StringBuffer timeBuffer = new StringBuffer();
        timeBuffer.append(df.format(allMinute) + ":");
        timeBuffer.append(df.format(allSecond));
        return timeBuffer.toString();
    }

    /**
     * 获取完整时间,年-月-日 时:分:秒
     *
     * @param timestamp
     */
    public static String getFullTime(long timestamp) {
        return sdfMore.format(new Date(timestamp));
    }


    /**
     * 获取完整时间,年-月-日 时:分:秒
     *
     * @param timestamp
     */
    public static String getFullTime(String timestamp) {
        // The argument must be decimal epoch milliseconds; otherwise Long.valueOf throws
        // NumberFormatException, which reaches the caller.
        return sdfMore.format(new Date(Long.valueOf(timestamp)));
    }

    /**
     * 获取简单时间,年-月-日
     *
     * @param timestamp
     * @return
     */
    public static String getSimpeTime(long timestamp) {
        return sdf.format(new Date(timestamp));
    }

    public static String getTimeTime(long timestamp) {
        return sdfTime.format(new Date(timestamp));
    }

    public static String getDay() {
        // Each call creates a fresh Time set to now in the default time zone; monthDay is the
        // 1-based day of the month.
        Time time = new Time();
        time.set(System.currentTimeMillis());
        return String.valueOf(time.monthDay);
    }

    /**
     * 获取当前月份
     */
    public static String getMonth() {
        Time time = new Time();
        time.set(System.currentTimeMillis());
        // Time.month counts from 0, so January yields "1" after the +1.
        return String.valueOf(time.month + 1);
    }

    public static String getYear() {
        Time time = new Time();
        time.set(System.currentTimeMillis());
        return String.valueOf(time.year);
    }

    /**
     * 判断某日是否为今天
     *
     * @param timeMillis timeMillis
     * @return boolean
     */
    public static boolean isToday(long timeMillis) {
        // The given instant's year, month and day are saved first, because the same Time object is
        // then overwritten with the current time for the comparison.
        Time date = new Time();
        date.set(timeMillis);
        int year = date.year;
        int month = date.month;
        int day = date.monthDay;
        date.set(System.currentTimeMillis());
        return year == date.year && month == date.month
                && day == date.monthDay;
    }

    /**
     * 将时间戳字符串转为时间
     *
     * @param sdate sdate
     * @return Date
     */
    public static Date stringToDate(String sdate) {
        try {
            // A null or non-numeric string makes parseLong throw NumberFormatException, which
            // becomes a null result.
            return new Date(Long.parseLong(sdate));
        } catch (NumberFormatException e) {
            return null;
        }

    }

    public static String stringToString(String sdate) {
        String time = null;
        // Returns null for null, empty or non-numeric input, and otherwise the yyyy-MM-dd date of
        // the epoch-millisecond string.
        if (!TextUtils.isEmpty(sdate)) {
            Date date = stringToDate(sdate);
            if (date != null) {
                time = sdf.format(date);
            }
        }

        return time;
    }


}

/*
 * Formats dates, turns second counts into hh:mm:ss text and finds the first and last millisecond
 * of a calendar month.
 */
package com.lanrevik.bail.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 类描述：日期工具
 */
public class DateUtil {

    /**
     * 按格式显示日期
     */
    public static String dateFormat(String pattern, Date date) {
        // Uses the default locale and time zone, with a new formatter on each call.
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * 秒数转换为倒计时文字 时:分:秒
     */
    public static String secToTime(int time) {
        // For 3725 seconds: hour 1, minute 125 / 60 = 2, second 5, giving "01:02:05"; hours above
        // 99 simply print more digits.
        int hour = time / 3600;
        int minute = time % 3600 / 60;
        int second = time % 60;
        return unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second);
    }

    private static String unitFormat(int i) {
        // Only values 0 to 9 get a leading zero.
        if (i >= 0 && i < 10) {
            return "0" + i;
        }
        return String.valueOf(i);
    }

    /**
     * 所在月份第一天 00:00:00.000 的毫秒数
     */
    public static long getMonthFirstDay(Calendar calendar) {
        // Works on a clone, so the caller's calendar keeps its own time.
        Calendar c = (Calendar) calendar.clone();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * 所在月份最后一天 23:59:59.999 的毫秒数
     */
    public static long getMonthLastDay(Calendar calendar) {
        Calendar c = (Calendar) calendar.clone();
        // getActualMaximum follows the calendar's month and year, for example 29 for February in a
        // leap year.
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        c.set(Calendar.MILLISECOND, 999);
        return c.getTimeInMillis();
    }
}

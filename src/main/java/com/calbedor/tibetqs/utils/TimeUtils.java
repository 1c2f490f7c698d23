/*
 * Formats times for display. getStandardDate turns a seconds timestamp into a relative "ago"
 * label, and getTime turns a "yyyy-MM-dd HH:mm:ss" string into a ten-digit seconds timestamp
 * string.
 */
package com.calbedor.tibetqs.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

    /**
     * 将秒值转换为标准时间
     */
    public static String getStandardDate(String timeStr) {
        if (TextUtils.isEmpty(timeStr)) {
            return "";
        }
        StringBuffer sb = new StringBuffer();

        // The input is seconds since the epoch; a non-numeric string throws NumberFormatException.
        long t = Long.parseLong(timeStr)*1000;
        long time = System.currentTimeMillis() - t;
        // time/1000 is integer division, so the ceil has no effect and mill is whole seconds
        // rounded down.
        long mill = (long) Math.ceil(time / 1000); //秒前

        long minute = (long) Math.ceil(time / 60 / 1000.0f);// 转换为分钟

        long mMinute = (int) mill / 60;
        long hour = (long) Math.ceil(time / 60 / 60 / 1000.0f);// 转化为小时

        long mHour = minute / 60;
        long day = (long) Math.ceil(time / 60 / 60 / 24 / 1000.0f);// 转换天数

        long mday = hour / 24;

        // Each unit is used only once it reaches 2. For 90 minutes, mday=0 and mHour=1 fail and
        // mMinute=90 gives "1小时前". For 25 hours, hour is 25, so mday=1 and mHour=25 gives "昨天"; at
        // 48 hours mday=2 gives "2天前". One second or less, or a future time, gives "刚刚".
        if (mday - 1 > 0) {
            sb.append(mday + "天"); // 天前
        } else if (mHour - 1 > 0) {
            if (mHour >= 24) {
                sb.append("昨天");
            } else {
                sb.append(mHour + "小时");
            }

        } else if (mMinute - 1 > 0) {
            if (mMinute >= 60) {
                sb.append("1小时");
            } else {
                sb.append(mMinute + "分钟");
            }

        } else if (mill - 1 > 0) {
            if (mill >= 60) {
                sb.append("1分钟");
            } else {
                sb.append(mill + "秒");
            }

        } else {
            sb.append("刚刚");
        }
        if (!sb.toString().equals("刚刚") && !sb.toString().equals("昨天")) {
            sb.append("前");
        }

        return sb.toString();
    }

    /**
     * 将字符串时间转换为10位时间戳
     */
    public static String getTime(String user_time) {
        String re_time = "";
        if (!TextUtils.isEmpty(user_time)) {
            // The string is parsed in the default time zone; a parse failure returns "".
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date d;
            try {
                d = sdf.parse(user_time);
                long l = d.getTime();
                String str = String.valueOf(l);
                // The first ten digits are the seconds only when the millisecond value has 13
                // digits.
                re_time = str.substring(0, 10);
            } catch (ParseException e) {
                re_time = "";
                e.printStackTrace();
            }
        }
        return re_time;
    }


}

/*
 * Date helpers built on the single pattern yyyy-MM-dd HH:mm:ss: formatting, lenient parsing,
 * whole-day differences, ordering of two date strings, and two "friendly time" labels for message
 * lists. string2Date is the common fallback point: a null, empty or unparseable string becomes the
 * current time, so callers never get null but may silently get now. topicTime and topicTime0 share
 * one bucketing scheme (under a minute, under an hour, today, yesterday, within a year, older) and
 * differ only in the input text they accept and in how they cut the time of day out of it.
 */
package com.alladex.ggsy_demo1.uitls;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间Uitls类
 * 
 */
public class DateOpen {

    private static final String DATE_FORMAT1 = "yyyy-MM-dd HH:mm:ss";

    public static String date2String(Date date) {
        // A new formatter is made per call, using the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT1);
        return sdf.format(date);
    }

    /**
     * 将时间按秒精度重新转化为date格式
     * 
     * @param date
     * @return
     */
    public static Date getDate(Date date) {
        // Round-trips through the pattern to drop milliseconds: a time of 12:00:00.789 comes back
        // as 12:00:00.000.
        return DateOpen.string2Date(date2String(date));
    }

    /**
     * string转换为 Date类型，为空或无法解析时为当前时间
     * 
     * @param str
     * @return
     */
    public static Date string2Date(String str) {
        Date date = null;
        if (str == null || "".equals(str)) {
            date = new Date();
        }
        else {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT1);
                date = sdf.parse(str);
            } catch (Exception e) {
                date = new Date();
            }
        }
        return date;
    }

    /**
     * 两个时间相差的天数
     * 
     * @param d1
     * @param d2
     * @return
     */
    public static int getDateDay(Date d1, Date d2) {
        // Integer division truncates toward zero: 36 hours apart gives 1, and d2 earlier than d1
        // gives a negative count.
        return (int) ((d2.getTime() - d1.getTime()) / (24 * 60 * 60 * 1000));
    }

    /**
     * 当前系统时间的毫秒值
     * 
     * @return
     */
    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * 如果 date1 在 date2之后，返回 true
     * 
     * @param date1
     * @param date2
     * @return
     */
    public static boolean Date1AfterDate2(String date1, String date2) {
        // If neither string parses, each becomes a fresh now, d2 created after d1, so the result
        // is false.
        Date d1 = DateOpen.string2Date(date1);
        Date d2 = DateOpen.string2Date(date2);
        return d1.after(d2);
    }

    /**
     * 显示消息的友好时间
     * 
     * @param timeOne
     * @return
     */
    public static String topicTime(String timeOne) {

        // The raw input is normalised by StringUtil first, but the substrings below still cut the
        // original timeOne, which must contain a 'T' and be at least 16 characters long.
        Date date1 = DateOpen.string2Date(StringUtil.getDatetimeToString(timeOne));

        Date currentDate = new Date();
        String currentDateString = DateOpen.date2String(currentDate);
        // The first 10 characters of the formatted now are the yyyy-MM-dd part, so this is today
        // at 00:00:01.
        String todayDatebeforTime = currentDateString.substring(0, 10) + " 00:00:01";
        Date todayDate = DateOpen.string2Date(todayDatebeforTime); // 当天的 00:00:01
        // date1为输入的时间
        long time1 = date1.getTime(); // 前一个时间毫秒值
        long currentTime = currentDate.getTime(); // 现在的毫秒值
        // Yesterday at 00:00:01; the later branches compare the input against this point.
        long yesterdayTime = todayDate.getTime() - 24 * 60 * 60 * 1000; // 前一天的 00点的毫秒值
        long time = currentTime - time1; // 中间多少时间，差 --- 毫秒值
        long Second = 1000; // 1秒的毫秒值
        long minuteMinSecond = 1000 * 60; // 一分钟的毫秒值
        long hourMinSecond = 1000 * 60 * 60; // 1小时的毫秒值
        long Day = 1000 * 60 * 60 * 24; // 一天的毫秒值
        // A future input gives a negative difference, which is under 60 seconds, so it also shows
        // as "just now".
        if (time / Second < 60) {
            return "刚刚";
        }
        if (time / minuteMinSecond < 60) {
            return time / minuteMinSecond + " 分钟前";
        }
        // A time later than today 00:00:01 shows its HH:mm: from just past the 'T' up to index 16
        // of yyyy-MM-ddTHH:mm:ss.
        if (time1 - yesterdayTime > hourMinSecond * 24) {
            return timeOne.substring(timeOne.indexOf("T") + 1, 16);
        }
        else if (time1 - yesterdayTime < hourMinSecond * 24 && time1 - yesterdayTime > 0) {
            return "昨天";
        }
        if (time / Day < 365) {
            // Within 365 days shows MM-dd, the text from just past the first '-' up to index 10.
            return timeOne.substring(timeOne.indexOf("-") + 1, 10);
        }

        // Otherwise the full yyyy-MM-dd.
        return timeOne.substring(0, 10);
    }

    /**
     * 显示消息的友好时间
     * 
     * @param timeOne
     * @return
     */
    public static String topicTime0(String timeOne) {

        // Unlike topicTime, the input is parsed directly, so it must use the space-separated
        // pattern; if it does not parse it becomes now and shows as "just now".
        Date date1 = DateOpen.string2Date(timeOne);

        Date currentDate = new Date();
        String currentDateString = DateOpen.date2String(currentDate);
        String todayDatebeforTime = currentDateString.substring(0, 10) + " 00:00:01";
        Date todayDate = DateOpen.string2Date(todayDatebeforTime); // 当天的 00:00:01
        // date1为输入的时间
        long time1 = date1.getTime(); // 前一个时间毫秒值
        long currentTime = currentDate.getTime(); // 现在的毫秒值
        long yesterdayTime = todayDate.getTime() - 24 * 60 * 60 * 1000; // 前一天的 00点的毫秒值
        long time = currentTime - time1; // 中间多少时间，差 --- 毫秒值

        long Second = 1000; // 1秒的毫秒值
        long minuteMinSecond = 1000 * 60; // 一分钟的毫秒值
        long hourMinSecond = 1000 * 60 * 60; // 1小时的毫秒值
        long Day = 1000 * 60 * 60 * 24; // 一天的毫秒值
        String str = "";
        // Same buckets as topicTime, written as one else-if chain that fills str.
        if (time / Second < 60) {
            str = "刚刚";
        }
        else if (time / minuteMinSecond < 60) {
            str = time / minuteMinSecond + " 分钟前";
        }
        else if (time1 - yesterdayTime > hourMinSecond * 24) {
            // Takes the text after the first space, HH:mm:ss, and cuts it at the last colon to
            // give HH:mm.
            String s1 = timeOne.substring(timeOne.indexOf(" ") + 1);
            str = s1.substring(0, s1.lastIndexOf(":"));
        }
        else if (time1 - yesterdayTime < hourMinSecond * 24 && time1 - yesterdayTime > 0) {
            str = "昨天";
        }
        else if (time / Day < 365) {
            str = timeOne.substring(timeOne.indexOf("-") + 1, 10);
        }
        else {
            str = timeOne.substring(0, 10);
        }
        return str;
    }
}

/*
 * Turns timestamps and durations into short display strings: calendar-day counts, mm:ss clocks,
 * relative labels such as minutes or days ago, time left until a deadline, weekday names and date
 * patterns. formatRelativeTime compares the calendar fields of now and the given time. It sends
 * anything on a different day to formatRelativeDate, which in turn uses daysBetween. Relative
 * labels come from string resources through ResourceUtils, so the application context must be
 * available. All calendar work uses the default time zone and locale.
 */
package com.z.api.util;

import com.dw.yzh.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils2 {
    /**
     * Sets both dates to local midnight before subtracting, so the result counts calendar-day
     * boundaries crossed rather than whole 24-hour spans; e.g. 23:00 Monday to 01:00 Tuesday gives
     * 1. The result is negative when bdate is before smdate.
     */
    public static int daysBetween(Date smdate, Date bdate) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(smdate);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        smdate = cal.getTime();
        cal.setTime(bdate);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        bdate = cal.getTime();
        return (int) ((bdate.getTime() - smdate.getTime()) / (24l * 60 * 60 * 1000));
    }

    /**
     * Takes milliseconds and drops whole hours first, so minutes stay 0–59; e.g. 3,725,000 ms
     * becomes 125,000, which gives 2 minutes and 5 seconds, shown as "02:05".
     */
    public static String formatMinutesSeconds(int time) {
        time = time % (60 * 60 * 1000);
        String formattedText = "";
        int minutes = time / (1000 * 60);
        formattedText = minutes > 9 ? formattedText + minutes : formattedText + "0" + minutes;
        formattedText += ":";
        int seconds = time % (1000 * 60) / 1000;
        formattedText = seconds > 9 ? formattedText + seconds : formattedText + "0" + seconds;
        return formattedText;
    }

    /**
     * Same day and hour gives elapsed minutes or seconds; same day but another hour gives HH:mm;
     * any other day is handed to formatRelativeDate.
     */
    public static String formatRelativeTime(long time) {
        String dateStr = null;
        Date now = new Date(System.currentTimeMillis());
        Date other = new Date(time);
        if (now.getYear() != other.getYear()) {
            dateStr = formatRelativeDate(time);
        } else if (now.getMonth() != other.getMonth()) {
            dateStr = formatRelativeDate(time);
        } else if (now.getDate() != other.getDate()) {
            dateStr = formatRelativeDate(time);
        } else if (now.getHours() != other.getHours()) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            dateStr = sdf.format(time);
        } else {
            // Whole seconds elapsed; e.g. 90 s gives "1" plus the minute suffix and 30 s gives
            // seconds. A future time in the same hour gives a negative value and falls through to
            // the just-now text.
            int timeDiff = (int) ((now.getTime() - time) / 1000);
            int minDiff = timeDiff / 60;
            if (minDiff > 0) {
                dateStr = minDiff + ResourceUtils.getString2(R.string.minute_ago);
            } else if (timeDiff > 10) {
                dateStr = timeDiff + ResourceUtils.getString2(R.string.second_ago);
            } else {
                dateStr = ResourceUtils.getString2(R.string.just_now);
            }
        }
        return dateStr;
    }

    /**
     * A deadline not after the start gives the fixed closed label. Otherwise dayDiff is whole
     * days, and hourDiff holds the leftover minutes within the day (0–1439). With days it shows
     * days plus hours, or days plus minutes when under an hour is left; e.g. 1 day 2 h 5 min gives
     * "1天2小时". Under a day it shows hours and minutes.
     */
    public static String formatRemainingTime(long createTime, long endTime) {
        String dateStr = null;
        if (createTime >= endTime) {
            dateStr = "已截止";
        } else {
            int dayDiff = (int) ((endTime - createTime) / (1000 * 60 * 60 * 24));
            long hourDiff = (endTime - createTime) / (1000 * 60) % (60 * 24);
            if (dayDiff > 0) {
                if (hourDiff >= 60) {
                    dateStr = dayDiff + "天" + ((int) (hourDiff / 60)) + "小时";
                } else {
                    dateStr = dayDiff + "天" + hourDiff + "分钟";
                }
            } else {
                dateStr = ((int) (hourDiff / 60)) + "小时" + ((int) (hourDiff % 60)) + "分钟";
            }
        }
        return dateStr;
    }

    /**
     * Numbering starts at Sunday = 0 and ends at Saturday = 6; any other value gives an empty
     * string.
     */
    public static String getWeekdayName(int weekday) {
        return weekday == 0 ? "周日" : 1 == weekday ? "周一" : 2 == weekday ? "周二" : 3 == weekday ? "周三" : 4 == weekday ? "周四" : 5 == weekday ? "周五" : 6 == weekday ? "周六" : "";
    }

    /**
     * The year is left out when the time falls in the current year.
     */
    public static String formatDateTime(long time) {
        Date now = new Date(System.currentTimeMillis());
        Date other = new Date(time);
        String pattern = now.getYear() != other.getYear() ? "yyyy-MM-dd HH:mm" : "MM-dd HH:mm";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(time);
    }

    public static String formatMonthDay(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
        return sdf.format(time);
    }

    /**
     * Day label for times on another calendar day: 1 and 2 days get their own words, up to 31 days
     * a day count, then month or year counts.
     */
    private static String formatRelativeDate(long time) {
        String dateStr = null;
        Date now = new Date(System.currentTimeMillis());
        Date other = new Date(time);
        int dayDiff = Math.abs(daysBetween(other, now));
        if (dayDiff == 1) {
            dateStr = ResourceUtils.getString2(R.string.yesterday);
        } else if (dayDiff == 2) {
            dateStr = ResourceUtils.getString2(R.string.the_day_before_yesterday);
        } else if (dayDiff <= 31) {
            dateStr = dayDiff + ResourceUtils.getString2(R.string.day_ago);
        } else if (now.getYear() != other.getYear()) {
            int yearDiff = now.getYear() - other.getYear();
            if (yearDiff == 1) {
                // Across one year boundary 12 is added to the month gap; e.g. November last year
                // seen in February gives 1 − 10 + 12 = 3 months, and a gap of 12 or more becomes
                // the last-year word.
                int monthDiff = now.getMonth() - other.getMonth() + 12;
                if (monthDiff < 12) {
                    dateStr = monthDiff + ResourceUtils.getString2(R.string.month_ago);
                } else {
                    dateStr = ResourceUtils.getString2(R.string.last_year);
                }
            } else {
                dateStr = yearDiff + ResourceUtils.getString2(R.string.year_ago);
            }
        } else if (now.getMonth() != other.getMonth()) {
            dateStr = now.getMonth() - other.getMonth() + ResourceUtils.getString2(R.string.month_ago);
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            dateStr = sdf.format(time);
        }
        return dateStr;
    }
}

/*
 * Date helpers built on Calendar and SimpleDateFormat. Integer constants pick a pattern in
 * getFormatter, which calendarToString, stringToCalendar and stringToFormatString use to format
 * and parse. The comparison helpers reduce two calendars to formatted strings and compare those,
 * while the span helpers work from millisecond differences or from year, month and day fields. The
 * parsing helpers give null for empty input or a failed parse.
 */
package com.weltero.etc.util;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CalendarUtil
{
    /**
     * Format selectors for getFormatter, each mapped to one pattern; DAY_OF_WEEK_SHORT shares the
     * weekday pattern but is trimmed in calendarToString.
     */
    public static final int DATE_TYPE_Y = 0;
    public static final int DATE_TYPE_M = 1;
    public static final int DATE_TYPE_D = 2;
    public static final int DATE_TYPE_YM = 3;
    public static final int DATE_TYPE_YM_NODASH = 4;
    public static final int DATE_TYPE_YM_SPACE = 5;
    public static final int DATE_TYPE_YM_SLASH = 6;
    public static final int DATE_TYPE_MD = 7;
    public static final int DATE_TYPE_MD_SLASH = 8;
    public static final int DATE_TYPE_MDHMS_SLASH = 9;
    public static final int DATE_TYPE_HM = 10;
    public static final int DATE_TYPE_HMS = 11;
    public static final int DATE_TYPE_YMD = 12;
    public static final int DATE_TYPE_YMD_SLASH = 13;
    public static final int DATE_TYPE_YMD_DOT = 14;
    public static final int DATE_TYPE_YMD_NODASH = 15;
    public static final int DATE_TYPE_YMDHM = 16;
    public static final int DATE_TYPE_YMDHMS = 17;
    public static final int DATE_TYPE_MONTH_NAME = 18;
    public static final int DATE_TYPE_DAY_OF_WEEK = 19;
    public static final int DATE_TYPE_DAY_OF_WEEK_SHORT = 20;
    public static final int DATE_TYPE_TIMESTAMP = 21;
    public static final int DATE_TYPE_YMDHM_SLASH = 22;
    public static final int DATE_TYPE_YMDHMS_RAW = 23;

    /**
     * Maps Calendar.DAY_OF_WEEK to a one-character label; any value outside SUNDAY to SATURDAY
     * returns an empty string.
     */
    public static String calendarToDayOfWeek(Calendar calendar)
    {
        int nDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        if ( nDayOfWeek == Calendar.SUNDAY )
            return "日";
        else if ( nDayOfWeek == Calendar.MONDAY )
            return "一";
        else if ( nDayOfWeek == Calendar.TUESDAY )
            return "二";
        else if ( nDayOfWeek == Calendar.WEDNESDAY )
            return "三";
        else if ( nDayOfWeek == Calendar.THURSDAY )
            return "四";
        else if ( nDayOfWeek == Calendar.FRIDAY )
            return "五";
        else if ( nDayOfWeek == Calendar.SATURDAY )
            return "六";
        else
            return "";
    }

    /**
     * Packs the date as year*10000 + (month+1)*100 + day, since Calendar.MONTH is zero-based. For
     * example, MONTH 11 with DAY_OF_MONTH 5 adds 1205 to the year part. Results sort in the same
     * order as the days, and the time of day is ignored.
     */
    public static long calendarToLong(Calendar calendar)
    {
        long result = 0;
        result += calendar.get(Calendar.YEAR) * 10000;
        result += (calendar.get(Calendar.MONTH) + 1) * 100;
        result += calendar.get(Calendar.DAY_OF_MONTH);
        return result;
    }

    public static String calendarToString(Calendar calendar, int nType)
    {
        // nType must name a known pattern: getFormatter returns null otherwise, and format would
        // then throw a NullPointerException.
        SimpleDateFormat simpleDateFormat = getFormatter(nType);
        Date date = calendar.getTime();
        String strReturn = simpleDateFormat.format(date);
        if ( nType == DATE_TYPE_DAY_OF_WEEK_SHORT )
        {
            // In the short weekday form, a two-character result keeps only its last character;
            // other lengths pass through unchanged.
            if ( strReturn.length() == 2 )
                strReturn = strReturn.substring(1);
        }
        return strReturn;
    }

    public static Calendar stringToCalendar(String strDate, int nType)
    {
        // Returns null for null or empty input and for text the pattern cannot parse; otherwise it
        // returns a new Calendar in the default time zone holding the parsed instant.
        if ( strDate == null || strDate.length() == 0 )
            return null;
        SimpleDateFormat simpleDateFormat = getFormatter(nType);
        Date date;
        try
        {
            date = simpleDateFormat.parse(strDate);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /**
     * Reformats a date string from one pattern to another; for example, DATE_TYPE_YMD_NODASH to
     * DATE_TYPE_YMD_SLASH puts slashes between year, month and day. Fields missing from the source
     * pattern take SimpleDateFormat's defaults.
     */
    public static String stringToFormatString(String strTime, int nSrcType, int nDstType)
    {
        if ( TextUtils.isEmpty(strTime) )
            return null;

        SimpleDateFormat srcFormatter = getFormatter(nSrcType);
        Date date;
        try
        {
            date = srcFormatter.parse(strTime);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }

        SimpleDateFormat dstFormatter = getFormatter(nDstType);
        return dstFormatter.format(date);
    }

    /**
     * A new SimpleDateFormat is built on each call because instances are not thread-safe. Month
     * names use Locale.US so they come out in English, and the other patterns use Locale.TAIWAN.
     * An unknown nType falls through to null.
     */
    private static SimpleDateFormat getFormatter(int nType)
    {
        if ( nType == DATE_TYPE_YMD )
            return new SimpleDateFormat("yyyy-MM-dd", Locale.TAIWAN);
        else if ( nType == DATE_TYPE_YMDHMS )
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.TAIWAN);
        else if ( nType == DATE_TYPE_YM )
            return new SimpleDateFormat("yyyy-MM", Locale.TAIWAN);
        else if ( nType == DATE_TYPE_YMD_NODASH )
            return new SimpleDateFormat("yyyyMMdd", Locale.TAIWAN);
        else if ( nType == DATE_TYPE_YMD_SLASH )
            return new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN);
        else if ( nType == DATE_TYPE_YMD_DOT )
            return new SimpleDateFormat("yyyy.MM.dd", Locale.TAIWAN);
        else if ( nType == DATE_TYPE_YMDHM )
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.TAIWAN);
        else if ( nType == DATE_TYPE_Y )
            return new SimpleDateFormat("yyyy", Locale.TAIWAN);
        else if ( nType == DATE_TYPE_MD )
            return new SimpleDateFormat("MM-dd", Locale.TAIWAN);
        else if ( nType == DATE_TYPE_MD_SLASH )
            return new SimpleDateFormat("MM/dd", Locale.TAIWAN);
        else if ( nType == DATE_TYPE_MDHMS_SLASH )
            return new SimpleDateFormat("MM/dd HH:mm:ss", Locale.TAIWAN);
        else if ( nType == DATE_TYPE_M )
            return new SimpleDateFormat("MM", Locale.TAIWAN);
        else if ( nType == DATE_TYPE_D )
            return new SimpleDateFormat("dd", Locale.TAIWAN);
        else if ( nType == DATE_TYPE_HM )
            return new SimpleDateFormat("HH:mm", Locale.TAIWAN);
        else if ( nType == DATE_TYPE_HMS )
            return new SimpleDateFormat("HH:mm:ss", Locale.TAIWAN);
        else if ( nType == DATE_TYPE_MONTH_NAME )
            return new SimpleDateFormat("MMM", Locale.US);
        else if ( nType == DATE_TYPE_DAY_OF_WEEK || nType == DATE_TYPE_DAY_OF_WEEK_SHORT )
            return new SimpleDateFormat("EEE", Locale.TAIWAN);
        else if ( nType == DATE_TYPE_YM_NODASH )
            return new SimpleDateFormat("yyyyMM", Locale.TAIWAN);
        else if ( nType == DATE_TYPE_YM_SPACE )
            return new SimpleDateFormat("yyyy MM", Locale.TAIWAN);
        else if ( nType == DATE_TYPE_YM_SLASH )
            return new SimpleDateFormat("yyyy/MM", Locale.TAIWAN);
        else if ( nType == DATE_TYPE_TIMESTAMP )
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.TAIWAN);
        else if ( nType == DATE_TYPE_YMDHM_SLASH )
            return new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.TAIWAN);
        else if ( nType == DATE_TYPE_YMDHMS_RAW )
            return new SimpleDateFormat("yyyyMMddHHmmss", Locale.TAIWAN);
        return null;
    }

    public static boolean isTheSameWeek(Calendar cal1, Calendar cal2)
    {
        // Works on clones so the callers' calendars are not changed. Setting DAY_OF_WEEK to 1
        // (SUNDAY) moves each copy to the Sunday of its own week, following the calendar's week
        // rules, and the two days are then compared as yyyy-MM-dd strings.
        Calendar internalCal1 = (Calendar)cal1.clone();
        Calendar internalCal2 = (Calendar)cal2.clone();
        internalCal1.set(Calendar.DAY_OF_WEEK, 1);
        internalCal2.set(Calendar.DAY_OF_WEEK, 1);
        String strYMD1 = calendarToString(internalCal1, DATE_TYPE_YMD);
        String strYMD2 = calendarToString(internalCal2, DATE_TYPE_YMD);
        return strYMD1.compareToIgnoreCase(strYMD2) == 0;
    }

    public static boolean isTheSameMonth(Calendar cal1, Calendar cal2)
    {
        Calendar internalCal1 = (Calendar)cal1.clone();
        Calendar internalCal2 = (Calendar)cal2.clone();
        // Equal yyyy-MM strings mean the same year and month; the case-insensitive compare acts as
        // plain equality on these digits.
        String strYM1 = calendarToString(internalCal1, DATE_TYPE_YM);
        String strYM2 = calendarToString(internalCal2, DATE_TYPE_YM);
        return strYM1.compareToIgnoreCase(strYM2) == 0;
    }

    public static boolean isTheSameYear(Calendar cal1, Calendar cal2)
    {
        Calendar internalCal1 = (Calendar)cal1.clone();
        Calendar internalCal2 = (Calendar)cal2.clone();
        // Only the formatted four-digit year is compared.
        String strY1 = calendarToString(internalCal1, DATE_TYPE_Y);
        String strY2 = calendarToString(internalCal2, DATE_TYPE_Y);
        return strY1.compareToIgnoreCase(strY2) == 0;
    }

    /**
     * Both move helpers change the given calendar in place: this one sets 00:00:00.000 and the
     * next sets 23:59:59.999 of the same day.
     */
    public static void moveToBeginOfTheDay(Calendar cal)
    {
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
    }

    public static void moveToEndOfTheDay(Calendar cal)
    {
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);
    }

    public static int getHoursInBetween(Calendar earlyDate, Calendar laterDate)
    {
        // The millisecond difference is divided as a float and truncated toward zero, so 90
        // minutes gives 1.5 and then 1; a reversed order gives a negative count.
        float fMaxHour = 60 * 60 * 1000;
        float fHourInBetween = (laterDate.getTimeInMillis() - earlyDate.getTimeInMillis()) / fMaxHour;
        int nHourInBetween = (int)fHourInBetween;
        return nHourInBetween;
    }

    public static int getDaysInBetween(Calendar earlyDate, Calendar laterDate)
    {
        // Counts days inclusively as the truncated day difference plus one: equal instants give 1,
        // and 36 hours apart gives 1.5, then 1, then 2. A later date less than a day before the
        // earlier one still gives 1.
        float fMaxDay = 24 * 60 * 60 * 1000;
        float fDayInBetween = (laterDate.getTimeInMillis() - earlyDate.getTimeInMillis()) / fMaxDay;
        int nDayInBetween = (int)fDayInBetween + 1;
        return nDayInBetween;
    }

    public static int getYearsInBetween(Calendar earlyDate, Calendar laterDate)
    {
        // The year gap, less one when the later date's month and day come before the earlier's.
        // Each pair becomes month*1000 + day*10, so MONTH 2 day 15 gives 2150 and MONTH 1 day 28
        // gives 1280; since 2150 > 1280, one year is removed. Equal pairs count as a full year.
        int nYears = Math.abs(laterDate.get(Calendar.YEAR) - earlyDate.get(Calendar.YEAR));

        int nCurDays = earlyDate.get(Calendar.MONTH) * 1000;
        nCurDays += earlyDate.get(Calendar.DATE) * 10;
        int nNextDays = laterDate.get(Calendar.MONTH) * 1000;
        nNextDays += laterDate.get(Calendar.DATE) * 10;
        if ( nCurDays <= nNextDays )
            return nYears;
        else
            return nYears - 1;  // month/day of the earlier date not yet reached
    }

    /**
     * Current local time as 14 digits in the form yyyyMMddHHmmss.
     */
    public static String getReqTimestamp()
    {
        Calendar cal = Calendar.getInstance();
        return CalendarUtil.calendarToString(cal, DATE_TYPE_YMDHMS_RAW);
    }

    /**
     * Subtracts 1911 from the given year, so 2000 gives 89; there is no range check, and years
     * before 1912 give zero or less.
     */
    public static int toChineseYear(int nYear)
    {
        return nYear - 1911;
    }
}

package com.peltevia.tbwest.common;

import java.util.Calendar;
import java.util.Locale;

/**
 * Date arithmetic for the calendar screen. Months are 1-12 throughout.
 */
public class CalendarUtils {

    /**
     * True for Gregorian leap years.
     */
    public boolean isLeapYear(int year) {
        // Divisible by 4 but not by 100, or divisible by 400: 2000 is a leap year, 1900 is not.
        return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
    }

    /**
     * Number of days in the month (1-12); February depends on isLeap. Other values give 0.
     */
    public int getDaysOfMonth(boolean isLeap, int month) {
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                return 31;
            case 4:
            case 6:
            case 9:
            case 11:
                return 30;
            case 2:
                return isLeap ? 29 : 28;
            default:
                return 0;
        }
    }

    /**
     * Weekday of the first day of the month as a calendar column, Sunday = 0 ... Saturday = 6.
     */
    public int getWeekdayOfMonth(int year, int month) {
        // DAY_OF_WEEK counts from 1 on Sunday, so subtracting 1 gives a 0-based column: a month
        // starting on Wednesday (4) gives 3.
        return getWeekDayByDate(year, month, 1) - 1;
    }

    /**
     * Formats the date with a pattern of yyyy, MM and dd (for example "yyyy/MM/dd" gives
     * "2024/03/05"): the year is padded to four digits, the month and day to two.
     */
    public String getFormatByInt(int year, int month, int day, String pattern) {
        return pattern.replace("yyyy", String.format(Locale.US, "%04d", year))
                .replace("MM", String.format(Locale.US, "%02d", month))
                .replace("dd", String.format(Locale.US, "%02d", day));
    }

    /**
     * Calendar.DAY_OF_WEEK of the date: 1 = Sunday ... 7 = Saturday.
     */
    public int getWeekDayByDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // Drops the current time and all fields, so only the date set below counts.
        calendar.clear();
        // Calendar months are 0-based, hence month - 1.
        calendar.set(year, month - 1, day);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }
}

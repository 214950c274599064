/*
 * Checks CalendarUtils (leap years, month lengths, weekday lookups, date formatting) and
 * CommonMethod.isCheck with CheckRule.CHECK_MAIL against fixed expected values, each method called
 * directly with no screen involved.
 */
package com.peltevia.tbwest.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The calendar arithmetic and the e-mail rule that the order and account screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class CommonRulesTest {

    @Test
    public void calendarKnowsLeapYearsMonthLengthsAndWeekdays() {
        CalendarUtils calendar = new CalendarUtils();
        // The four years cover each branch of the Gregorian rule: divisible by 4 (2024), by 400
        // (2000), by 100 but not 400 (1900), and by none (2025).
        assertTrue(calendar.isLeapYear(2024));
        assertTrue(calendar.isLeapYear(2000));
        assertFalse(calendar.isLeapYear(1900));
        assertFalse(calendar.isLeapYear(2025));
        // getDaysOfMonth takes the leap flag, not a year, so February gives 29 only when true is
        // passed.
        assertEquals(29, calendar.getDaysOfMonth(true, 2));
        assertEquals(28, calendar.getDaysOfMonth(false, 2));
        assertEquals(30, calendar.getDaysOfMonth(false, 4));
        assertEquals(31, calendar.getDaysOfMonth(false, 12));
        // 1 September 2024 was a Sunday: column 0, DAY_OF_WEEK 1; 7 September a Saturday.
        assertEquals(0, calendar.getWeekdayOfMonth(2024, 9));
        assertEquals(1, calendar.getWeekDayByDate(2024, 9, 1));
        assertEquals(7, calendar.getWeekDayByDate(2024, 9, 7));
        // The expected value shows month 3 and day 5 padded to two digits by the MM and dd pattern
        // letters.
        assertEquals("2024/03/05", calendar.getFormatByInt(2024, 3, 5, "yyyy/MM/dd"));
    }

    @Test
    public void mailRuleTakesWholeAddressesOnly() {
        assertTrue(CommonMethod.isCheck("hana.sora@example.co.jp", CheckRule.CHECK_MAIL));
        // Two dots in a row in the local part still pass, so the rule is looser than a strict
        // address grammar.
        assertTrue(CommonMethod.isCheck("a..b@docomo.ne.jp", CheckRule.CHECK_MAIL));
        assertFalse(CommonMethod.isCheck("", CheckRule.CHECK_MAIL));
        // An address without a dot in the domain, with a space inside, or with trailing text
        // fails, so the whole string must match.
        assertFalse(CommonMethod.isCheck("hana@example", CheckRule.CHECK_MAIL));
        assertFalse(CommonMethod.isCheck("hana sora@example.com", CheckRule.CHECK_MAIL));
        assertFalse(CommonMethod.isCheck("hana@example.com x", CheckRule.CHECK_MAIL));
    }
}

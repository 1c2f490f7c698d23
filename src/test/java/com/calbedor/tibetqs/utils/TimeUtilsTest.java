/*
 * Robolectric tests of TimeUtils: relative-date text for epoch-second strings at set distances in
 * the past, and conversion of a date-time text to epoch seconds.
 */
package com.calbedor.tibetqs.utils;

import static org.junit.Assert.assertEquals;

import com.calbedor.tibetqs.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(AppTestRunner.class)
public class TimeUtilsTest {

    private static String secondsAgo(long seconds) {
        // Epoch seconds as text, counted back from now; getStandardDate takes this form.
        return String.valueOf(System.currentTimeMillis() / 1000 - seconds);
    }

    @Test
    public void relativeDateFollowsItsSteps() {
        assertEquals("", TimeUtils.getStandardDate(""));
        assertEquals("刚刚", TimeUtils.getStandardDate(secondsAgo(0)));
        assertEquals("30秒前", TimeUtils.getStandardDate(secondsAgo(30)));
        assertEquals("5分钟前", TimeUtils.getStandardDate(secondsAgo(5 * 60)));
        assertEquals("3小时前", TimeUtils.getStandardDate(secondsAgo(3 * 3600)));
        // 30 hours back is past a day but before the day-count step, so it reads 昨天.
        assertEquals("昨天", TimeUtils.getStandardDate(secondsAgo(30 * 3600)));
        assertEquals("3天前", TimeUtils.getStandardDate(secondsAgo(3 * 24 * 3600)));
    }

    @Test
    public void timeTextBecomesTenDigitEpochSeconds() throws Exception {
        String text = "2024-05-01 08:30:00";
        Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text);
        // The expected value is parsed with the same pattern in the default time zone, so the
        // check does not depend on the zone; unparsable text gives "".
        assertEquals(String.valueOf(d.getTime() / 1000), TimeUtils.getTime(text));
        assertEquals("", TimeUtils.getTime("not a date"));
    }
}

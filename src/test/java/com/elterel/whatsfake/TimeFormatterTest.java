/*
 * Sets the default time zone so the formatter's current time reads a chosen hour and minute, then
 * checks the zero-padded form.
 */
package com.elterel.whatsfake;

import static org.junit.Assert.assertEquals;

import com.elterel.whatsfake.time.TimeFormatter;

import org.junit.After;
import org.junit.Test;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class TimeFormatterTest {
    private final TimeZone original = TimeZone.getDefault();

    @After
    public void restore() {
        // setDefault changes the zone for the whole JVM, so it is restored after each test.
        TimeZone.setDefault(original);
    }

    /** Moves the local clock to about the given time of day by picking a time zone. */
    private static String timeAt(int hour, int minute) {
        long day = 86_400_000L;
        // Aims 30 s into the minute so a short delay cannot roll it over. floorMod keeps the
        // offset within a day: at 10:00 UTC, a target of 07:05:30 gives 21:05:30.
        long target = (hour * 60L + minute) * 60_000L + 30_000L;
        long offset = Math.floorMod(target - System.currentTimeMillis() % day, day);
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "test"));
        return TimeFormatter.instance.currentTime();
    }

    @Test
    public void padsSingleDigitHourAndMinuteOnly() {
        assertEquals("07:05", timeAt(7, 5));
        assertEquals("21:40", timeAt(21, 40));
    }
}

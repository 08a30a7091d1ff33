/*
 * Provides one shared formatter whose currentTime reads the device clock through Calendar and
 * builds the hour:minute string by hand from the calendar fields. The instance holds no fields of
 * its own.
 */
package com.elterel.whatsfake.time;

import kotlin.jvm.internal.Intrinsics;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public final class TimeFormatter {
    public static final TimeFormatter instance = new TimeFormatter();

    private TimeFormatter() {
    }

    // Returns the current time as HH:mm with zero-padded hours and minutes.
    public final String currentTime() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
        Intrinsics.checkExpressionValueIsNotNull(calendar, "cal");
        format.format(calendar.getTime());
        String currentTime;
        // A one-digit value gets a leading zero. At 9:05 the hour 9 becomes 09 and the minute 5
        // becomes 05, giving 09:05, while two-digit values such as 14 pass through unchanged.
        if (String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)).length() == 1) {
            currentTime = "0" + String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
        } else {
            currentTime = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
        }
        currentTime += ":";
        if (String.valueOf(calendar.get(Calendar.MINUTE)).length() == 1) {
            return currentTime + "0" + String.valueOf(calendar.get(Calendar.MINUTE));
        }
        return currentTime + String.valueOf(calendar.get(Calendar.MINUTE));

    }
}

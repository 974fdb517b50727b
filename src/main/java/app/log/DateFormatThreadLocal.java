/*
 * Gives each thread its own UTC timestamp formatter, since SimpleDateFormat keeps mutable state
 * and is not safe to share between threads.
 */
package app.log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One ISO-8601 UTC date format (e.g. 2024-01-31T12:00:00.000Z) per thread.
 */
public final class DateFormatThreadLocal extends ThreadLocal<DateFormat> {

    @Override
    protected DateFormat initialValue() {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        // Without this, the literal Z would label the device's local time.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}

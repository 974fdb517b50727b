package app.util;

import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.TimeZone;

/**
 * A point in time as the services send it (xs:dateTime), held as epoch milliseconds with the
 * time zone it is shown in.
 */
public final class DateTime {

    /**
     * Milliseconds since the epoch.
     */
    public final long timestamp;

    public final TimeZone timeZone;

    public DateTime(long timestamp, TimeZone timeZone) {
        this.timestamp = timestamp;
        this.timeZone = timeZone;
    }

    /**
     * Parses a date and time such as 2024-05-01T10:15:30, with or without fraction and offset; a
     * time without offset is local time. Returns null for a null or empty text.
     */
    public static DateTime parseDate(String text) {
        if (text == null || text.length() == 0)
            return null;
        long millis;
        try {
            millis = OffsetDateTime.parse(text).toInstant().toEpochMilli();
        } catch (DateTimeParseException e) {
            millis = LocalDateTime.parse(text).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        }
        return new DateTime(millis, TimeZone.getDefault());
    }

    /**
     * Parses the same text as parseDate into the local date and time it shows here. Returns null
     * for a null or empty text.
     */
    public static LocalDateTime parseTimestamp(String text) {
        DateTime date = parseDate(text);
        if (date == null)
            return null;
        return LocalDateTime.ofInstant(java.time.Instant.ofEpochMilli(date.timestamp), ZoneId.systemDefault());
    }
}

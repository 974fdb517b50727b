/*
 * Parses date strings with the shared dateFormat holder, reporting null input and parse failures
 * as JSONException so JSON-reading callers handle a single error type.
 */
package app.log;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;

public abstract class DateUtils {
    public static final DateFormatThreadLocal dateFormat = new DateFormatThreadLocal();

    public static Date parseDate(String text) throws JSONException {
        if (text == null) {
            throw new JSONException("date cannot be null");
        }
        try {
            return dateFormat.get().parse(text);
        } catch (ParseException e) {
            throw new JSONException(e.getMessage());
        }
    }
}

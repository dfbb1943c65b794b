package kg.mobileapps.baraktar.helpers;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTimeHelper {

    /**
     * Parses ISO 8601 times as the backend sends them, e.g. "2014-05-20T19:00:00+06:00" or
     * "2014-05-20T13:00:00Z".
     */
    public static Calendar toCalendar(String iso8601) throws ParseException {
        // SimpleDateFormat's "Z" reads "+0600", so "Z" and "+06:00" are rewritten to that form.
        String s = iso8601.endsWith("Z")
                ? iso8601.substring(0, iso8601.length() - 1) + "+0000"
                : iso8601.replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2");
        // A new formatter per call, since SimpleDateFormat instances are not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        // Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
        // over.
        format.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        Date date = format.parse(s, position);
        // This parse overload returns null rather than throwing; the index check also rejects
        // trailing text.
        if (date == null || position.getIndex() != s.length()) {
            throw new ParseException("Unparseable date: \"" + iso8601 + "\"", position.getErrorIndex());
        }
        // The instant is kept; the calendar itself uses the device's default time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }
}

/*
 * Converts between the backend's date-time text and Date values, reformats that text for German
 * display, and tests instants against ranges. Each method builds its own SimpleDateFormat, which
 * uses the default locale and time zone. Parse failures are printed rather than thrown.
 */
package com.brinovo.android.backspin.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    public static final String BACKSPIN_DATE = "yyyy-MM-dd'T'HH:mm:ss";
    public static final String BACKSPIN_DAY_TIME = "HH:mm:ss";
    public static final String HUMAN_READABLE_DATE_DE = "dd.MM.yyyy";

    public static String toBackspinFormat(final Date date) {
        // A null date is formatted as the epoch instant in the default time zone instead of
        // failing.
        return new SimpleDateFormat(BACKSPIN_DATE).format(date == null ? new Date(0) : date);
    }

    public static String getDateByBackspinDateTime(final String backspinDateTime) {

        final SimpleDateFormat fromDateFormat = new SimpleDateFormat(BACKSPIN_DATE);
        final SimpleDateFormat toDateFormat = new SimpleDateFormat(HUMAN_READABLE_DATE_DE);

        try {
            final Date date = fromDateFormat.parse(backspinDateTime);

            return toDateFormat.format(date);
        } catch (final ParseException e) {
            e.printStackTrace();
        }

        // Unparsable input comes back unchanged, so callers may get the raw text instead of
        // dd.MM.yyyy.
        return backspinDateTime;
    }

    public static boolean areEqual(final String firstBackspinRawDate, final String secondBackspinRawDate) {

        final Date firstDate = firstBackspinRawDate == null ? null : DateUtil.getDate(firstBackspinRawDate);
        final Date secondDate = secondBackspinRawDate == null ? null : DateUtil.getDate(secondBackspinRawDate);

        // A null or unparsable value on either side counts as not equal; otherwise the two parsed
        // instants must match to the second.
        return firstBackspinRawDate != null && secondBackspinRawDate != null && firstDate != null && secondDate != null && firstDate.compareTo(secondDate) == 0;
    }

    public static Date getDate(final String backspinRawDate) {

        final SimpleDateFormat format = new SimpleDateFormat(BACKSPIN_DATE);

        try {
            return format.parse(backspinRawDate);
        } catch (final ParseException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Only a time of day is parsed, so the date fields take SimpleDateFormat's defaults on the
     * epoch day; compare results only with other getDayTime values.
     */
    public static Date getDayTime(final String backspinRawDayTime) {
        final SimpleDateFormat format = new SimpleDateFormat(BACKSPIN_DAY_TIME);

        try {
            return format.parse(backspinRawDayTime);
        } catch (final ParseException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static boolean isDateInBetween(final Date currentDate, final Date dayStartTime, final Date dayEndTime) {
        return isDateInBetween(currentDate.getTime(), dayStartTime, dayEndTime);
    }

    public static boolean isDateInBetween(final long timeInMillis, final Date startTimeDate, final Date endTimeDate) {

        // Both bounds are exclusive, and a null bound is treated as open: with a start of 1000 and
        // an end of 2000 ms, 1000 gives false and 1500 gives true.
        final boolean isGreater = !(startTimeDate != null && timeInMillis <= startTimeDate.getTime());
        final boolean isSmaller = !(endTimeDate != null && timeInMillis >= endTimeDate.getTime());

        return isGreater && isSmaller;
    }

    public static long getTimeSpanBetweenTimestampAndNow(final long timestampInMillis) {
        return getTimeSpanBetweenTimestamps(timestampInMillis, System.currentTimeMillis());
    }

    public static long getTimeSpanBetweenTimestamps(final long firstTimestampInMillis, final long secondTimestampInMillis) {
        return Math.abs(firstTimestampInMillis - secondTimestampInMillis);
    }
}

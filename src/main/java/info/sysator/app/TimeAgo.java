package info.sysator.app;

import android.content.Context;

/**
 * Turns a time in milliseconds into text relative to now, such as "3 days ago" or, for a time
 * still to come, "in 2 days".
 */
public class TimeAgo {

    private static final long SECOND = 1000;
    private static final long MINUTE = 60 * SECOND;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;
    private static final long MONTH = 30 * DAY;
    private static final long YEAR = 365 * DAY;

    private static final long[] UNITS = {YEAR, MONTH, DAY, HOUR, MINUTE};
    private static final String[] UNIT_NAMES = {"year", "month", "day", "hour", "minute"};

    /**
     * The context is not needed for the text; callers pass the application context.
     */
    public TimeAgo(Context context) {
    }

    public String timeAgo(long millis) {
        long diff = System.currentTimeMillis() - millis;
        long span = Math.abs(diff);
        for (int i = 0; i < UNITS.length; i++) {
            long count = span / UNITS[i];
            if (count > 0) {
                String text = count + " " + UNIT_NAMES[i] + (count == 1 ? "" : "s");
                return diff >= 0 ? text + " ago" : "in " + text;
            }
        }
        return "just now";
    }
}

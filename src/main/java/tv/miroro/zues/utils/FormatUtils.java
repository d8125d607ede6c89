/*
 * Stateless text formatting for counts, prices and times; formatPrice and the Number overload
 * route through formatNumber(String), so all share its rules.
 */
package tv.miroro.zues.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Number, price and time texts.
 */
public final class FormatUtils {

    private FormatUtils() {
    }

    /**
     * Below 10000 the number is shown as it is; from 10000 on in units of ten thousand with one
     * decimal: 12345 gives "1.2万", 20000 gives "2万". Text that is not a number is returned as is.
     */
    public static String formatNumber(String number) {
        if (Utils.isEmpty(number)) {
            return "0";
        }
        long value;
        try {
            value = Long.parseLong(number.trim());
        } catch (NumberFormatException e) {
            return number;
        }
        if (Math.abs(value) < 10000) {
            return String.valueOf(value);
        }
        // tenths counts thousands, and integer division truncates: 12999 gives 12, shown as
        // "1.2万", not rounded to 1.3. For negatives, -15000 gives -15 and the Math.abs below keeps
        // the output "-1.5万".
        long tenths = value / 1000;
        if (tenths % 10 == 0) {
            return tenths / 10 + "万";
        }
        return tenths / 10 + "." + Math.abs(tenths % 10) + "万";
    }

    public static String formatNumber(Number number) {
        return formatNumber(number == null ? null : String.valueOf(number.longValue()));
    }

    /**
     * Epoch milliseconds as "yyyy-MM-dd HH:mm".
     */
    public static String formatTime(long time) {
        // A new formatter is built on every call because SimpleDateFormat is not thread-safe; the
        // device's default time zone applies.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
    }

    public static String formatPrice(String price) {
        return formatNumber(price);
    }
}

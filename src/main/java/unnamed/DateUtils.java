/*
 * Converts between Date values and text in a fixed "yyyy-MM-dd HH:mm:ss" form, and measures time
 * relative to a base instant parsed once in a static block. One shared SimpleDateFormat serves all
 * parsing and formatting, and that class is not thread-safe, so the methods that touch it are
 * synchronized on the class. A new method using FORMATTER needs the same treatment. Parse failures
 * are printed and become null, and reformatDate then falls back to returning its input unchanged.
 */
package unnamed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
    /**
     * 时间格式化
     * yyyy-MM-dd HH:mm:ss
     */
    private static SimpleDateFormat FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * 日期格式化
     * yyyy-MM-dd
     */
    public static String DATE_PATTERN = "yyyy-MM-dd";
    /**
     * 日期格式化
     * yyyy年MM月dd日
     */
    public static String CHINESE_DATE_PATTERN = "yyyy年MM月dd日";
    /**
     * 日始格式化
     * yy-MM-dd
     */
    public static String SHORT_DATE_PATTERN = "yy-MM-dd";
    /**
     * 日始格式化
     * yyyyMMdd
     */
    public static String COMPACT_DATE_PATTERN = "yyyyMMdd";
    
    public static String MILLIS_PATTERN = "yyyy-MM-dd HH:mm:ss,SSS";
    
    /**
     * 时间基准值 2012-11-01 00:00:00
     */
    private static long EPOCH_BASE_MILLIS = 0L;

    static {
        try {
            // Parsed in the device's default time zone, so the base instant, and the values from
            // the two methods below, shift with that zone.
            EPOCH_BASE_MILLIS = FORMATTER.parse("2012-11-01 00:00:00").getTime();
        } catch (ParseException ex) {
            // impossible to run here
            ex.printStackTrace();
        }
    }

    /**
     * Returns milliseconds from the base instant to now. toAbsoluteTime reverses it, so
     * toAbsoluteTime(getElapsedSinceBase()) gives current epoch millis.
     */
    public static long getElapsedSinceBase() {
        return System.currentTimeMillis() - EPOCH_BASE_MILLIS;
    }

    public static long toAbsoluteTime(long relativeTime) {
        return EPOCH_BASE_MILLIS + relativeTime;
    }

    public static synchronized Date parseDate(String date) {
        Date result = null;
        try {
            // Yields null when the text does not begin with the full pattern.
            // DateFormat.parse(String) ignores trailing text, so "2012-04-05 16:26:59.5" still
            // parses.
            result = FORMATTER.parse(date);
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public static synchronized String formatDate(Date date) {
        return FORMATTER.format(date);
    }

    /**
     * 返回今天的日期范围
     */
    public static synchronized String[] getTodayRange() {
        String[] tmp = new String[2];
        Calendar cal = Calendar.getInstance();
        // Milliseconds are left as they were, which does no harm because the pattern has no
        // millisecond field.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);

        // 返回0点
        tmp[0] = FORMATTER.format(cal.getTime());

        // 返回明天0点
        cal.add(Calendar.DAY_OF_YEAR, 1);
        tmp[1] = FORMATTER.format(cal.getTime());
        return tmp;
    }

    /**
     * 
     * 根据传入的pattern格式，重新格式化日期字符串
     *
     */
    public static String reformatDate(String pattern, String datestr) {
        try {
            SimpleDateFormat formater = new SimpleDateFormat(pattern);
            // If parseDate returns null, format throws, the catch swallows it and the original
            // string comes back. For example, pattern "yy-MM-dd" with "2012-04-05 16:26:59" gives
            // "12-04-05".
            datestr = formater.format(parseDate(datestr));
        } catch (Exception ex) {
            // DO Nothing
        }
        return datestr;
    }
    public static String formatDateWithPattern(String pattern, Date dateObj) {
        String datestr = null;
        try {
            SimpleDateFormat formater = new SimpleDateFormat(pattern);
            // An invalid pattern or a null date leaves datestr null, so callers must handle a null
            // result.
            datestr = formater.format(dateObj);
        } catch (Exception ex) {
            // DO Nothing
        }
        return datestr;
    }

    /**
     * 返回昨天23:59:59的时间
     */
    @SuppressWarnings("static-access")
    public static Date getYesterdayEnd() {
        Calendar cal = Calendar.getInstance();
        // The day is stepped back before the clock fields are set, so the result lands on the
        // previous calendar date.
        cal.add(cal.DAY_OF_YEAR, -1);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);

        return cal.getTime();
    }

    /**
     * 获取当前时间
     * 
     */
    public static synchronized String getCurrentTime() {
        return FORMATTER.format(new Date());
    }

    public static void main(String[] args) {
        Calendar cal = Calendar.getInstance();
        try {
            // parse ignores the trailing ".000", so this input matches the seconds-only pattern.
            cal.setTime(FORMATTER.parse("2010-01-01 00:00:00.000"));
            System.out.println(cal.getTimeInMillis());
            System.out.println(formatDate(cal.getTime()));
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        System.out.println(reformatDate("yy-MM-dd", "2012-04-05 16:26:59"));
    }

}

/*
 * Formats and parses dates with a fresh SimpleDateFormat per call, so no formatter is shared
 * between threads.
 */
package direction.framework.android.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期与字符串的转换
 */
public class DateUtil {
    public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static String dateToStr(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * 按yyyy-MM-dd HH:mm:ss解析，格式不符时返回null
     */
    public static Date strToDate(String str) {
        try {
            // A string in another layout returns null rather than throwing.
            return new SimpleDateFormat(DEFAULT_PATTERN).parse(str);
        } catch (ParseException e) {
            return null;
        }
    }
}

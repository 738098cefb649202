package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Static text helpers shared by the screens and requests.
 */
public final class TextUtil {

    private static final String HEX = "0123456789ABCDEF";

    /**
     * Soundex digit of each letter A to Z; 0 marks letters that get no digit.
     */
    private static final String SOUNDEX_CODES = "01230120022455012623010202";

    private TextUtil() {
    }

    /**
     * True for null and for text that is only whitespace.
     */
    public static final boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }

    public static final String defaultIfBlank(String text, String defaultText) {
        return isBlank(text) ? defaultText : text;
    }

    /**
     * Returns the text as is when it fits into width pixels, else its longest start that fits
     * together with the suffix, followed by the suffix. Null stays null.
     */
    public static final String truncateToWidth(Font font, String text, int width, String suffix) {
        if (text == null || font.stringWidth(text) <= width) {
            return text;
        }
        int room = width - font.stringWidth(suffix);
        int length = text.length();
        while (length > 0 && font.substringWidth(text, 0, length) > room) {
            length--;
        }
        return text.substring(0, length) + suffix;
    }

    /**
     * Form encoding of the UTF-8 bytes: letters, digits and "-_.*" stay, a space becomes "+",
     * every other byte "%XX". Null gives an empty string.
     */
    public static final String urlEncode(String text) {
        if (text == null) {
            return "";
        }
        byte[] bytes;
        try {
            bytes = text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            bytes = text.getBytes();
        }
        StringBuffer result = new StringBuffer(bytes.length + 16);
        for (int i = 0; i < bytes.length; i++) {
            int c = bytes[i] & 0xFF;
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '-' || c == '_' || c == '.' || c == '*') {
                result.append((char) c);
            } else if (c == ' ') {
                result.append('+');
            } else {
                result.append('%').append(HEX.charAt(c >> 4)).append(HEX.charAt(c & 0x0F));
            }
        }
        return result.toString();
    }

    /**
     * American Soundex of the letters A to Z in the text (others are skipped), e.g. "Robert" gives
     * "R163". Text without such letters gives an empty string.
     */
    public static final String soundex(String text) {
        StringBuffer result = new StringBuffer(4);
        char last = '0';
        for (int i = 0; i < text.length() && result.length() < 4; i++) {
            char c = Character.toUpperCase(text.charAt(i));
            if (c < 'A' || c > 'Z') {
                continue;
            }
            char code = SOUNDEX_CODES.charAt(c - 'A');
            if (result.length() == 0) {
                result.append(c);
            } else if (code != '0' && code != last) {
                result.append(code);
            }
            // H and W do not separate two letters of the same digit; vowels do.
            if (c != 'H' && c != 'W') {
                last = code;
            }
        }
        if (result.length() == 0) {
            return "";
        }
        while (result.length() < 4) {
            result.append('0');
        }
        return result.toString();
    }

    /**
     * "yyyy-MM-dd HH:mm" in the phone's time zone; time in ms since 1970.
     */
    public static final String formatDateTime(long time) {
        Calendar calendar = toCalendar(time);
        StringBuffer text = new StringBuffer();
        appendDate(text, calendar);
        text.append(' ');
        appendTime(text, calendar);
        return text.toString();
    }

    /**
     * "yyyy-MM-dd HH:mm:ss".
     */
    public static final String formatDateTimeWithSeconds(long time) {
        Calendar calendar = toCalendar(time);
        StringBuffer text = new StringBuffer();
        appendDate(text, calendar);
        text.append(' ');
        appendTime(text, calendar);
        text.append(':');
        appendTwoDigits(text, calendar.get(Calendar.SECOND));
        return text.toString();
    }

    /**
     * "MM-dd HH:mm".
     */
    public static final String formatMonthDayTime(long time) {
        Calendar calendar = toCalendar(time);
        StringBuffer text = new StringBuffer();
        appendTwoDigits(text, calendar.get(Calendar.MONTH) + 1);
        text.append('-');
        appendTwoDigits(text, calendar.get(Calendar.DAY_OF_MONTH));
        text.append(' ');
        appendTime(text, calendar);
        return text.toString();
    }

    /**
     * "yyyy-MM-dd".
     */
    public static final String formatDate(long time) {
        StringBuffer text = new StringBuffer();
        appendDate(text, toCalendar(time));
        return text.toString();
    }

    /**
     * The pieces between the separators, empty ones included: "320x240" and 'x' give "320",
     * "240". Null text gives an empty Vector.
     */
    public static final Vector split(String text, char separator) {
        Vector parts = new Vector();
        if (text == null) {
            return parts;
        }
        int start = 0;
        int end;
        while ((end = text.indexOf(separator, start)) != -1) {
            parts.addElement(text.substring(start, end));
            start = end + 1;
        }
        parts.addElement(text.substring(start));
        return parts;
    }

    /**
     * Replaces every occurrence of from, left to right.
     */
    public static final String replace(String text, String from, String to) {
        int found = text.indexOf(from);
        if (found == -1) {
            return text;
        }
        StringBuffer result = new StringBuffer(text.length());
        int start = 0;
        while (found != -1) {
            result.append(text.substring(start, found)).append(to);
            start = found + from.length();
            found = text.indexOf(from, start);
        }
        result.append(text.substring(start));
        return result.toString();
    }

    private static Calendar toCalendar(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(time));
        return calendar;
    }

    private static void appendDate(StringBuffer text, Calendar calendar) {
        text.append(calendar.get(Calendar.YEAR)).append('-');
        appendTwoDigits(text, calendar.get(Calendar.MONTH) + 1);
        text.append('-');
        appendTwoDigits(text, calendar.get(Calendar.DAY_OF_MONTH));
    }

    private static void appendTime(StringBuffer text, Calendar calendar) {
        appendTwoDigits(text, calendar.get(Calendar.HOUR_OF_DAY));
        text.append(':');
        appendTwoDigits(text, calendar.get(Calendar.MINUTE));
    }

    private static void appendTwoDigits(StringBuffer text, int value) {
        if (value < 10) {
            text.append('0');
        }
        text.append(value);
    }
}

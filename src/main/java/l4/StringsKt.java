package l4;

/** Kotlin's string helpers; in each $default method mask bit 2 gives the third parameter its default. */
public final class StringsKt {
    private StringsKt() {
    }

    /** The text after the last delimiter, or missingDelimiterValue when there is none. */
    public static String substringAfterLast(String text, char delimiter, String missingDelimiterValue) {
        int index = text.lastIndexOf(delimiter);
        return index == -1 ? missingDelimiterValue : text.substring(index + 1);
    }

    /** Without a given missingDelimiterValue, a missing delimiter gives the whole string. */
    public static String substringAfterLast$default(String text, char delimiter, String missingDelimiterValue, int mask, Object marker) {
        return substringAfterLast(text, delimiter, (mask & 2) != 0 ? text : missingDelimiterValue);
    }

    /** Without a given missingDelimiterValue, a missing delimiter gives the whole string. */
    public static String substringBeforeLast$default(String text, char delimiter, String missingDelimiterValue, int mask, Object marker) {
        int index = text.lastIndexOf(delimiter);
        if (index == -1) {
            return (mask & 2) != 0 ? text : missingDelimiterValue;
        }
        return text.substring(0, index);
    }

    public static boolean contains$default(CharSequence text, char c, boolean ignoreCase, int mask, Object marker) {
        return contains$default(text, String.valueOf(c), ignoreCase, mask, marker);
    }

    /** ignoreCase is false by default. */
    public static boolean contains$default(CharSequence text, CharSequence other, boolean ignoreCase, int mask, Object marker) {
        boolean ignore = (mask & 2) == 0 && ignoreCase;
        String haystack = text.toString();
        String needle = other.toString();
        for (int start = 0; start + needle.length() <= haystack.length(); start++) {
            if (haystack.regionMatches(ignore, start, needle, 0, needle.length())) {
                return true;
            }
        }
        return false;
    }
}

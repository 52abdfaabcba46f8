package l4;

/** Kotlin's String.toIntOrNull. */
public final class NumberParser {
    private NumberParser() {
    }

    /** The decimal value of the text, or null when it is no number or does not fit an int. */
    public static Integer toIntOrNull(String text) {
        try {
            return Integer.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}

package i4;

/** Kotlin's Int.coerceIn. */
public final class RangeUtils {
    private RangeUtils() {
    }

    public static int coerceIn(int value, int minimumValue, int maximumValue) {
        return Math.max(minimumValue, Math.min(value, maximumValue));
    }
}

package c4;

/** Marks Kotlin's synthetic constructors; never instantiated. */
public final class DefaultConstructorMarker {
    private DefaultConstructorMarker() {
    }
}

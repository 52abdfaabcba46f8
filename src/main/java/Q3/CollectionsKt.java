package Q3;

import java.util.Collections;
import java.util.List;

/** Kotlin's listOf(element). */
public final class CollectionsKt {
    private CollectionsKt() {
    }

    public static <T> List<T> listOf(T element) {
        return Collections.singletonList(element);
    }
}

package Z3;

import java.io.Closeable;
import java.io.IOException;

/** Kotlin's use { } closing step. */
public final class CloseableKt {
    private CloseableKt() {
    }

    /** Closes the resource; a failure while closing is added to an earlier failure, if any. */
    public static void closeFinally(Closeable closeable, Throwable cause) throws IOException {
        if (closeable == null) {
            return;
        }
        if (cause == null) {
            closeable.close();
            return;
        }
        try {
            closeable.close();
        } catch (Throwable closeException) {
            cause.addSuppressed(closeException);
        }
    }
}

package Z3;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Kotlin's InputStream.copyTo. */
public final class ByteStreamsKt {
    private ByteStreamsKt() {
    }

    /** Mask bit 2 gives bufferSize its default of 8 KiB. Answers the number of bytes copied. */
    public static long copyTo$default(InputStream in, OutputStream out, int bufferSize, int mask, Object marker) throws IOException {
        byte[] buffer = new byte[(mask & 2) != 0 ? 8 * 1024 : bufferSize];
        long copied = 0;
        int read;
        while ((read = in.read(buffer)) >= 0) {
            out.write(buffer, 0, read);
            copied += read;
        }
        return copied;
    }
}

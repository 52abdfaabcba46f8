package Z3;

import java.io.File;

/** Kotlin's File(parent, child) constructor call. */
public final class FileUtils {
    private FileUtils() {
    }

    public static File newFile(File parent, String child) {
        return new File(parent, child);
    }
}

package com.bririvan.eshop.core.tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** File reading (Blankj AndroidUtilCode form). */
public final class FileIOUtils {

    /** The file's bytes, or null if it cannot be read. */
    public static byte[] readFile2BytesByStream(File file) {
        try (InputStream is = new FileInputStream(file)) {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // Reads in 8 KB chunks until read returns -1 at the end of the file.
            for (int n; (n = is.read(buf)) != -1; ) os.write(buf, 0, n);
            return os.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }
}

package com.melsatix.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class FileNames {
    /**
     * A safe file name for a patch name: every character that is not a letter, digit, space, '-',
     * '_' or '.' becomes '_'. The same name always gives the same file name.
     */
    public static String toFileName(String name) {
        return name.replaceAll("[^\\p{L}\\p{N} ._-]", "_");
    }

    /** Reads at most max bytes of the stream. */
    public static byte[] readLimited(InputStream in, int max) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while (out.size() < max && (read = in.read(buffer, 0, Math.min(buffer.length, max - out.size()))) != -1)
            out.write(buffer, 0, read);
        return out.toByteArray();
    }
}

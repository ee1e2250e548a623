package com.code19.library;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

/**
 * Stand-in for the code19 utility library's FileUtils: file copies. Neither method throws a
 * checked exception; a failed copy is reported as an unchecked IllegalStateException.
 */
public class FileUtils {

    /** Copies the file through file channels, replacing the target. */
    public static void copyFileFast(File from, File to) {
        try (FileChannel in = new FileInputStream(from).getChannel();
             FileChannel out = new FileOutputStream(to).getChannel()) {
            long size = in.size();
            long done = 0;
            while (done < size) {
                done += in.transferTo(done, size - done, out);
            }
        } catch (IOException e) {
            throw new IllegalStateException("copy " + from + " to " + to + " failed", e);
        }
    }

    /** Copies the stream to its end into the other stream, then closes both. */
    public static void copyFile(InputStream in, OutputStream out) {
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
        } catch (IOException e) {
            throw new IllegalStateException("stream copy failed", e);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
            try {
                out.close();
            } catch (IOException ignored) {
            }
        }
    }
}

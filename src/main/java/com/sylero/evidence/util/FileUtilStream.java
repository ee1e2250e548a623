package com.sylero.evidence.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File copies that report a failure in the log instead of throwing.
 */
public class FileUtilStream {

    /**
     * Copies oldPath to newPath, making newPath's folder and replacing an existing file. Nothing
     * happens when oldPath is not a file.
     */
    public static void copyFile(String oldPath, String newPath) {
        File oldFile = new File(oldPath);
        if (!oldFile.isFile()) {
            return;
        }
        File newFile = new File(newPath);
        File parent = newFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(oldFile);
            out = new FileOutputStream(newFile);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}

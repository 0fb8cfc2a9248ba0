/*
 * Helpers for clearing a folder's entries and packing one file into a zip archive.
 */
package com.talriza.watchbase.service.sportservice.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 压缩与删除
 */
public class CompressUtil {

    /**
     * Deletes every file in the folder; false when one could not be deleted.
     */
    public static boolean deleteAll(String dirPath) {
        // listFiles returns null for a missing path or a non-folder, which leaves the result true.
        // A non-empty subfolder fails to delete and makes the result false.
        File[] files = new File(dirPath).listFiles();
        boolean deleted = true;
        if (files != null) {
            // &= keeps going after a failure, so every entry is still tried.
            for (File file : files) deleted &= file.delete();
        }
        return deleted;
    }

    /** Zips one file into the given zip file. */
    public static void zip(File source, File zipFile) throws IOException {
        zipFile.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
             FileInputStream in = new FileInputStream(source)) {
            // The entry takes only the file's name, with no folder path, so unzipping yields a
            // single flat file.
            out.putNextEntry(new ZipEntry(source.getName()));
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            out.closeEntry();
        }
    }
}

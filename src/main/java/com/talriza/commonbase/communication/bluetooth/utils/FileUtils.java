/*
 * Reads a whole file into a byte array, and writes a byte array to a file after creating its
 * directory.
 */
package com.talriza.commonbase.communication.bluetooth.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/**
 * 文件读写
 */
public class FileUtils {

    public static byte[] toByteArray3(String path) throws IOException {
        // Loads the entire file into memory; a missing file throws IOException.
        return Files.readAllBytes(new File(path).toPath());
    }

    public static void createFile(byte[] data, String dirPath, String fileName) {
        File dir = new File(dirPath);
        dir.mkdirs();
        // Replaces any existing file. A failure is printed, not thrown, so the caller cannot tell
        // it happened.
        try (FileOutputStream out = new FileOutputStream(new File(dir, fileName))) {
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

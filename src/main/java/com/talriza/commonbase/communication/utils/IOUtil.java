/*
 * Small IO helpers. One closes a stream and prints any IOException instead of throwing it. The
 * other creates a directory, with its parents, when it does not exist yet.
 */
package com.talriza.commonbase.communication.utils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

/**
 * IO操作工具类
 */
public class IOUtil {

    /**
     * 关闭流
     */
    public static void close(Closeable stream) {
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void mkdirs(File file) {
        if (!file.exists()) {
            file.mkdirs();
        }
    }
}

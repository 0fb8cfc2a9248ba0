/*
 * Static helpers that keep small cache files in a directory on external storage: one creates a
 * file if missing, two write and read a whole file as text, and two write and read one
 * Java-serialized object. Every write replaces the whole file, and every helper catches I/O
 * errors, logging them and returning an empty string or null instead of throwing. The writers skip
 * a file that does not exist, so creatFile must run before them.
 */
package com.talriza.watchbase.weather;

import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 天气数据txt文件读写
 */
public class WtFileUtil {
    /**
     * 传入父目录和目标文件名创建路径
     * @param parent
     * @param fileName
     */
    public static File creatFile(String parent, String fileName) {

        //创建目录
        File filepath = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + parent + File.separator);
        // mkdir creates only the last directory level, not missing parents.
        if (!filepath.exists()) {
            filepath.mkdir();
        }
        //创建文件
        File temp = new File(filepath, fileName + ".txt");
        // If createNewFile fails the error is only logged and the File is still returned, so later
        // exists() checks in the writers decide whether anything is written.
        if (!temp.exists()) {
            try {
                temp.createNewFile();
            } catch (IOException e) {
                Log.d("WtFileUtil","创建txt出错"+fileName+",信息:"+e.getMessage());
                e.printStackTrace();
            }
        }

        return temp;
    }
    public static void writeString(File file,String msg){
        if(!file.exists()){
            Log.d("WtFileUtil","写str时,txt不存在");
            return;
        }
        FileOutputStream fos = null;
        try {
            // append false truncates, so each call replaces the old text instead of adding to it.
            fos = new FileOutputStream(file, false);
            fos.write(msg.getBytes("utf-8"));
        } catch (IOException e) {
            Log.d("WtFileUtil","写文件时异常");
            e.printStackTrace();
        }finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    Log.d("WtFileUtil","写文件关流异常");
                    e.printStackTrace();
                }
            }
        }
    }
    public static String readString(File file){
        if(!file.exists()){
            return new String(new byte[0]);
        }
        // data stays empty if reading fails, so a read error, like a missing file, yields an empty
        // string.
        byte[] data = new byte[0];
        FileInputStream fis = null;
        ByteArrayOutputStream baos = null;
        try {
            fis = new FileInputStream(file);

            byte[] buffer = new byte[1024];
            int len;
            baos = new ByteArrayOutputStream();
            // Reads 1024-byte chunks until read returns -1, e.g. a 2500-byte file arrives as 1024,
            // 1024 and 452 bytes.
            while ((len = fis.read(buffer)) != -1)
                baos.write(buffer, 0, len);

            data = baos.toByteArray();//就是里面的字节流了
        } catch (EOFException e) {
            e.printStackTrace();
            Log.d("WtFileUtil","读字符串异常"+e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("WtFileUtil","读字符串异常"+e.getMessage());
        }finally {
            try {
                if(fis!=null) {
                    fis.close();
                }
                if(baos!=null){
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Decodes with the platform default charset, which on Android is UTF-8, matching the
        // encoding in writeString.
        return new String(data);
    }

    public static void writeObject(File file,Object map){
        if(!file.exists()){
            Log.d("WtFileUtil","写对象时,txt不存在");
            return;
        }
        FileOutputStream out = null;
        ObjectOutputStream objwrite = null;
        try {
            // Opening without append also truncates, so the file holds exactly one serialized
            // object.
            out = new FileOutputStream(file);
            objwrite = new ObjectOutputStream(out);
            objwrite.writeObject(map);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {

            try{
                // 先刷出对象流的缓冲，再关闭底层文件流
                if(objwrite != null){
                    objwrite.flush();
                    objwrite.close();
                }

                if(out != null){
                    out.close();
                }
            }catch(IOException e){
                e.printStackTrace();
            }
        }
    }

    public static Object readObject(File file) {
        if(!file.exists()){
            return null;
        }
        Object map = null;
        FileInputStream in = null;
        ObjectInputStream objread = null;
        try {
            in = new FileInputStream(file);
            objread = new ObjectInputStream(in);

            // Callers cast the result to WeatherBean, so the file must hold an object written by
            // writeObject with that type.
            map =  objread.readObject();
        } catch (Exception e) {
            // Any exception, including an empty file, a truncated stream or an unknown class,
            // leaves map null, and the return in finally hands back that null.
            e.printStackTrace();
            Log.d("WtFileUtil","读Object异常"+e.getMessage());
        } finally {
            try{
                if(in != null){
                    in.close();
                }

                if(objread != null){
                    objread.close();
                }
            }catch(IOException e){
                e.printStackTrace();
            }
            return map;
        }
    }

}

/*
 * Holds update metadata in public static fields: download URL, version string, change log text,
 * size and MD5 checksum. Each field has a static getter. The fields are not final, so each getter
 * returns whatever was last assigned.
 */
package lanralio;

public class sysUpdate {
    public static String Url="http://abc.com";
    public static String version="201703301712";
    public static String updateLog="update log";
    public static int size=0;
    public static String md5="ABCD12345";
    public static String getUrl(){
        return Url;
    }
    public static String getVersion(){
        return version;
    }
    public static String getUpdateLog(){
        return updateLog;
    }
    public static int getSize(){
        return size;
    }
    public static String getMD5(){
        return md5;
    }
}

/*
 * Periodically samples a sensor hub's raw data through a file and logs the values of lines
 * starting "[4]:" or "[5]:". The constructor registers a receiver for the SENSORHUB_CLOCK
 * broadcast and then arms a repeating alarm that sends it, so each tick runs GetSensorHubData.
 * That method truncates slog.dat, passes lanralio_msg.writesh a shell command that cats the
 * raw_data node into it, then reads the file back. JxMsgToStr splits it into lines and matches
 * each against the mJxCmpMsg prefixes. A matched line's three integers go into that entry's
 * m_data, and its dofun appends them to slog.log.
 */
package com.talriza.watchbase.sensor;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lanralio.lanralio_msg;

public class SfSensorHub {

    /**
     * Read by read_file; it must match the path that GetSensorHubData truncates and redirects
     * into, which is written out separately there.
     */
    public String filename = "/sdcard/slog.dat";
    public Context m_context;
    public lanralio_msg m_api_msg;

    /*闹钟时间*/
    private int mItime = 0;

    /**
     * The receiver is registered before the alarm is armed, so the first broadcast is already
     * handled; i_time is the repeat interval in milliseconds.
     */
    public SfSensorHub(Context i_context, lanralio_msg i_apimsg, int i_time) {
        m_context = i_context;
        m_api_msg = i_apimsg;
        mItime = i_time;
        AddGb();
        setarlm();
        writefile("/sdcard/slog.log", "\n####  start SfSensorHub ####\n\n");
    }

    /*设置闹钟*/
    public void setarlm() {
        Intent intent = new Intent("SENSORHUB_CLOCK");
        // unbindService rebuilds the same action and request code 0, so PendingIntent matching
        // finds this one to cancel.
        PendingIntent pi = PendingIntent.getBroadcast(m_context, 0, intent, 0);
        AlarmManager am = (AlarmManager) m_context
                .getSystemService(Context.ALARM_SERVICE);
        // The first trigger is the current time, so a sample can arrive almost at once; later ones
        // follow every mItime ms.
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), mItime, pi);
    }


    private BroadcastReceiver mReceiver = null;

    /**
     * The instance is kept in mReceiver because unbindService must pass the same object to
     * unregisterReceiver.
     */
    public void AddGb() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("SENSORHUB_CLOCK");

        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context arg0, Intent arg1) {
                GetSensorHubData();
            }
        };
        m_context.registerReceiver(mReceiver, intentFilter);
    }

    /**
     * Unregistering stops the handling and cancelling stops the wakeups. A second call makes
     * unregisterReceiver throw IllegalArgumentException.
     */
    public void unbindService() {
        m_context.unregisterReceiver(mReceiver);
        ((AlarmManager) m_context.getSystemService(Context.ALARM_SERVICE))
                .cancel(PendingIntent.getBroadcast(m_context, 0, new Intent("SENSORHUB_CLOCK"), 0));
    }


    public void GetSensorHubData() {
        // Null content truncates slog.dat first, so if nothing is written, parsing sees no lines
        // rather than the previous sample.
        writefile("/sdcard/slog.dat", null);
        String m_key_pth = " cat /sys/class/cywee_sensorhub/sensor_hub/raw_data  > /sdcard/slog.dat";
        String[] sh_str = {m_key_pth};
        m_api_msg.writesh(m_context, sh_str);
        // Runs as soon as writesh returns, so it only sees what is in the file at that moment.
        JxGetData();
    }


    /*接收SENSORHUB的消息然后判断由哪个消息对应，现有的有*/
    /* [4]:加速度*/
    /* [5]:陀螺仪*/
    public JxCmpMsg[] mJxCmpMsg =
            {
                    /*加速度数据*/
                    new JxCmpMsg("[4]:") {
                        @Override
                        public void dofun() {
                            super.dofun();
                            // JxStrToInBuf fills m_data just before calling dofun, so these are
                            // the values from the current line.
                            ChangeXl(m_data[0], m_data[1], m_data[2]);
                        }
                    },
                    /*陀螺仪数据*/
                    new JxCmpMsg("[5]:") {
                        @Override
                        public void dofun() {
                            super.dofun();
                            ChangeJb(m_data[0], m_data[1], m_data[2]);
                        }
                    }
            };

    /*对设备来的数据进行选择*/
    public void JxGetData() {
        read_file();
    }


 /*   JxCmpMsg 是校验后能识别的*/
    /*那些需要数据的消息*/


    private String GetTimeLog() {
        // A new formatter on each call; the spaces in the pattern pad the timestamp, and hh gives
        // 12-hour hours.
        SimpleDateFormat formatter = new SimpleDateFormat("  yyyy-MM-dd hh:mm:ss  ");
        Date curDate = new Date(System.currentTimeMillis());
        String str = formatter.format(curDate);
        return str;
    }

    public void ChangeXl(int iXl1, int iXl2, int iXl3) {
        String tXl = "iXl1:" + iXl1 + " iXl2:" + iXl2 + " iXl3:" + iXl3;
        // Each reading appends two lines, both prefixed "time:", one with the timestamp and one
        // with the values.
        writefile("/sdcard/slog.log", "time:" + GetTimeLog() + "\n");
        writefile("/sdcard/slog.log", "time:" + tXl + "\n");
        showlog("ChangeXl iXl1:" + iXl1 + " iXl2:" + iXl2 + " iXl3:" + iXl3);
    }

    public void ChangeJb(int iJb1, int iJb2, int iJb3) {
        String tXl = "iJb1:" + iJb1 + " iJb2:" + iJb2 + " iJb3:" + iJb3;
        writefile("/sdcard/slog.log", "time:" + GetTimeLog() + "\n");
        writefile("/sdcard/slog.log", "time:" + tXl + "\n");
        showlog("ChangeJb iJb1:" + iJb1 + " iJb2:" + iJb2 + " iJb3:" + iJb3);
    }


    public void read_file() {
        // get_file_str returns null when the file can't be read, which JxMsgToStr treats as no
        // data.
        String r_gfile = get_file_str(filename);
        JxMsgToStr(r_gfile);
    }

    /*for str*/

    public List<String> m_jx_data = new ArrayList<String>();
    /**
     * Set by each GetJxStrNum call to the characters it consumed; JxStrToInBuf reads it right
     * after to skip past that number.
     */
    private int m_Intnum;

    /*把设备来的数据分行保存下*/
    public void JxMsgToStr(String i_str) {
        m_jx_data.clear();
        /*文件读取失败时没有数据*/
        if (i_str == null) {
            return;
        }
        char[] t_ch_buf = i_str.toCharArray();
        String r_str = "";
        /*把一行行的数据分类分开*/
        for (int i = 0; i < t_ch_buf.length; i++) {
            // Only text followed by '\n' becomes a line, and '\r' stays in it; e.g. "a\nb" yields
            // just ["a"].
            if (t_ch_buf[i] != '\n') {
                r_str = r_str + t_ch_buf[i];
            } else {
                m_jx_data.add(r_str);
                r_str = "";
            }
        }

        for (int i = 0; i < m_jx_data.size(); i++) {
            String tGstr = m_jx_data.get(i);
            showlog("JxStr:" + tGstr);
            jx_test_str(tGstr);
        }
    }

    /**
     * Skips blanks, reads a number and advances by m_Intnum, three times. E.g. " 12 -5 7" skips 1,
     * reads 12 (2 chars), skips 1, reads -5 (2 chars), skips 1 and reads 7, giving {12, -5, 7}.
     * Missing values parse as 0.
     */
    public void JxStrToInBuf(String t_test_str, JxCmpMsg i_data) {
        String t_cmp = "";
        int t_cmpsize = 0;
        int t_kg = 0;
        t_cmp = t_test_str.substring(t_cmpsize, t_test_str.length());
        t_kg = jx_str_is_empty(t_cmp);
        t_cmpsize += t_kg;

        t_cmp = t_test_str.substring(t_cmpsize, t_test_str.length());
        i_data.m_data[0] = GetJxStrNum(t_cmp);
        t_cmpsize += m_Intnum;

        t_cmp = t_test_str.substring(t_cmpsize, t_test_str.length());
        t_kg = jx_str_is_empty(t_cmp);
        t_cmpsize += t_kg;

        t_cmp = t_test_str.substring(t_cmpsize, t_test_str.length());
        i_data.m_data[1] = GetJxStrNum(t_cmp);
        t_cmpsize += m_Intnum;

        t_cmp = t_test_str.substring(t_cmpsize, t_test_str.length());
        t_kg = jx_str_is_empty(t_cmp);
        t_cmpsize += t_kg;

        t_cmp = t_test_str.substring(t_cmpsize, t_test_str.length());
        i_data.m_data[2] = GetJxStrNum(t_cmp);
        i_data.dofun();

    }

    /**
     * Dispatches to the first prefix that matches, in array order. Lines under 4 characters are
     * skipped, the same length as both current prefixes.
     */
    public void jx_test_str(String t_test_str) {
        for (int j = 0; j < mJxCmpMsg.length; j++) {
            int t_cmpsize = mJxCmpMsg[j].m_cmpstr.length();
            if (t_test_str.length() < 4) {
                break;
            }
            String t_cmp = t_test_str.substring(0, t_cmpsize);

            int t_kg = 0;
            if (t_cmp.equals(mJxCmpMsg[j].m_cmpstr)) {
                t_cmp = t_test_str.substring(t_cmpsize, t_test_str.length());
                JxStrToInBuf(t_cmp, mJxCmpMsg[j]);
                break;
            }
        }

    }


    /**
     * Counts leading spaces and tabs; returns 0 for an empty string.
     */
    public int jx_str_is_empty(String i_str) {
        int r_num = 0;

        char[] t_ch_buf = i_str.toCharArray();
        for (int i = 0; i < t_ch_buf.length; i++) {
            char t_ch = t_ch_buf[i];
            if ((t_ch == ' ') || (t_ch == '\t')) {
                r_num++;
                continue;
            } else {
                break;
            }
        }

        return r_num;
    }

    /**
     * Consumes a leading run of digits and '-' characters, and any '-' in it negates the result:
     * "-12x" gives -12 with m_Intnum 3, and "1-2" gives -12. Large values wrap as int arithmetic
     * does.
     */
    public int GetJxStrNum(String i_str) {
        int r_num = 0;
        int tFs = 0;
        char[] t_ch_buf = i_str.toCharArray();
        m_Intnum = 0;
        for (int i = 0; i < t_ch_buf.length; i++) {
            char t_ch = t_ch_buf[i];
            if ((t_ch >= '0') && (t_ch <= '9')) {
                r_num = r_num * 10;
                r_num += (t_ch - '0');
                m_Intnum++;
                continue;
            } else {
                if (t_ch == '-') {
                    tFs = 1;
                    m_Intnum++;
                } else {
                    break;
                }
            }
        }
        if (tFs == 1) {
            r_num = 0 - r_num;
        }
        return r_num;
    }


    /********公共函数*******************/
    public void showlog(String i_str) {
        System.out.println(i_str);
    }

    /**
     * Prints each character's code in hex followed by a comma, e.g. "A\n" prints "41,a,".
     */
    public void showlog_2jz(String i_str) {
        char[] t_ch_buf = i_str.toCharArray();
        String r_str = "";
        for (int i = 0; i < t_ch_buf.length; i++) {
            char t_ch = t_ch_buf[i];
            r_str = r_str + Integer.toHexString(t_ch) + ",";
        }
        showlog(r_str);
    }

    /**
     * Reads in one call sized by available(); returns null if the file is missing or reading
     * fails.
     */
    public static byte[] readfile(String i_filename) {
        String ret_s = "";
        try {
            FileInputStream fis = new FileInputStream(i_filename);
            byte b[] = new byte[fis.available()];
            fis.read(b);
            fis.close();
            return b;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Decodes as UTF-8, which every Java platform supports; returns null for an unreadable file.
     */
    public static String get_file_str(String i_filename) {
        String t_str = null;
        byte[] t_data = readfile(i_filename);
        if (t_data == null) {
            return null;
        }

        try {
            t_str = new String(t_data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return t_str;
    }

    /**
     * Null content opens without append, truncating the file to zero bytes; other content is
     * appended. I/O errors are printed and ignored.
     */
    public static void writefile(String i_filename, String content) {
        try {
            FileOutputStream fos = new FileOutputStream(i_filename, content != null);
            if (content != null) {
                fos.write(content.getBytes("UTF-8"));
            }
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

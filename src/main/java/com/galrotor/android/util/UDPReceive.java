/*
 * Receives UDP datagrams on port 2425 in a blocking loop. Each payload is turned into a UDPMsg and
 * posted to an Android Handler, while stopReceive ends the loop from another thread. toObject
 * deserializes only classes in java.lang or in UDPMsg's own package, plus primitive arrays.
 * getChangeTime formats a millisecond time value.
 */
package com.galrotor.android.util;

import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.text.SimpleDateFormat;

public class UDPReceive {

    public UDPReceive(){

    }
    public static final int PORT_RECEIVE = 2425;

    public static final int PORT_SEND = 2426;
    /**
     * Volatile so that a stopReceive call made on another thread is seen by the looping thread.
     */
    public volatile boolean isRunning = false;


    /**
     * Blocks the calling thread until stopReceive clears the flag; the check happens at most about
     * one second later.
     */
    public void startReceive(Handler handler) {
        isRunning = true;
        while (isRunning) {
            DatagramSocket ds = null;
            try {
                // A new socket is bound and closed on every pass; a bind failure is swallowed and
                // retried at once.
                ds = new DatagramSocket(PORT_RECEIVE);
                // receive gives up each second, so the loop sees stopReceive
                ds.setSoTimeout(1000);
                // A datagram longer than 4096 bytes is truncated to fit this buffer.
                byte[]   data=new byte[1024*4];
                DatagramPacket  dp=new DatagramPacket(data, data.length);
                dp.setData(data);
                ds.receive(dp);

                // Copies only the received length, so the deserializer sees exactly the payload
                // and not stale buffer bytes.
                byte[] packetData = new byte[dp.getLength()];
                System.arraycopy(data, 0, packetData, 0, packetData.length);
                // If toObject returns null, getSendUserIp throws, the catch swallows it, and the
                // handler receives nothing.
                UDPMsg msg= (UDPMsg) toObject(packetData);
                System.out.println("收到消息来自"+msg.getSendUserIp());
                Message message = Message.obtain();
                message.obj =msg;
                handler.sendMessage(message);

            } catch (Exception e) {
            } finally {
                if (ds != null) ds.close();
            }
        }
    }

    public void stopReceive() {
        isRunning = false;
    }

    /**
     * Returns null when the bytes are not a valid serialized stream or name a class that is not
     * permitted.
     */
    public static Object toObject(byte[] bytes) {
        Object obj = null;
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
            ObjectInputStream ois = new ObjectInputStream(bis) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc)
                        throws IOException, ClassNotFoundException {
                    // Checked for every class descriptor in the stream, so a rejected nested field
                    // type fails the whole read.
                    if (!isPermittedClass(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "class not permitted");
                    }
                    return super.resolveClass(desc);
                }

                @Override
                protected Class<?> resolveProxyClass(String[] interfaces)
                        throws IOException, ClassNotFoundException {
                    throw new InvalidClassException("proxy class not permitted");
                }
            };
            obj = ois.readObject();
            ois.close();
            bis.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            System.out.println("解析序列化对象失败");
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        }
        return obj;
    }

    private static boolean isPermittedClass(String name) {
        String n = name;
        // Strips array brackets: "[[I" becomes "I" and passes as a primitive array, while
        // "[Ljava.lang.String;" becomes "java.lang.String" with package java.lang. Subpackages
        // such as java.lang.reflect fail, because the package must match exactly.
        while (n.startsWith("[")) {
            n = n.substring(1);
        }
        if (n.length() == 1) {
            return true;
        }
        if (n.startsWith("L") && n.endsWith(";")) {
            n = n.substring(1, n.length() - 1);
        }
        int dot = n.lastIndexOf('.');
        String pkg = dot < 0 ? "" : n.substring(0, dot);
        String msgName = UDPMsg.class.getName();
        int msgDot = msgName.lastIndexOf('.');
        String msgPkg = msgDot < 0 ? "" : msgName.substring(0, msgDot);
        return pkg.equals("java.lang") || pkg.equals(msgPkg);
    }

    public static String getChangeTime(long timel) {
        // Values under 60000 ms give null; larger ones are formatted as month, day, hour, minute
        // and second in the default time zone.
        if (timel < 60 * 1000) {
            return null;
        }
        SimpleDateFormat sfd = new SimpleDateFormat("MM月dd日 HH点mm分ss秒");

        return sfd.format(timel);
    }

}

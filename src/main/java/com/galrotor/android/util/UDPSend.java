/*
 * Sends a serialized message object to one peer over UDP and can keep broadcasting a presence
 * message to the local subnet. sendMsg stamps the message with the current time, turns it into
 * bytes with Java object serialization through toByteArray, and sends it from local port 2426 to
 * port 2425 of the receiver's address. startBroadcast repeatedly builds a type 0 message addressed
 * to getBroadCastIP and passes it through the same sendMsg path with no handler. Both addresses
 * come from getLocalHostIp, which takes the first non-loopback IPv4 address of the device's
 * interfaces.
 */
package com.galrotor.android.util;

import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Date;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

/*******************************************************************************
使用说明：
sendMsg 的发送结果通过 handler 返回（message.arg1 为 1 表示成功，-1 表示失败）。
startBroadcast 每 10 秒发送一次广播，会阻塞当前线程，需要在子线程中调用。
*******************************************************************************/
public class UDPSend
{
	/**
	 * sendMsg binds this local port for every send and closes it afterwards, so sends must not
	 * overlap in time; a bind that fails is caught and reported as -1 like any other failure.
	 */
	public static final int PORT_SEND=2426;
	/**
	 * Port on the receiving side that every datagram is addressed to, including broadcasts.
	 */
	public static final int PORT_RECEIVE=2425;
	
	public static class SendThread extends Thread
	{
		UDPMsg msg=null;
		Handler handler;
		public boolean successFlag=false;
	}
	
	/***************************************************************************************++
	推荐函数，可以对消息发送状态进行控制
	****************************************************************************************+*/
	public static void sendMsg( UDPMsg msg ,Handler handler )
	{
		// Obtained before the try so that the finally block can deliver a result to the handler on
		// both the success and the failure path.
		Message message=Message.obtain();
		// The pack id is the send time in milliseconds, so two messages built in the same
		// millisecond get the same id.
		msg.setPackId(getTimel());
		DatagramSocket ds = null;
		try 
		{
			// If UDPMsg cannot be serialized, toByteArray returns null and data.length below
			// throws, which the catch turns into a -1 result.
			byte[] data=UDPSend.toByteArray(msg);
			ds = new DatagramSocket(PORT_SEND);
			// A receiver IP string that cannot be resolved throws here and is also reported as -1.
			DatagramPacket dp = new DatagramPacket(data, data.length, InetAddress.getByName(msg.getReceiveUserIp()), PORT_RECEIVE);
			dp.setData(data);
			ds.send(dp);
			message.arg1=1;
		} 
		catch (Exception e) 
		{
			System.out.println("发送失败");
			message.arg1=-1;
		}
		finally
		{
			// Closing in finally frees port 2426 so the next call can bind it again.
			if( ds!=null )
			{
				ds.close();
			}
			if( handler!=null )
			{
				handler.sendMessage(message);
			}
		}
	}
	
	/**
	 * Uses standard Java serialization, so the object graph must be Serializable; on an
	 * IOException the trace is printed and null is returned.
	 */
	public static byte[] toByteArray(Object obj) 
	{  
        byte[] bytes = null;  
        ByteArrayOutputStream bos = new ByteArrayOutputStream();  
        try 
        {  
          ObjectOutputStream oos = new ObjectOutputStream(bos);   
          oos.writeObject(obj);  
          oos.flush();   
          bytes = bos.toByteArray ();  
          oos.close();  
          bos.close();  
        } 
        catch (IOException ex) 
        {  
          ex.printStackTrace();  
        }  
        return bytes;  
    } 
	
	/**
	 * Returns null when body is null; otherwise the sender IP is taken from the first local IPv4
	 * address found at call time.
	 */
	public UDPMsg makeMsg(String sendUser, String receiveUserIp, int msgType , Object body)
	{
		if( body==null )
		{
			System.out.println("要发消息为空");
			return null;
		}
		UDPMsg msg=new UDPMsg(sendUser, UDPSend.getLocalHostIp(), null, receiveUserIp, msgType , body );
		return msg;
	}
	
	public static long getTimel()
	{
		return (new Date()).getTime();
	}
	
	public static String getBroadCastIP()
	{
		String ip=getLocalHostIp().substring(0, getLocalHostIp().lastIndexOf(".") + 1)+"255";
		return ip;
	}
	
    /**
     * Walks all interfaces in enumeration order and returns the first address that is not loopback
     * and is IPv4, so IPv6 addresses are skipped; if nothing matches or enumeration fails, an
     * empty string is returned.
     */
    public static String getLocalHostIp()
    {
        String ipaddress = "";
        try 
        {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) 
            {
                NetworkInterface nif = en.nextElement();
                Enumeration<InetAddress> inet = nif.getInetAddresses();
                while (inet.hasMoreElements()) 
                {
                    InetAddress ip = inet.nextElement();
                    if (!ip.isLoopbackAddress()
                            && InetAddressUtils.isIPv4Address(ip
                            .getHostAddress())) 
                    {
                        return ipaddress = ip.getHostAddress();
                    }
                }

            }
        } 
        catch (SocketException e) 
        {
            System.out.print("获取IP失败");
            e.printStackTrace();
        }
        return ipaddress;
    }
    
    /**
     * Checked only at the top of each loop pass, so clearing it during the sleep still lets one
     * more broadcast go out before startBroadcast returns.
     */
    boolean broadcastFlag;
    public void startBroadcast()
    {
    	broadcastFlag=true;
    	while(broadcastFlag)
    	{
			try
			{
				// The sleep comes first, so the first broadcast leaves 10 seconds after the call;
				// an interrupt is swallowed and only shortens the wait.
				Thread.sleep(10*1000);
			}
			catch( InterruptedException e )
			{
				;
			}
	    	UDPMsg msgBroad=new UDPMsg();
			msgBroad.setSendUserIp(getLocalHostIp());
			msgBroad.setMsgType( 0 );
			msgBroad.setReceiveUserIp(getBroadCastIP());
			msgBroad.setPackId(getTimel());
			sendMsg(msgBroad, null);
	    }
    }
}

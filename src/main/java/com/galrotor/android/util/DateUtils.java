/*
 * Turns the gap between two timestamps into a Chinese "time ago" label, using the largest whole
 * unit that fits.
 */
package com.galrotor.android.util;

import java.sql.Timestamp;

public class DateUtils {

	//返回两个日期之差的美化字符串
	public static String getDateDuring(Timestamp date1,Timestamp date2){
		long during= (date1.getTime()-date2.getTime())/1000;
		long count=0;
		String ret="";
		// A year counts as 365 days and a month as 30, so a 400-day gap gives 1年前 and 59 days
		// gives 1月前. A gap under 60 seconds, or a negative one when date1 is earlier, falls
		// through to 刚刚.
		if((count=during/(24*60*60*365))>0){
			ret+=count+"年前";
		}else if((count=during/(24*60*60*30))>0){
			ret+=count+"月前";
		}else if((count=during/(3600*24))>0){
			ret+=count+"天前";
		}else if((count=during/3600)>0){
			ret+=count+"小时前";
		}else if((count=during/60)>0){
			ret+=count+"分钟前";
		}else{
			ret="刚刚";
		}
		return ret;
		
	}
}

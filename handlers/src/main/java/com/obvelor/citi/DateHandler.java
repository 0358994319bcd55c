/*
 * Formats, converts and compares timestamps using SimpleDateFormat and Calendar, with time zones
 * given as TimeZone IDs. Each call builds its own formatter.
 */
package com.obvelor.citi;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateHandler {

	/**
	 * Shifts the current instant by offset days, where a negative offset goes back, and formats it
	 * in the given zone. An unrecognised zone ID falls back to GMT.
	 */
	public static String getCurrentDate(String dateformat, String timezone, int offset){
		SimpleDateFormat dt1 = new SimpleDateFormat(dateformat);
		dt1.setTimeZone(TimeZone.getTimeZone(timezone));
		Calendar c = Calendar.getInstance();

		c.add(Calendar.DATE, offset);
		
		return dt1.format(c.getTime());
	}

	/**
	 * Same as above, but formats in the JVM's default time zone.
	 */
	public static String getCurrentDate(String dateformat, int offset){
		SimpleDateFormat dt1 = new SimpleDateFormat(dateformat);
		
		Calendar c = Calendar.getInstance();

		c.add(Calendar.DATE, offset);
		
		return dt1.format(c.getTime());
	}
	
	public static String getCurrentMillis(){
		Calendar c = Calendar.getInstance();		
		return String.valueOf(c.getTimeInMillis());
	}
	
	/**
	 * Parses ts as wall-clock time in timezone1 and reprints the same instant with the same
	 * pattern in timezone2. For example, 10:00 parsed in a UTC+8 zone prints as 21:00 of the
	 * previous day in a UTC-5 zone.
	 */
	public static String convertTs(String ts, String format, String timezone1, String timezone2) throws ParseException{			
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		sdf.setTimeZone(TimeZone.getTimeZone(timezone1));
		Date date = sdf.parse(ts);
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		sdf.setTimeZone(TimeZone.getTimeZone(timezone2));
		
		return sdf.format(cal.getTime());
	}
	
	/**
	 * Returns the absolute gap in milliseconds, with each string parsed in its own zone, so
	 * argument order does not change the sign. For example, 10:12:22.122 and 10:12:25.132 in one
	 * zone give 3010.
	 */
	public static long compareTs(String ts1, String ts2, String format, String timezone1, String timezone2) throws ParseException{
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		
		sdf.setTimeZone(TimeZone.getTimeZone(timezone1));
		Date date1 = sdf.parse(ts1);	
		sdf.setTimeZone(TimeZone.getTimeZone(timezone2));
		Date date2 = sdf.parse(ts2);
		
		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(date1);
		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(date2);
		long diff =0;
		
		long millis2=cal2.getTimeInMillis();
		long millis1=cal1.getTimeInMillis();
		if(millis2 > millis1){
			diff =millis2- millis1;
		}else{
			diff =millis1- millis2;
		}		
		
		
		return diff;
	}

	public static void main(String[] args) throws ParseException {
		
		System.out.println(DateHandler.getCurrentDate("yyyyMMdd_hhmmss", 0));
		System.out.println(DateHandler.getCurrentDate("yyyy-MM-dd'T'HH:mm:ss.SSS", "EST", 0));
		System.out.println(DateHandler.convertTs("2014-04-09T10:12:22.122", "yyyy-MM-dd'T'hh:mm:ss.SSS", "Asia/Singapore", "EST"));
		System.out.println(DateHandler.compareTs("2014-04-09T10:12:22.122", "2014-04-09T10:12:25.132", "yyyy-MM-dd'T'hh:mm:ss.SSS", "Asia/Singapore","Asia/Singapore"));
		
	}

}

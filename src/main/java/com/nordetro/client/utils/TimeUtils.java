/*
 * Turns a "yyyy-MM-dd hh:mm:ss" string into a short label relative to today: the time part, "昨天",
 * a weekday name from getWeekDay, or the date part.
 */
package com.nordetro.client.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {
	/**
	 * 将yyyy-MM-dd hh:mm:ss格式的时间转换成周几/hh:mm....
	 */
	public static String dateToWeek(String datetime) {
		Calendar cal = Calendar.getInstance();// 获得当前时间
		cal.setTimeInMillis(System.currentTimeMillis());
		int currentYear = cal.get(Calendar.YEAR);
		int currentDay = cal.get(Calendar.DAY_OF_YEAR);
		cal.clear();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		Date date;
		try {
			date = formatter.parse(datetime);
			cal.setTime(date);
			// Days are compared by day of year, e.g. today 100 and input 97 differ by 3 and give a
			// weekday name. A later day in the same year gives a negative difference and falls
			// through to the date-only branch.
			int oldDay = cal.get(Calendar.DAY_OF_YEAR);
			// 不是今年的时间只显示日期
			if (cal.get(Calendar.YEAR) != currentYear) {
				datetime = datetime.split(" ")[0];
			}
			else if (currentDay == oldDay) {
				datetime = datetime.split(" ")[1];
			}
			else if ((currentDay - oldDay) == 1) {
				datetime = "昨天";
			}
			else if ((currentDay - oldDay) == 2) {
				datetime = getWeekDay(cal.get(Calendar.DAY_OF_WEEK));
			}
			else if ((currentDay - oldDay) == 3) {
				datetime = getWeekDay(cal.get(Calendar.DAY_OF_WEEK));
			}
			else if ((currentDay - oldDay) == 4) {
				datetime = getWeekDay(cal.get(Calendar.DAY_OF_WEEK));
			}
			else {
				datetime = datetime.split(" ")[0];
			}
		} catch (ParseException e) {
			// Unparsable input is returned unchanged.
			e.printStackTrace();
		}
		return datetime;
	}
	
	/**
	 * Index follows Calendar.DAY_OF_WEEK, where 1 is Sunday; any value outside 1 to 7 returns
	 * null.
	 */
	public static String getWeekDay(int index) {
		String weekDay = null;
		switch (index) {
		case 1:
			weekDay = "星期天";
			break;
		case 2:
			weekDay = "星期一";
			break;
		case 3:
			weekDay = "星期二";
			break;
		case 4:
			weekDay = "星期三";
			break;
		case 5:
			weekDay = "星期四";
			break;
		case 6:
			weekDay = "星期五";
			break;
		case 7:
			weekDay = "星期六";
			break;
		}
		return weekDay;
	}
}

/*
 * Gives the current moment three ways: a default-time-zone Calendar, a Date derived from that
 * Calendar, and raw epoch milliseconds.
 */
package ish.de.ibm.com.bluepostboxsdk.utils;

import java.util.Calendar;
import java.util.Date;

public class DateUtils {

	public static Calendar getNowCalendar() {
		// get current date time with Calendar()
		Calendar cal = Calendar.getInstance();
		// Calendar.getInstance already holds the current time; this resets it to a fresh clock
		// reading.
		cal.setTime(new Date(System.currentTimeMillis()));

		return cal;
	}

	public static Date getNowDate() {
		return getNowCalendar().getTime();
	}

	public static long getNowDateTime() {
		return System.currentTimeMillis();
	}

}

package com.ibm.hsg.sra.ct.util;

import com.ibm.hsg.sra.ct.ds.Logger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TimeUtil {

	private static final Logger log = new Logger(
			"TimeUtil");

	public TimeUtil() {
	}

	/**
	 * Check whether the present time is late than the time out time.
	 * 
	 * @param startAt The start time of an activity.
	 * @param timeOutSecs The time out period(in second) of this activity.
	 * @return true If present time is late than startAt plus timeOutSecs, otherwise false
	 */
	public static boolean isTimeOut(Date startAt, int timeOutSecs)
	{
		boolean isTimeOut = false;
		// This pattern is only used for log messages.
		SimpleDateFormat sdf = new SimpleDateFormat(" yyyy-MM-dd HH:mm:ssss ");
		GregorianCalendar cal = new GregorianCalendar();

		//calculate the start time and current time duration in seconds
		cal.setTime(startAt);
		Date currentTime = new Date();
		long durationInSeconds = 0;
		try
		{
			// Whole seconds, truncated, and used only for logging; the timeout decision uses the
			// calendar below.
			durationInSeconds = (currentTime.getTime() - startAt.getTime())/1000;
		}
		catch(Exception e)
		{
			log.printError("Fail to calculate storage command passed time");
		}

		// A zero or negative timeout never times out.
		if(timeOutSecs <= 0)
		{
			isTimeOut = false;
			log.printInfo(Thread.currentThread().getName() + ":Start time is " + sdf.format(startAt) + ". " + durationInSeconds + " seconds have passed.");
		}
		else
		{
			cal.add(Calendar.SECOND, timeOutSecs);
			Date endTime = cal.getTime();
			// Time out only once the current time is strictly after start plus the timeout, e.g. a
			// start at 10:00:00 with 30 seconds times out after 10:00:30.
			if(endTime.before(currentTime))
			{
				isTimeOut = true;
				log.printError("Time Out! It should be ended at " + sdf.format(endTime) + ", current time is " + sdf.format(currentTime));
			}
			else
			{
				isTimeOut = false;
				log.printInfo(Thread.currentThread().getName() + ":Start time is " + sdf.format(startAt) + ". " + durationInSeconds + " seconds have passed.");
			}
		}

		return isTimeOut;
	}
}

package com.drararix.replication.utility;

import com.drararix.replication.backend.RepConstants;

import java.io.Serializable;

/**
 * Schedule of the clean-up job of a publication database: the schedule type, the recurrence time
 * (minutes, hours or the hour of the day, by type), the day of a weekly schedule and the cron
 * expression of a cron schedule. It travels over RMI between the console and the publication
 * server. Days are numbered 1 (Sunday) to 7 (Saturday), as java.util.Calendar does.
 */
public class PublicationServerPreference implements Serializable
{
	private static final long serialVersionUID = 1L;

	private static final String[] DAYS = { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday" };

	private final RepConstants.JOB_CLEANUP scheduleType;
	private final String recurrenceDay;
	private final int time;
	private final String cronExpression;

	public PublicationServerPreference(RepConstants.JOB_CLEANUP scheduleType, String recurrenceDay, int time, String cronExpression)
	{
		this.scheduleType = scheduleType;
		this.recurrenceDay = recurrenceDay;
		this.time = time;
		this.cronExpression = cronExpression;
	}

	public RepConstants.JOB_CLEANUP getScheduleType()
	{
		return scheduleType;
	}

	public String getRecurrenceDay()
	{
		return recurrenceDay;
	}

	public int getTime()
	{
		return time;
	}

	public String getCronExpression()
	{
		return cronExpression;
	}

	/**
	 * @return the number (1 = Sunday ... 7 = Saturday) of the recurrence day, given by name in
	 * any letter case, or 0 when there is no (known) day
	 */
	public int getDayOfWeek()
	{
		for (int i = 0; i < DAYS.length; i++)
		{
			if (DAYS[i].equalsIgnoreCase(recurrenceDay))
				return i + 1;
		}
		return 0;
	}

	/**
	 * @return the name of day 1 (Sunday) ... 7 (Saturday), or null for any other number
	 */
	public static String getDayOfWeek(int day)
	{
		return day >= 1 && day <= DAYS.length ? DAYS[day - 1] : null;
	}

	/**
	 * @return the day as the EDB package takes it: the upper-case day name (NEXT_DAY accepts it),
	 * or "" for no day
	 */
	public static String getEDBCodeofDays(int day)
	{
		String dayName = getDayOfWeek(day);
		return dayName == null ? "" : dayName.toUpperCase();
	}

	/**
	 * @return the day as a SQL Server Agent weekly freq_interval bit (Sunday 1, Monday 2 ...
	 * Saturday 64), or 0 for no day
	 */
	public static int getSQLSeverCodeofDays(int day)
	{
		return day >= 1 && day <= DAYS.length ? 1 << (day - 1) : 0;
	}
}

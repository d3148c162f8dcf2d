package com.drararix.replication.utility;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.drararix.replication.backend.RepConstants.JOB_CLEANUP;

import org.junit.jupiter.api.Test;

/**
 * Day numbering of the clean-up job schedule: the console passes day names, the DAOs store day
 * numbers (1 = Sunday) and SQL Server Agent day bits, and read them back into names.
 */
class PublicationServerPreferenceTest
{
	@Test
	void dayNameTypedInAnyCaseRoundTripsThroughItsNumber()
	{
		String[] days = { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday" };
		for (int i = 0; i < days.length; i++)
		{
			PublicationServerPreference preference = new PublicationServerPreference(JOB_CLEANUP.WEEKDAY, days[i].toUpperCase(), 3, null);
			assertEquals(i + 1, preference.getDayOfWeek());
			assertEquals(days[i], PublicationServerPreference.getDayOfWeek(preference.getDayOfWeek()));
			// SQL Server Agent weekly freq_interval: Sunday 1, Monday 2 ... Saturday 64
			assertEquals(1 << i, PublicationServerPreference.getSQLSeverCodeofDays(i + 1));
		}
	}

	@Test
	void scheduleWithoutDayHasNoDayCodes()
	{
		PublicationServerPreference daily = new PublicationServerPreference(JOB_CLEANUP.DAILY, null, 5, null);
		assertEquals(0, daily.getDayOfWeek());
		assertNull(PublicationServerPreference.getDayOfWeek(daily.getDayOfWeek()));
		assertEquals(0, PublicationServerPreference.getSQLSeverCodeofDays(daily.getDayOfWeek()));
		assertEquals("", PublicationServerPreference.getEDBCodeofDays(daily.getDayOfWeek()));
	}
}

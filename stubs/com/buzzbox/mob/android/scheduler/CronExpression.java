/*
 * Part of the replacement for the BuzzBox scheduler SDK (com.buzzbox.mob.android.scheduler), which
 * is not served on Maven Central: the cron rule that gives a task's next due time.
 *
 * Five fields, "minute hour day-of-month month day-of-week" (0-59, 0-23, 1-31, 1-12, 0-7 where 0
 * and 7 are Sunday); each field is "*", a number or a list of numbers "1,2,5". A day matches when
 * both day fields match it. Times are in the device's default time zone.
 */
package com.buzzbox.mob.android.scheduler;

import java.util.Arrays;
import java.util.Calendar;

public final class CronExpression {

	private CronExpression() {
	}

	/**
	 * The first minute strictly after afterMillis that the expression matches, in milliseconds.
	 */
	public static long next(String expression, long afterMillis) {
		String[] fields = expression.trim().split("\\s+");
		boolean[] minutes = parse(fields[0], 59);
		boolean[] hours = parse(fields[1], 23);
		boolean[] days = parse(fields[2], 31);
		boolean[] months = parse(fields[3], 12);
		boolean[] weekDays = parse(fields[4], 7);
		if (weekDays[7]) {
			weekDays[0] = true;
		}

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(afterMillis);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		cal.add(Calendar.MINUTE, 1);

		while (true) {
			if (!months[cal.get(Calendar.MONTH) + 1]) {
				cal.add(Calendar.MONTH, 1);
				cal.set(Calendar.DAY_OF_MONTH, 1);
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				continue;
			}
			if (!days[cal.get(Calendar.DAY_OF_MONTH)] || !weekDays[cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY]) {
				cal.add(Calendar.DAY_OF_MONTH, 1);
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				continue;
			}
			if (!hours[cal.get(Calendar.HOUR_OF_DAY)]) {
				cal.add(Calendar.HOUR_OF_DAY, 1);
				cal.set(Calendar.MINUTE, 0);
				continue;
			}
			if (!minutes[cal.get(Calendar.MINUTE)]) {
				cal.add(Calendar.MINUTE, 1);
				continue;
			}
			return cal.getTimeInMillis();
		}
	}

	/**
	 * The field's values as flags indexed by value, up to max.
	 */
	private static boolean[] parse(String field, int max) {
		boolean[] values = new boolean[max + 1];
		if (field.equals("*")) {
			Arrays.fill(values, true);
		} else {
			for (String part : field.split(",")) {
				values[Integer.parseInt(part)] = true;
			}
		}
		return values;
	}
}

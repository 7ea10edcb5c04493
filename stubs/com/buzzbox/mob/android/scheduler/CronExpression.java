/*
 * Part of the replacement for the BuzzBox scheduler SDK (com.buzzbox.mob.android.scheduler), which
 * is not served on Maven Central: the cron rule that gives a task's next due time.
 *
 * Five fields, "minute hour day-of-month month day-of-week" (0-59, 0-23, 1-31, 1-12, 0-7 where 0
 * and 7 are Sunday); each field is "*", a number, a range "a-b" or a list of those "1,2,5-7".
 * As in Unix cron, when both day fields are restricted a day matches if either one does.
 * Times are in the device's default time zone.
 */
package com.buzzbox.mob.android.scheduler;

import java.util.Calendar;

public final class CronExpression {

	/**
	 * How far ahead a match is looked for before the expression counts as never due.
	 */
	private static final int MAX_YEARS = 5;

	private CronExpression() {
	}

	/**
	 * The first minute strictly after afterMillis that the expression matches, in milliseconds,
	 * or -1 when none comes within five years.
	 */
	public static long next(String expression, long afterMillis) {
		String[] fields = expression.trim().split("\\s+");
		if (fields.length != 5) {
			throw new IllegalArgumentException("cron needs 5 fields: " + expression);
		}
		boolean[] minutes = parse(fields[0], 0, 59);
		boolean[] hours = parse(fields[1], 0, 23);
		boolean[] days = parse(fields[2], 1, 31);
		boolean[] months = parse(fields[3], 1, 12);
		boolean[] weekDays = parse(fields[4], 0, 7);
		if (weekDays[7]) {
			weekDays[0] = true;
		}
		boolean anyDay = fields[2].equals("*");
		boolean anyWeekDay = fields[4].equals("*");

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(afterMillis);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		cal.add(Calendar.MINUTE, 1);
		int lastYear = cal.get(Calendar.YEAR) + MAX_YEARS;

		while (cal.get(Calendar.YEAR) <= lastYear) {
			if (!months[cal.get(Calendar.MONTH) + 1]) {
				cal.add(Calendar.MONTH, 1);
				cal.set(Calendar.DAY_OF_MONTH, 1);
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				continue;
			}
			boolean dayOk = days[cal.get(Calendar.DAY_OF_MONTH)];
			boolean weekDayOk = weekDays[cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY];
			boolean dayMatches;
			if (anyDay) {
				dayMatches = weekDayOk;
			} else if (anyWeekDay) {
				dayMatches = dayOk;
			} else {
				dayMatches = dayOk || weekDayOk;
			}
			if (!dayMatches) {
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
		return -1;
	}

	private static boolean[] parse(String field, int min, int max) {
		boolean[] values = new boolean[max + 1];
		for (String part : field.split(",")) {
			int from;
			int to;
			if (part.equals("*")) {
				from = min;
				to = max;
			} else if (part.indexOf('-') > 0) {
				String[] range = part.split("-");
				from = Integer.parseInt(range[0]);
				to = Integer.parseInt(range[1]);
			} else {
				from = Integer.parseInt(part);
				to = from;
			}
			if (from < min || to > max || from > to) {
				throw new IllegalArgumentException("cron value out of range: " + part);
			}
			for (int i = from; i <= to; i++) {
				values[i] = true;
			}
		}
		return values;
	}
}

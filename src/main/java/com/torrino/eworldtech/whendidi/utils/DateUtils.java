/*
 * Maps each DateFormatType to a java.text.DateFormat, using the device's date settings for the
 * SYSTEM_ types and a fixed pattern otherwise. createAllDateStrings runs every type over the same
 * current date, for example to show a sample of each format.
 */
package com.torrino.eworldtech.whendidi.utils;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the date formats of DateFormatType.
 */
public class DateUtils {

	public static DateFormat createDateFormat(DateFormatType type, Context context) {
		switch (type) {
		case SYSTEM_SHORT:
			return android.text.format.DateFormat.getDateFormat(context);
		case SYSTEM_LONG:
			return android.text.format.DateFormat.getLongDateFormat(context);
		case DAY_OF_WEEK_MONTH_DATE_YEAR:
			return new SimpleDateFormat("EEE, MMM d, yyyy");
		// SYSTEM_MEDIUM has no case of its own and arrives here, as would any other unlisted
		// value.
		default:
			return android.text.format.DateFormat.getMediumDateFormat(context);
		}
	}

	/** Today's date in each format, in the enum's order. */
	public static Map<DateFormatType, String> createAllDateStrings(Context context) {
		// LinkedHashMap keeps the insertion order, so iteration follows DateFormatType.values();
		// one Date is shared so every entry shows the same moment.
		Map<DateFormatType, String> dateStrings = new LinkedHashMap<DateFormatType, String>();
		Date today = new Date();
		for (DateFormatType type : DateFormatType.values()) {
			dateStrings.put(type, createDateFormat(type, context).format(today));
		}
		return dateStrings;
	}
}

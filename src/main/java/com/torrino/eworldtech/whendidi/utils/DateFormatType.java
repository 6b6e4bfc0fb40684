package com.torrino.eworldtech.whendidi.utils;

/**
 * Date formats the events lists can use; the SYSTEM_ ones follow the device settings.
 */
public enum DateFormatType {
	SYSTEM_SHORT, SYSTEM_MEDIUM, SYSTEM_LONG, DAY_OF_WEEK_MONTH_DATE_YEAR
}

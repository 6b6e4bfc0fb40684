package com.torrino.eworldtech.whendidi;

/**
 * Constants shared by activities.
 */
public class ActivityConstants {
	/** Columns of a topics cursor bound to topic pickers. */
	public static final String[] TOPIC_VIEW_COLUMNS = { "_id", "name" };
}

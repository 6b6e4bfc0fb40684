/*
 * Holds compile-time constants: logging and edition switches, the widget service class, a backup
 * app key and the content provider authority.
 */
package com.torrino.eworldtech.whendidi;

import com.torrino.eworldtech.whendidi.widget.WidgetService;

public class Config {

	public static final boolean LOGGING = true;
	public static final boolean IS_LITE = false;
	public static final boolean REMOVE_PLAY = false;
	public static final Class<?> WIDGET_SERVICE_CLASS = WidgetService.class;
	public static final String APP_KEY = "YOUR_DROPBOX_APP_KEY";
	public static final String PROVIDER_AUTHORITY = "com.torrino.eworldtech.whendidi.contentprovider";

}

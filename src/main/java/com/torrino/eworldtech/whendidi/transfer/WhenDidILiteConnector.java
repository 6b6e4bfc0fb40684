package com.torrino.eworldtech.whendidi.transfer;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Detects the Lite app and names its content provider.
 */
public class WhenDidILiteConnector {
	public static final String LITE_PACKAGE = "com.torrino.eworldtech.whendidilite";
	public static final String LITE_AUTHORITY = LITE_PACKAGE + ".contentprovider";

	/** LITE when the Lite app is installed, else NONE. */
	public static WhenDidIVersion getVersion(Context context) {
		try {
			context.getPackageManager().getPackageInfo(LITE_PACKAGE, 0);
			return WhenDidIVersion.LITE;
		} catch (PackageManager.NameNotFoundException e) {
			return WhenDidIVersion.NONE;
		}
	}
}

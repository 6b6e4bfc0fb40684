/*
 * Shows a licence dialog that cannot be dismissed without a choice, once per app version code.
 * Acceptance is remembered in the private "eula" preferences. Accepting stores the flag and closes
 * the dialog; declining closes it and finishes the owning activity.
 */
package com.torrino.eworldtech.whendidi;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;

/**
 * End user licence dialog, shown until the user accepts it for this version.
 */
public class AppEULA {
	private final Activity m_activity;

	public AppEULA(Activity activity) {
		m_activity = activity;
	}

	/** Shows the licence unless this version's licence was already accepted. */
	public void show() {
		final SharedPreferences prefs = m_activity.getSharedPreferences("eula", Activity.MODE_PRIVATE);
		// The version code is part of the key, so each new build asks again: an earlier build's
		// acceptance sits under a different key.
		final String key = "accepted_" + BuildConfig.VERSION_CODE;
		if (prefs.getBoolean(key, false)) {
			return;
		}
		new AlertDialog.Builder(m_activity)
				.setTitle(R.string.eula_title)
				.setMessage(R.string.eula_text)
				.setCancelable(false)
				.setPositiveButton(R.string.eula_accept, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean(key, true).apply();
						dialog.dismiss();
					}
				})
				.setNegativeButton(R.string.eula_decline, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						m_activity.finish();
					}
				})
				.show();
	}
}

/*
 * Shows the privacy statement in a dialog whose OK button only closes it; nothing is stored, so
 * every show() call opens it again.
 */
package com.torrino.eworldtech.whendidi;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

/**
 * Dialog with the app's privacy statement.
 */
public class AppPrivacy {
	private final Activity m_activity;

	public AppPrivacy(Activity activity) {
		m_activity = activity;
	}

	public void show() {
		new AlertDialog.Builder(m_activity)
				.setTitle(R.string.privacy_title)
				.setMessage(R.string.privacy_text)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}

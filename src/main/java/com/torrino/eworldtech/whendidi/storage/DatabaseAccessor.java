package com.torrino.eworldtech.whendidi.storage;

import android.content.Context;

/**
 * Hands out the one database adapter of the process, shared by the app, the provider and the charts.
 */
public class DatabaseAccessor {
	private static WhenDidIDatabaseAdapter s_dbAdapter;
	private static Context s_context; // a new application (as in each Robolectric test) gets its own adapter
	private final Context m_context;

	public DatabaseAccessor(Context context) {
		m_context = context.getApplicationContext();
	}

	public WhenDidIDatabaseAdapter getDBAdapter() {
		synchronized (DatabaseAccessor.class) {
			if (s_dbAdapter == null || s_context != m_context) {
				s_dbAdapter = new WhenDidIDatabaseAdapter(m_context);
				s_context = m_context;
			}
			return s_dbAdapter;
		}
	}
}

package com.torrino.eworldtech.whendidi.storage;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Reads and writes named application values, such as the time of the last backup.
 */
public class AppDataStorageUtils {
	private final WhenDidIDatabaseAdapter m_dbAdapter;

	public AppDataStorageUtils(WhenDidIDatabaseAdapter dbAdapter) {
		m_dbAdapter = dbAdapter;
	}

	public Cursor cursorAllData() {
		return m_dbAdapter.getDatabase().query("appdata", null, null, null, null, null, "_id");
	}

	/** Selects these columns of the table where the selection holds. */
	public Cursor query(String selection, String[] projection) {
		return m_dbAdapter.getDatabase().query("appdata", projection, selection, null, null, null, null);
	}

	/** The stored value, or null. */
	public String getValue(String name) {
		Cursor cursor = m_dbAdapter.getDatabase().query("appdata", new String[] { "value" }, "name = ?", new String[] { name }, null, null, null);
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	public void setValue(String name, String value) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("value", value);
		if (m_dbAdapter.getDatabase().update("appdata", values, "name = ?", new String[] { name }) == 0) {
			m_dbAdapter.getDatabase().insert("appdata", null, values);
		}
	}
}

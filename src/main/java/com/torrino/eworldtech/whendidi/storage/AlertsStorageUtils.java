/*
 * Queries and changes two tables through the shared adapter's database: alerts, holding a topic_id
 * and an end_time, and endtimes, the predefined end times. Cursors come back open, and closing
 * them is left to the caller. Adding or deleting an alert calls
 * StorageObservers.INSTANCE.notifyObservers after the write; changes to endtimes notify no one.
 */
package com.torrino.eworldtech.whendidi.storage;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Reads and writes alerts (topic_id, end_time as HHMM) and the predefined end times.
 */
public class AlertsStorageUtils {
	private final WhenDidIDatabaseAdapter m_dbAdapter;

	public AlertsStorageUtils(WhenDidIDatabaseAdapter dbAdapter) {
		m_dbAdapter = dbAdapter;
	}

	public Cursor fetchCursorAllPredefinedEndTimes() {
		// All columns, smallest end_time first.
		return m_dbAdapter.getDatabase().query("endtimes", null, null, null, null, null, "end_time");
	}

	/** Every alert with its topic's name, earliest end time first. */
	public Cursor fetchCursorAllAlerts() {
		// An inner join, so an alert whose topic_id matches no row in topics is not returned.
		return m_dbAdapter.getDatabase().rawQuery("SELECT a._id, a.topic_id, a.end_time, t.name FROM alerts a JOIN topics t ON t._id = a.topic_id ORDER BY a.end_time", null);
	}

	public long addAlert(long topicId, long endTime) {
		ContentValues values = new ContentValues();
		values.put("topic_id", topicId);
		values.put("end_time", endTime);
		// The row id comes back from insert unchecked, so a failed insert returns -1 to the
		// caller.
		long id = m_dbAdapter.getDatabase().insert("alerts", null, values);
		StorageObservers.INSTANCE.notifyObservers();
		return id;
	}

	public void deleteAlert(long alertId) {
		// An id with no row deletes nothing, yet observers are still notified.
		m_dbAdapter.getDatabase().delete("alerts", "_id = ?", new String[] { String.valueOf(alertId) });
		StorageObservers.INSTANCE.notifyObservers();
	}

	public long addPredefinedEndTime(long endTime) {
		ContentValues values = new ContentValues();
		values.put("end_time", endTime);
		return m_dbAdapter.getDatabase().insert("endtimes", null, values);
	}

	public void deletePredefinedEndTime(long endTimeId) {
		m_dbAdapter.getDatabase().delete("endtimes", "_id = ?", new String[] { String.valueOf(endTimeId) });
	}
}

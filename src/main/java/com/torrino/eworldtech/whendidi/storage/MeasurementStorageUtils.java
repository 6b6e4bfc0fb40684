/*
 * Maps rows of the measurements table to Measurement objects and back, through the database held
 * by the shared adapter. Reads go through a cursor that createMeasurementFromCursor turns into
 * objects row by row. The list and map forms both build on fetchCursorForAll, so they share its
 * _id order. addMeasurement writes the name, symbol and duration flag, then copies the new row id
 * back onto the object.
 */
package com.torrino.eworldtech.whendidi.storage;

import android.content.ContentValues;
import android.database.Cursor;

import com.torrino.eworldtech.whendidi.data.Measurement;
import com.torrino.eworldtech.whendidi.data.Topic;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes measurements.
 */
public class MeasurementStorageUtils {
	private final WhenDidIDatabaseAdapter m_dbAdapter;

	public MeasurementStorageUtils(WhenDidIDatabaseAdapter dbAdapter) {
		m_dbAdapter = dbAdapter;
	}

	public Cursor fetchCursorForAll() {
		// Rows come in _id order, and fetchAllMeasurementsList and fetchAllMeasurementsMap both
		// keep that order.
		return m_dbAdapter.getDatabase().query("measurements", null, null, null, null, null, "_id");
	}

	/** Selects these columns of the table where the selection holds. */
	public Cursor query(String selection, String[] projection) {
		// The selection is used as written, with no bound arguments, and no sort order is set.
		return m_dbAdapter.getDatabase().query("measurements", projection, selection, null, null, null, null);
	}

	public Measurement fetchById(long measurementId) {
		// The id is bound as a string argument; no match gives a cursor with no rows, so the
		// method returns null.
		Cursor cursor = m_dbAdapter.getDatabase().query("measurements", null, "_id = ?", new String[] { String.valueOf(measurementId) }, null, null, null);
		try {
			return cursor.moveToFirst() ? createMeasurementFromCursor(cursor) : null;
		} finally {
			cursor.close();
		}
	}

	/** The topic's measurement, or null when it has none. */
	public Measurement fetchByTopic(Topic topic) {
		return fetchById(topic.getMeasurementId());
	}

	public List<Measurement> fetchAllMeasurementsList() {
		List<Measurement> measurements = new ArrayList<Measurement>();
		Cursor cursor = fetchCursorForAll();
		while (cursor.moveToNext()) {
			measurements.add(createMeasurementFromCursor(cursor));
		}
		cursor.close();
		return measurements;
	}

	public Map<Long, Measurement> fetchAllMeasurementsMap() {
		Map<Long, Measurement> measurements = new LinkedHashMap<Long, Measurement>();
		for (Measurement measurement : fetchAllMeasurementsList()) {
			measurements.put(measurement.getId(), measurement);
		}
		return measurements;
	}

	public long addMeasurement(Measurement measurement) {
		ContentValues values = new ContentValues();
		values.put("name", measurement.getName());
		values.put("symbol", measurement.getSymbolText());
		// SQLite has no boolean type, so the flag is stored as 1 or 0 and read back as nonzero.
		values.put("duration", measurement.isDuration() ? 1 : 0);
		// insert returns the new row id, or -1 when it fails; either value is set on the
		// measurement and returned.
		long id = m_dbAdapter.getDatabase().insert("measurements", null, values);
		measurement.setId(id);
		return id;
	}

	/**
	 * The cursor must sit on a row with _id, name, symbol and duration columns;
	 * getColumnIndexOrThrow throws IllegalArgumentException for any that is missing.
	 */
	public static Measurement createMeasurementFromCursor(Cursor cursor) {
		Measurement measurement = new Measurement();
		measurement.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
		measurement.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
		measurement.setSymbolText(cursor.getString(cursor.getColumnIndexOrThrow("symbol")));
		measurement.setDuration(cursor.getInt(cursor.getColumnIndexOrThrow("duration")) != 0);
		return measurement;
	}
}

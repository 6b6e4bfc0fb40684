/*
 * Holds the app's SQLite database and, when the database is first created, builds its seven tables
 * and seeds default measurements and end times for the storage classes to read.
 */
package com.torrino.eworldtech.whendidi.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's database and creates its tables.
 */
public class WhenDidIDatabaseAdapter extends SQLiteOpenHelper {
	public static final String DATABASE_NAME = "whendidi.db";
	private static final int DATABASE_VERSION = 1;

	public WhenDidIDatabaseAdapter(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/** Opens the database again after a close(), as after a restore. */
	public SQLiteDatabase getDatabase() {
		return getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every table gets the same autoincrementing _id primary key, the column that lookups such
		// as fetchById match on.
		String id = "_id INTEGER PRIMARY KEY AUTOINCREMENT, ";
		db.execSQL("CREATE TABLE measurements (" + id + "name TEXT, symbol TEXT, duration INTEGER)");
		db.execSQL("CREATE TABLE topics (" + id + "name TEXT, description TEXT, type TEXT, measurement_id INTEGER, archived INTEGER)");
		db.execSQL("CREATE TABLE events (" + id + "topic_id INTEGER, time_ms INTEGER, quantity REAL, price REAL, note TEXT)");
		db.execSQL("CREATE TABLE favourites (" + id + "type TEXT, topic_id INTEGER, description TEXT)");
		db.execSQL("CREATE TABLE appdata (" + id + "name TEXT, value TEXT)");
		db.execSQL("CREATE TABLE alerts (" + id + "topic_id INTEGER, end_time INTEGER)");
		db.execSQL("CREATE TABLE endtimes (" + id + "end_time INTEGER)");
		// Each seed is a name, a symbol and a duration flag; only Duration is marked 1, so only it
		// reads back with isDuration true.
		String[][] measurements = { { "Units", "units", "0" }, { "Kilograms", "kg", "0" }, { "Kilometres", "km", "0" },
				{ "Litres", "l", "0" }, { "Duration", "h:mm:ss", "1" } };
		for (String[] m : measurements) {
			db.execSQL("INSERT INTO measurements (name, symbol, duration) VALUES (?, ?, ?)", m);
		}
		// Four default end times are seeded. Like the measurements, they are written only when the
		// database file is first created, since SQLiteOpenHelper calls onCreate only then.
		for (int endTime : new int[] { 900, 1200, 1800, 2100 }) {
			db.execSQL("INSERT INTO endtimes (end_time) VALUES (?)", new Object[] { endTime });
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}

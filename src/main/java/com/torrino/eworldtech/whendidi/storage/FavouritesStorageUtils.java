/*
 * Reads and writes the favourites table, each row holding a type, a topic_id and a description.
 * fetchAllFavouritesList walks the _id-ordered cursor, turns each row into a Favourite with
 * createFavouriteFromCursor and closes it. The type is stored as its FavouriteType constant name
 * and read back with valueOf, so the two must stay in step. No write here notifies
 * StorageObservers.
 */
package com.torrino.eworldtech.whendidi.storage;

import android.content.ContentValues;
import android.database.Cursor;

import com.torrino.eworldtech.whendidi.data.Favourite;
import com.torrino.eworldtech.whendidi.data.FavouriteType;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes quick links.
 */
public class FavouritesStorageUtils {
	private final WhenDidIDatabaseAdapter m_dbAdapter;

	public FavouritesStorageUtils(WhenDidIDatabaseAdapter dbAdapter) {
		m_dbAdapter = dbAdapter;
	}

	public Cursor fetchAllFavouritesCursor() {
		return m_dbAdapter.getDatabase().query("favourites", null, null, null, null, null, "_id");
	}

	/** Selects these columns of the table where the selection holds. */
	public Cursor query(String selection, String[] projection) {
		// The selection is raw SQL with no bound arguments.
		return m_dbAdapter.getDatabase().query("favourites", projection, selection, null, null, null, null);
	}

	public List<Favourite> fetchAllFavouritesList() {
		List<Favourite> favourites = new ArrayList<Favourite>();
		Cursor cursor = fetchAllFavouritesCursor();
		// moveToNext from the start position visits every row; an empty table gives an empty list.
		while (cursor.moveToNext()) {
			favourites.add(createFavouriteFromCursor(cursor));
		}
		cursor.close();
		return favourites;
	}

	public long addFavourite(Favourite favourite) {
		ContentValues values = new ContentValues();
		// Stored by constant name, so renaming a FavouriteType constant leaves existing rows
		// unreadable.
		values.put("type", favourite.getType().name());
		values.put("topic_id", favourite.getTopicId());
		values.put("description", favourite.getDescription());
		long id = m_dbAdapter.getDatabase().insert("favourites", null, values);
		// The id is set whatever insert returns, -1 included.
		favourite.setId(id);
		return id;
	}

	public void deleteFavourite(long favouriteId) {
		m_dbAdapter.getDatabase().delete("favourites", "_id = ?", new String[] { String.valueOf(favouriteId) });
	}

	public static Favourite createFavouriteFromCursor(Cursor cursor) {
		// valueOf throws IllegalArgumentException for a stored type that no constant has.
		Favourite favourite = new Favourite(FavouriteType.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("type"))),
				cursor.getLong(cursor.getColumnIndexOrThrow("topic_id")), cursor.getString(cursor.getColumnIndexOrThrow("description")));
		favourite.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
		return favourite;
	}
}

/*
 * Maps rows of the events table to Event objects and back, through the shared adapter. Every
 * cursor query sorts with NEWEST_FIRST, so fetchFirst's first row is the newest match.
 * Single-event lookups go through fetchFirst, which closes its cursor; methods returning a Cursor
 * leave closing to the caller. Each write notifies StorageObservers, and updateEvent also notifies
 * the resolver on the provider's events URI.
 */
package com.torrino.eworldtech.whendidi.storage;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.torrino.eworldtech.whendidi.data.Event;
import com.torrino.eworldtech.whendidi.data.Topic;

import java.util.Date;

/**
 * Reads and writes events; every cursor is newest first.
 */
public class EventsStorageUtils {
	/**
	 * Events with the same time_ms are ordered by higher _id first, so their order is fixed.
	 */
	private static final String NEWEST_FIRST = "time_ms DESC, _id DESC";
	private final WhenDidIDatabaseAdapter m_dbAdapter;

	public EventsStorageUtils(WhenDidIDatabaseAdapter dbAdapter) {
		m_dbAdapter = dbAdapter;
	}

	/** The events that match a WHERE clause; null means all. */
	public Cursor fetchCursorBySelection(String selection) {
		// The selection is raw SQL with no bound arguments, so any values in it must already be
		// quoted.
		return m_dbAdapter.getDatabase().query("events", null, selection, null, null, null, NEWEST_FIRST);
	}

	public Cursor fetchCursorAllTopicEvents(long topicId) {
		return m_dbAdapter.getDatabase().query("events", null, "topic_id = ?", new String[] { String.valueOf(topicId) }, null, null, NEWEST_FIRST);
	}

	public Cursor fetchCursorAllTopicEventsFromDate(long topicId, Date from) {
		// The bound is inclusive: an event at exactly from.getTime() is returned.
		return m_dbAdapter.getDatabase().query("events", null, "topic_id = ? AND time_ms >= ?",
				new String[] { String.valueOf(topicId), String.valueOf(from.getTime()) }, null, null, NEWEST_FIRST);
	}

	/** How many events the topic has from the given time on. */
	public int countTopicEventsFromDate(long topicId, long fromMs) {
		// Counts by loading the whole matching cursor and reading getCount.
		Cursor cursor = fetchCursorAllTopicEventsFromDate(topicId, new Date(fromMs));
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	public Event fetchById(long eventId) {
		return fetchFirst(m_dbAdapter.getDatabase().query("events", null, "_id = ?", new String[] { String.valueOf(eventId) }, null, null, null));
	}

	/** The topic's newest event, or null. */
	public Event lastTopicEvent(long topicId) {
		return fetchFirst(fetchCursorAllTopicEvents(topicId));
	}

	private Event fetchFirst(Cursor cursor) {
		try {
			// An empty cursor gives null; finally closes the cursor even when mapping throws.
			return cursor.moveToFirst() ? createEventFromCursor(cursor) : null;
		} finally {
			cursor.close();
		}
	}

	public long addEvent(Event event, Topic topic) throws StorageException {
		// The topic id is stored on the event first, so toValues writes it.
		event.setTopicId(topic.getId());
		long id = m_dbAdapter.getDatabase().insert("events", null, toValues(event));
		// insert returns -1 on failure, turned into an exception before the event's id is set or
		// observers are told.
		if (id < 0) {
			throw new StorageException("Unable to add event for topic " + topic.getId());
		}
		event.setId(id);
		StorageObservers.INSTANCE.notifyObservers();
		return id;
	}

	public void updateEvent(ContentResolver contentResolver, Event event) {
		// Overwrites all five value columns, topic_id included, of the row with the event's id.
		m_dbAdapter.getDatabase().update("events", toValues(event), "_id = ?", new String[] { String.valueOf(event.getId()) });
		contentResolver.notifyChange(WhenDidIContentProvider.EVENTS_CONTENT_URI, null);
		StorageObservers.INSTANCE.notifyObservers();
	}

	public void deleteEvent(long eventId) {
		m_dbAdapter.getDatabase().delete("events", "_id = ?", new String[] { String.valueOf(eventId) });
		StorageObservers.INSTANCE.notifyObservers();
	}

	/**
	 * _id is left out, so inserts let the database assign it.
	 */
	private ContentValues toValues(Event event) {
		ContentValues values = new ContentValues();
		values.put("topic_id", event.getTopicId());
		values.put("time_ms", event.getTimeMs());
		values.put("quantity", event.getQuantity());
		values.put("price", event.getPrice());
		values.put("note", event.getNote());
		return values;
	}

	/**
	 * The cursor must include all six columns, or getColumnIndexOrThrow throws
	 * IllegalArgumentException.
	 */
	public static Event createEventFromCursor(Cursor cursor) {
		Event event = new Event();
		event.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
		event.setTopicId(cursor.getLong(cursor.getColumnIndexOrThrow("topic_id")));
		event.setTimeMs(cursor.getLong(cursor.getColumnIndexOrThrow("time_ms")));
		event.setQuantity(cursor.getDouble(cursor.getColumnIndexOrThrow("quantity")));
		event.setPrice(cursor.getDouble(cursor.getColumnIndexOrThrow("price")));
		event.setNote(cursor.getString(cursor.getColumnIndexOrThrow("note")));
		return event;
	}
}

/*
 * Reads and writes rows of the topics table, carrying each topic's event count alongside it. Every
 * read goes through SELECT_TOPICS, so each topic row has the event_count column that
 * createTopicFromCursor needs. Every write then notifies StorageObservers so listeners can reload.
 * Deleting a topic also clears the rows in other tables that point at it.
 */
package com.torrino.eworldtech.whendidi.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torrino.eworldtech.whendidi.data.Topic;
import com.torrino.eworldtech.whendidi.data.TopicType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes topics.
 */
public class TopicsStorageUtils {
	/**
	 * The subquery counts events per topic. createTopicFromCursor reads event_count with
	 * getColumnIndexOrThrow, so a topic query without this column fails.
	 */
	private static final String SELECT_TOPICS = "SELECT t.*, (SELECT COUNT(*) FROM events e WHERE e.topic_id = t._id) AS event_count FROM topics t";
	private final WhenDidIDatabaseAdapter m_dbAdapter;

	public TopicsStorageUtils(WhenDidIDatabaseAdapter dbAdapter) {
		m_dbAdapter = dbAdapter;
	}

	/** Every topic, archived too, by name, with its event count. */
	public Cursor fetchCursorAllTopics() {
		// Names sort without regard to case, so apple comes before Banana; TopicsFragment relies
		// on this order as the tie-break when it sorts by event count.
		return m_dbAdapter.getDatabase().rawQuery(SELECT_TOPICS + " ORDER BY t.name COLLATE NOCASE", null);
	}

	public Topic fetchTopicById(long topicId) {
		Cursor cursor = m_dbAdapter.getDatabase().rawQuery(SELECT_TOPICS + " WHERE t._id = ?", new String[] { String.valueOf(topicId) });
		try {
			return cursor.moveToFirst() ? createTopicFromCursor(cursor) : null;
		} finally {
			cursor.close();
		}
	}

	public List<Topic> fetchAllTopicsList() {
		List<Topic> topics = new ArrayList<Topic>();
		Cursor cursor = fetchCursorAllTopics();
		while (cursor.moveToNext()) {
			topics.add(createTopicFromCursor(cursor));
		}
		cursor.close();
		return topics;
	}

	public Map<Long, Topic> fetchAllTopicsMap() {
		Map<Long, Topic> topics = new LinkedHashMap<Long, Topic>();
		for (Topic topic : fetchAllTopicsList()) {
			topics.put(topic.getId(), topic);
		}
		return topics;
	}

	/** The measurement row that the topic uses. */
	public Cursor fetchCursorByMeasurementType(int topicId) {
		// Gives zero rows when the topic has no matching measurement; the row has the measurements
		// columns that MeasurementStorageUtils.createMeasurementFromCursor reads.
		return m_dbAdapter.getDatabase().rawQuery("SELECT m.* FROM measurements m JOIN topics t ON t.measurement_id = m._id WHERE t._id = ?",
				new String[] { String.valueOf(topicId) });
	}

	public long addTopic(Topic topic) {
		// The new row id, or -1 if the insert fails, is set on the topic before observers hear of
		// the change.
		long id = m_dbAdapter.getDatabase().insert("topics", null, toValues(topic));
		topic.setId(id);
		StorageObservers.INSTANCE.notifyObservers();
		return id;
	}

	public void updateTopic(Topic topic) {
		m_dbAdapter.getDatabase().update("topics", toValues(topic), "_id = ?", new String[] { String.valueOf(topic.getId()) });
		StorageObservers.INSTANCE.notifyObservers();
	}

	/** Removes the topic with its events, alerts and quick links. */
	public void deleteTopic(long topicId) {
		SQLiteDatabase db = m_dbAdapter.getDatabase();
		String[] args = { String.valueOf(topicId) };
		// Dependent rows go first, each matched by topic_id, then the topic row itself.
		db.delete("events", "topic_id = ?", args);
		db.delete("alerts", "topic_id = ?", args);
		db.delete("favourites", "topic_id = ?", args);
		db.delete("topics", "_id = ?", args);
		StorageObservers.INSTANCE.notifyObservers();
	}

	private ContentValues toValues(Topic topic) {
		ContentValues values = new ContentValues();
		values.put("name", topic.getName());
		values.put("description", topic.getDescription());
		// The type is stored by its enum constant name and read back with valueOf, so renaming a
		// TopicType constant makes stored rows fail to load.
		values.put("type", topic.getTopicType().name());
		values.put("measurement_id", topic.getMeasurementId());
		values.put("archived", topic.isArchived() ? 1 : 0);
		return values;
	}

	public static Topic createTopicFromCursor(Cursor cursor) {
		Topic topic = new Topic();
		topic.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
		topic.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
		topic.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("description")));
		topic.setTopicType(TopicType.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("type"))));
		topic.setMeasurementId(cursor.getLong(cursor.getColumnIndexOrThrow("measurement_id")));
		topic.setArchived(cursor.getInt(cursor.getColumnIndexOrThrow("archived")) != 0);
		topic.setEventCount(cursor.getInt(cursor.getColumnIndexOrThrow("event_count")));
		return topic;
	}
}

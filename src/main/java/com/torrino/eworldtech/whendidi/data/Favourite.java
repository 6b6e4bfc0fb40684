/*
 * Pairs a quick-link screen type with a topic id and a description. Only the id, -1 until setId is
 * called, can change after construction.
 */
package com.torrino.eworldtech.whendidi.data;

/**
 * A quick link: a screen (its type) opened for one topic.
 */
public class Favourite {
	private long m_id = -1;
	private FavouriteType m_type;
	private long m_topicId = -1;
	private String m_description;

	public Favourite(FavouriteType type, long topicId, String description) {
		m_type = type;
		m_topicId = topicId;
		m_description = description;
	}

	public long getId() { return m_id; }
	public void setId(long id) { m_id = id; }
	public FavouriteType getType() { return m_type; }
	public long getTopicId() { return m_topicId; }
	public String getDescription() { return m_description; }
}

/*
 * Holds a topic's stored fields and its event count. By default it is a COUNTER topic with no id
 * or measurement (both -1). The type decides which values each event carries: hasPrice is true for
 * PRICE and PRICE_AND_QUANTITY, hasQuantity for QUANTITY and PRICE_AND_QUANTITY, and both are
 * false for COUNTER. Screens use these to show fields, validate input and format rows.
 */
package com.torrino.eworldtech.whendidi.data;

/**
 * Something the user does and logs events for.
 */
public class Topic {
	private long m_id = -1;
	private String m_name;
	private String m_description;
	private TopicType m_topicType = TopicType.COUNTER;
	/**
	 * Stays -1 until set; it is looked up in measurement storage to find the unit for quantities.
	 */
	private long m_measurementId = -1;
	private boolean m_archived;
	private int m_eventCount;

	public long getId() { return m_id; }
	public void setId(long id) { m_id = id; }
	public String getName() { return m_name; }
	public void setName(String name) { m_name = name; }
	public String getDescription() { return m_description; }
	public void setDescription(String description) { m_description = description; }
	public TopicType getTopicType() { return m_topicType; }
	public void setTopicType(TopicType topicType) { m_topicType = topicType; }
	public long getMeasurementId() { return m_measurementId; }
	public void setMeasurementId(long measurementId) { m_measurementId = measurementId; }
	public boolean isArchived() { return m_archived; }
	public void setArchived(boolean archived) { m_archived = archived; }
	public int getEventCount() { return m_eventCount; }
	public void setEventCount(int eventCount) { m_eventCount = eventCount; }

	public boolean hasPrice() {
		return m_topicType == TopicType.PRICE || m_topicType == TopicType.PRICE_AND_QUANTITY;
	}

	public boolean hasQuantity() {
		return m_topicType == TopicType.QUANTITY || m_topicType == TopicType.PRICE_AND_QUANTITY;
	}

	/** Shown by spinners and array adapters. */
	@Override
	public String toString() {
		return m_name;
	}
}

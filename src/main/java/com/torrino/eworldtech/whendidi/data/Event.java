/*
 * Holds one event's values: id and topic id (both -1 until set), time in epoch milliseconds,
 * quantity, price and note. The quantity is in the topic measurement's stored form, which is
 * seconds for a duration unit.
 */
package com.torrino.eworldtech.whendidi.data;

/**
 * One logged occurrence of a topic.
 */
public class Event {
	private long m_id = -1;
	private long m_topicId = -1;
	private long m_timeMs;
	private double m_quantity;
	private double m_price;
	private String m_note;

	public long getId() { return m_id; }
	public void setId(long id) { m_id = id; }
	public long getTopicId() { return m_topicId; }
	public void setTopicId(long topicId) { m_topicId = topicId; }
	public long getTimeMs() { return m_timeMs; }
	public void setTimeMs(long timeMs) { m_timeMs = timeMs; }
	public double getQuantity() { return m_quantity; }
	public void setQuantity(double quantity) { m_quantity = quantity; }
	public double getPrice() { return m_price; }
	public void setPrice(double price) { m_price = price; }
	public String getNote() { return m_note; }
	public void setNote(String note) { m_note = note; }
}

/*
 * Names a unit and its symbol, and flags whether it is a duration; for a duration,
 * MeasurementConverter stores seconds and shows h:mm:ss without the symbol. Id -1 means not yet
 * set.
 */
package com.torrino.eworldtech.whendidi.data;

/**
 * A unit that quantities are recorded in; a duration unit stores seconds.
 */
public class Measurement {
	private long m_id = -1;
	private String m_name;
	private String m_symbolText;
	private boolean m_duration;

	public long getId() { return m_id; }
	public void setId(long id) { m_id = id; }
	public String getName() { return m_name; }
	public void setName(String name) { m_name = name; }
	public String getSymbolText() { return m_symbolText; }
	public void setSymbolText(String symbolText) { m_symbolText = symbolText; }
	public boolean isDuration() { return m_duration; }
	public void setDuration(boolean duration) { m_duration = duration; }

	@Override
	public String toString() {
		return m_name;
	}
}

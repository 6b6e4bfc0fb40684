package com.torrino.eworldtech.whendidi.utils;

/**
 * Remembers whether a field of a screen has been changed.
 */
public class ChangeWatcher {
	private boolean m_hasChanged = false;

	public boolean hasChanged() {
		return m_hasChanged;
	}

	public void setHasChanged(boolean hasChanged) {
		m_hasChanged = hasChanged;
	}
}

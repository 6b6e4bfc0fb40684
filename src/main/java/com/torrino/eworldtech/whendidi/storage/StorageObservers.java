/*
 * Keeps one shared list of content observers and calls each registered one when storage code
 * reports a change; both methods lock the enum instance, so they never interleave.
 */
package com.torrino.eworldtech.whendidi.storage;

import android.database.ContentObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells registered observers that events, topics or alerts have changed.
 */
public enum StorageObservers {
	INSTANCE;

	private final List<ContentObserver> m_observers = new ArrayList<ContentObserver>();

	public synchronized void registerObserver(ContentObserver observer) {
		m_observers.add(observer);
	}

	public synchronized void notifyObservers() {
		for (ContentObserver observer : m_observers) {
			observer.dispatchChange(false);
		}
	}
}

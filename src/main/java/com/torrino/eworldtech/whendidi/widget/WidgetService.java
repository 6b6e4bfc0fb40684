/*
 * Handles widget actions on the IntentService worker thread. The intent action is parsed as an
 * integer code. For QUICK_ADD_EVENT, and only when preferences allow quick adds, it records an
 * event at the current time for the topic id in the "topicid" extra. Price and quantity are copied
 * from the topic's last event according to the topic type. A successful add posts a toast on the
 * main thread and broadcasts a widget update; other codes are ignored and unparsable actions are
 * logged.
 */
package com.torrino.eworldtech.whendidi.widget;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.torrino.eworldtech.whendidi.R;
import com.torrino.eworldtech.whendidi.WhenDidIApplication;
import com.torrino.eworldtech.whendidi.data.Event;
import com.torrino.eworldtech.whendidi.data.Topic;
import com.torrino.eworldtech.whendidi.data.TopicType;
import com.torrino.eworldtech.whendidi.prefs.Preferences;
import com.torrino.eworldtech.whendidi.storage.EventsStorageUtils;
import com.torrino.eworldtech.whendidi.storage.StorageException;
import com.torrino.eworldtech.whendidi.storage.TopicsStorageUtils;
import com.torrino.eworldtech.whendidi.storage.WhenDidIDatabaseAdapter;
import com.torrino.eworldtech.whendidi.utils.Logger;

import java.util.Date;

public class WidgetService extends IntentService {

	/**
	 * Senders put this code in the intent action as a decimal string, "100".
	 */
	public static final int QUICK_ADD_EVENT = 100;

	/**
	 * Android constructs services on the main thread, so this Handler posts to the main looper,
	 * which Toast needs, while onHandleIntent runs on a worker thread.
	 */
	protected Handler m_handler = new Handler();

	public WidgetService() {
		super("Whendidi Widget Service");
	}

	public WidgetService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		final String actionTypeStr = intent.getAction();

		try {

			// A null action also throws NumberFormatException here and lands in the log below.
			int actionType = Integer.parseInt(actionTypeStr);

			switch (actionType) {

			case QUICK_ADD_EVENT:

				final Preferences prefs = new Preferences(getApplicationContext());

				if (prefs.allowQuickAdds()) {

					final Bundle extras = intent.getExtras();
					// A missing "topicid" key yields 0.
					final long topicId = extras.getLong("topicid");

					addEvent(topicId);
				}
				break;

			default:
				break;
			}

		} catch (NumberFormatException e) {

			Logger.logError("Unable to read action type from [" + actionTypeStr + "]", e);
		}

	}

	protected void addEvent(long topicId) {

		WhenDidIApplication application = (WhenDidIApplication) getApplication();

		WhenDidIDatabaseAdapter dbAdapter = application.getDBAdapter();

		EventsStorageUtils eventsStorageUtils = new EventsStorageUtils(dbAdapter);
		TopicsStorageUtils topicStorageUtils = new TopicsStorageUtils(dbAdapter);

		Event event;
		Topic topic = topicStorageUtils.fetchTopicById(topicId);

		if (topic == null) {

			Logger.logWarning("WidgetService.addEvent() cannot fetch topic with topic id=[" + topicId + "]");

		} else {

			event = new Event();
			event.setTopicId(topicId);
			event.setTimeMs(new Date().getTime());

			// Use the price and quantity from the most recent event
			final Event lastTopicEvent = eventsStorageUtils.lastTopicEvent(topicId);
			final TopicType topicType = topic.getTopicType();

			// Example: for PRICE_AND_QUANTITY with a last event of price 2.5 and quantity 3, the
			// new event gets 2.5 and 3. A topic with no events gets 0.0 for both. Other topic
			// types set neither value.
			if ((topicType == TopicType.PRICE) || (topicType == TopicType.PRICE_AND_QUANTITY)) {

				if (lastTopicEvent != null) {
					double price = lastTopicEvent.getPrice();
					event.setPrice(price);
				} else {
					event.setPrice(0.0);
				}
			}

			if ((topicType == TopicType.QUANTITY) || (topicType == TopicType.PRICE_AND_QUANTITY)) {

				if (lastTopicEvent != null) {
					double quantity = lastTopicEvent.getQuantity();
					event.setQuantity(quantity);
				} else {
					event.setQuantity(0.0);
				}
			}

			try {
				eventsStorageUtils.addEvent(event, topic);

				// The toast and the broadcast run only when addEvent did not throw; a
				// StorageException skips both and is only logged.
				m_handler.post(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(WidgetService.this, R.string.successfully_added_event, Toast.LENGTH_SHORT).show();

					}
				});

				MainWidgetProvider.broadCastUpdate(getApplicationContext(), topicId);

			} catch (StorageException e) {
				Logger.logError("WidgetService.addEvent() Cannot create event", e);
			}
		}

	}

}

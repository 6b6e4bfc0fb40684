/*
 * Drives a home-screen widget per configured topic. Redraws come from the system through onUpdate
 * or from the app through broadCastUpdate, whose broadcast onReceive turns into a render for that
 * topic only. render loads each widget's SimpleWidgetModel and builds its RemoteViews with
 * updateWidgetText, which reads the topic and its events from the database and attaches three
 * click PendingIntents. onDeleted removes the models of removed widgets.
 */
package com.torrino.eworldtech.whendidi.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.widget.RemoteViews;

import com.torrino.eworldtech.whendidi.Config;
import com.torrino.eworldtech.whendidi.R;
import com.torrino.eworldtech.whendidi.data.Event;
import com.torrino.eworldtech.whendidi.data.Topic;
import com.torrino.eworldtech.whendidi.eventactivities.AddEventActivity;
import com.torrino.eworldtech.whendidi.eventactivities.MainEventsActivity;
import com.torrino.eworldtech.whendidi.prefs.Preferences;
import com.torrino.eworldtech.whendidi.storage.DatabaseAccessor;
import com.torrino.eworldtech.whendidi.storage.EventsStorageUtils;
import com.torrino.eworldtech.whendidi.storage.TopicsStorageUtils;
import com.torrino.eworldtech.whendidi.storage.WhenDidIDatabaseAdapter;
import com.torrino.eworldtech.whendidi.utils.ConversionUtils;

import java.util.Calendar;

/**
 * Home-screen widget for one topic: name, last event, chosen counts, and add / quick add / list clicks.
 */
public class MainWidgetProvider extends AppWidgetProvider {

	public static final String ACTION_UPDATE = "com.torrino.eworldtech.whendidi.WIDGET_UPDATE";
	/**
	 * FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same request
	 * code, so each widget and click kind needs its own code.
	 */
	private static final int PI_FLAGS = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

	/** Asks this receiver to re-render every widget showing the topic. */
	public static void broadCastUpdate(Context context, long topicId) {
		Intent intent = new Intent(context, MainWidgetProvider.class);
		intent.setAction(ACTION_UPDATE);
		intent.putExtra("topicid", topicId);
		context.sendBroadcast(intent);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only the app's own update action is handled here; every other broadcast goes to
		// AppWidgetProvider, which dispatches it to onUpdate, onDeleted and the other callbacks.
		if (ACTION_UPDATE.equals(intent.getAction())) {
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			int[] ids = manager.getAppWidgetIds(new ComponentName(context, MainWidgetProvider.class));
			// Without a topicid extra the default -1 makes render redraw every configured widget.
			render(context, manager, ids, intent.getLongExtra("topicid", -1));
		} else {
			super.onReceive(context, intent);
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		render(context, appWidgetManager, appWidgetIds, -1);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		// Removes the saved model of each deleted widget, so render finds none for that id
		// afterwards.
		for (int id : appWidgetIds) {
			SimpleWidgetModel.delete(context, id);
		}
	}

	/** Re-renders the configured widgets among the ids, only those of the topic unless it is -1. */
	private static void render(Context context, AppWidgetManager manager, int[] appWidgetIds, long topicId) {
		WhenDidIDatabaseAdapter db = new DatabaseAccessor(context).getDBAdapter();
		for (int id : appWidgetIds) {
			SimpleWidgetModel model = SimpleWidgetModel.load(context, id);
			// A widget with no saved model is skipped, which is the case before it has been
			// configured.
			if (model != null && (topicId == -1 || model.getTopicId() == topicId)) {
				manager.updateAppWidget(id, updateWidgetText(context, model, db));
			}
		}
	}

	/** Builds the widget's views from its model and the topic's events. */
	public static RemoteViews updateWidgetText(Context context, SimpleWidgetModel model, WhenDidIDatabaseAdapter db) {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
		EventsStorageUtils events = new EventsStorageUtils(db);
		long topicId = model.getTopicId();
		int widgetId = model.getAppWidgetId();

		Topic topic = new TopicsStorageUtils(db).fetchTopicById(topicId);
		// Falls back to the name saved in the model when the topic cannot be read from the
		// database.
		views.setTextViewText(R.id.widget_topic, topic != null ? topic.getName() : model.getTopicName());
		views.setTextViewText(R.id.press, "+");

		Event last = events.lastTopicEvent(topicId);
		String lastText;
		if (last == null) {
			lastText = context.getString(R.string.widget_no_events);
		} else if (model.isDisplayDaysSince()) {
			// Whole days between the last event and now, as ConversionUtils.millisecondsToDays
			// computes them from the millisecond difference.
			int days = ConversionUtils.millisecondsToDays(System.currentTimeMillis() - last.getTimeMs());
			lastText = context.getString(R.string.widget_days_since, days);
		} else {
			lastText = ConversionUtils.formatDate(last.getTimeMs());
		}
		views.setTextViewText(R.id.showevent, lastText);

		StringBuilder stats = new StringBuilder();
		Calendar cal = Calendar.getInstance();
		// cal starts at the start of today; the today count uses it as is, and the week count
		// works on a clone.
		cal.setTimeInMillis(ConversionUtils.startOfDayMs(cal.getTimeInMillis()));
		if (model.isShowStatsToday()) {
			stats.append(context.getString(R.string.widget_today, events.countTopicEventsFromDate(topicId, cal.getTimeInMillis()))).append(' ');
		}
		if (model.isShowStatsThisWeek()) {
			Calendar week = (Calendar) cal.clone();
			// Moves back to the locale's first day of the week, keeping the start-of-day time.
			week.set(Calendar.DAY_OF_WEEK, week.getFirstDayOfWeek());
			stats.append(context.getString(R.string.widget_week, events.countTopicEventsFromDate(topicId, week.getTimeInMillis()))).append(' ');
		}
		if (model.isShowStatsThisMonth()) {
			// Changes cal itself, so it must run after the today and week counts; e.g. on the 17th
			// this sets the 1st of the same month.
			cal.set(Calendar.DAY_OF_MONTH, 1);
			stats.append(context.getString(R.string.widget_month, events.countTopicEventsFromDate(topicId, cal.getTimeInMillis()))).append(' ');
		}
		// trim() removes the space after the last count; with no count chosen the stats line is
		// hidden.
		views.setTextViewText(R.id.stats, stats.toString().trim());
		views.setViewVisibility(R.id.stats, stats.length() > 0 ? View.VISIBLE : View.GONE);

		// Only a transparent model changes the background; otherwise the layout's own background
		// stays.
		if (model.isTransparent()) {
			views.setInt(R.id.widget_root, "setBackgroundColor", Color.TRANSPARENT);
		}

		// The events list view is only filled and shown while the preference is on; otherwise its
		// visibility is whatever the layout sets.
		if (new Preferences(context).widgetShowEventsList()) {
			StringBuilder list = new StringBuilder();
			Cursor cursor = events.fetchCursorAllTopicEvents(topicId);
			// moveToNext runs first, so rows at positions 0, 1 and 2 are listed and the loop stops
			// on the fourth; with fewer rows it stops when the cursor runs out.
			while (cursor.moveToNext() && cursor.getPosition() < 3) {
				Event event = EventsStorageUtils.createEventFromCursor(cursor);
				list.append(list.length() > 0 ? "\n" : "").append(ConversionUtils.formatDateTime(event.getTimeMs()));
			}
			cursor.close();
			views.setTextViewText(R.id.widget_events, list.toString());
			views.setViewVisibility(R.id.widget_events, View.VISIBLE);
		}

		views.setOnClickPendingIntent(R.id.press, createAddPendingIntent(context, widgetId, topicId));
		views.setOnClickPendingIntent(R.id.widget_topic, createQuickAddPendingIntent(context, widgetId, topicId));
		views.setOnClickPendingIntent(R.id.showevent, createShowEventsPendingIntent(context, widgetId, topicId));
		return views;
	}

	public static PendingIntent createAddPendingIntent(Context context, int appWidgetId, long topicId) {
		// Request codes appWidgetId*3, *3+1 and *3+2 keep the three click intents of one widget
		// and those of other widgets apart, e.g. widget 5 uses 15, 16 and 17.
		return activityIntent(context, AddEventActivity.class, appWidgetId * 3, appWidgetId, topicId);
	}

	public static PendingIntent createShowEventsPendingIntent(Context context, int appWidgetId, long topicId) {
		return activityIntent(context, MainEventsActivity.class, appWidgetId * 3 + 1, appWidgetId, topicId);
	}

	/** Starts WidgetService's quick add ("100") for the topic. */
	public static PendingIntent createQuickAddPendingIntent(Context context, int appWidgetId, long topicId) {
		// The action carries QUICK_ADD_EVENT as text, which is what tells the service to quick
		// add.
		Intent intent = new Intent(context, Config.WIDGET_SERVICE_CLASS);
		intent.setAction(String.valueOf(WidgetService.QUICK_ADD_EVENT));
		intent.putExtra("topicid", topicId);
		return PendingIntent.getService(context, appWidgetId * 3 + 2, intent, PI_FLAGS);
	}

	private static PendingIntent activityIntent(Context context, Class<?> activity, int requestCode, int appWidgetId, long topicId) {
		Intent intent = new Intent(context, activity);
		// NEW_TASK is needed to start an activity from the widget's context, and CLEAR_TASK starts
		// it in a cleared task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra("topicid", topicId);
		intent.putExtra("widgetId", appWidgetId);
		return PendingIntent.getActivity(context, requestCode, intent, PI_FLAGS);
	}
}

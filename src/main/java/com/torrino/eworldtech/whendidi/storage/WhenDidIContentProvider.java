/*
 * Exposes the app's stored topics, events, measurements, favourites, app data, end times and
 * alerts through a content provider. A static UriMatcher turns each URI under one authority into
 * an integer code, and query hands each code to a storage-utility object built over the database
 * adapter from the DatabaseAccessor created in onCreate. update accepts only topic-event URIs: it
 * reads event fields from ContentValues, checks the time, the topic and the event limit, stores
 * the event, then broadcasts a widget refresh and notifies observers. onCreate must run before
 * query or update, since both use the accessor it creates.
 */
package com.torrino.eworldtech.whendidi.storage;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.torrino.eworldtech.whendidi.data.Event;
import com.torrino.eworldtech.whendidi.data.Topic;
import com.torrino.eworldtech.whendidi.utils.Logger;
import com.torrino.eworldtech.whendidi.widget.MainWidgetProvider;

public class WhenDidIContentProvider extends ContentProvider {

	/**
	 * update returns these as its count: SUCCESS when one event was stored, FAIL when the input is
	 * rejected.
	 */
	public static final int FAIL = 0;
	public static final int SUCCESS = 1;

	public static final String TOPICS_BASE_PATH = "topics";
	public static final String TOPIC_EVENTS_BASE_PATH = "topicevents";
	public static final String TOPICS_MEASUREMENTS_TYPE_PATH = "topicsmeasurementtype";
	public static final String EVENTS_BASE_PATH = "events";
	public static final String MEASUREMENTS_BASE_PATH = "measurements";
	public static final String FAVOURITES_BASE_PATH = "favourites";
	public static final String APP_DATA_BASE_PATH = "appdata";

	public static final String END_TIMES_BASE_PATH = "endtimes";
	public static final String ALERTS_BASE_PATH = "alerts";

	/**
	 * Match codes from sURIMatcher; only TOPICS and TOPICS_MEASUREMENTS_TYPE are public.
	 */
	public static final int TOPICS = 10;
	public static final int TOPICS_MEASUREMENTS_TYPE = 11;
	private static final int EVENTS = 20;
	private static final int TOPIC_EVENTS = 21;
	private static final int MEASUREMENTS = 30;
	private static final int FAVOURITES = 40;
	private static final int APP_DATA = 50;
	private static final int END_TIMES = 60;
	private static final int ALERTS = 70;
	
	public static final String TOPIC_CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/topics";
	public static final String TOPIC_CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/topic";
	
	private static final String AUTHORITY = "com.torrino.eworldtech.whendidi.contentprovider";

	/**
	 * For TOPIC_EVENTS_CONTENT_URI and TOPIC_MEASUREMENTS_TYPE_CONTENT_URI, callers must append a
	 * numeric id, for example .../topicevents/5, because those patterns end in "/#".
	 */
	public static final Uri CONTENT_TOPICS_URI = Uri.parse("content://" + AUTHORITY + "/" + TOPICS_BASE_PATH);
	public static final Uri TOPIC_MEASUREMENTS_TYPE_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TOPICS_MEASUREMENTS_TYPE_PATH);
	public static final Uri EVENTS_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + EVENTS_BASE_PATH);
	public static final Uri TOPIC_EVENTS_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TOPIC_EVENTS_BASE_PATH);
	public static final Uri MEASUREMENTS_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + MEASUREMENTS_BASE_PATH);
	public static final Uri FAVOURITES_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + FAVOURITES_BASE_PATH);
	public static final Uri APP_DATA_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + APP_DATA_BASE_PATH);
	public static final Uri END_TIMES_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + END_TIMES_BASE_PATH);
	public static final Uri ALERTS_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + ALERTS_BASE_PATH);

	/**
	 * A URI not registered below matches NO_MATCH (-1) and falls to the default branches.
	 */
	private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	/**
	 * Keys update reads from ContentValues; a missing key keeps the default set there.
	 */
	private static final String QUANTITY_KEY = "quantity";
	private static final String TIME_KEY = "time";
	private static final String PRICE_KEY = "price";
	private static final String NOTE_KEY = "note";
	private static final String APPNAME_KEY = "appname";

	/**
	 * Set in onCreate; query and update dereference it without a null check.
	 */
	DatabaseAccessor m_dbAccessor = null;

	static {
		sURIMatcher.addURI(AUTHORITY, TOPICS_BASE_PATH, TOPICS);
		sURIMatcher.addURI(AUTHORITY, EVENTS_BASE_PATH, EVENTS);
		// "/#" matches only a numeric segment, so "topicevents" with no id or a text id is an
		// unknown URI.
		sURIMatcher.addURI(AUTHORITY, TOPIC_EVENTS_BASE_PATH + "/#", TOPIC_EVENTS);
		sURIMatcher.addURI(AUTHORITY, TOPICS_MEASUREMENTS_TYPE_PATH + "/#", TOPICS_MEASUREMENTS_TYPE);
		sURIMatcher.addURI(AUTHORITY, MEASUREMENTS_BASE_PATH, MEASUREMENTS);
		sURIMatcher.addURI(AUTHORITY, FAVOURITES_BASE_PATH, FAVOURITES);
		sURIMatcher.addURI(AUTHORITY, APP_DATA_BASE_PATH, APP_DATA);
		sURIMatcher.addURI(AUTHORITY, END_TIMES_BASE_PATH, END_TIMES);
		sURIMatcher.addURI(AUTHORITY, ALERTS_BASE_PATH, ALERTS);
	}


	@Override
	public boolean onCreate() {

		m_dbAccessor = new DatabaseAccessor(getContext());

		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		
		// Every call fetches the adapter and builds a new storage-utility object for the matched
		// code.
		WhenDidIDatabaseAdapter db = m_dbAccessor.getDBAdapter();

		switch (sURIMatcher.match(uri)){

		case TOPICS:
			TopicsStorageUtils storage = new TopicsStorageUtils(db);
			return storage.fetchCursorAllTopics();

		case EVENTS:
			EventsStorageUtils storageEvents = new EventsStorageUtils(db);
			return storageEvents.fetchCursorBySelection(selection);
			
		case TOPIC_EVENTS:
			EventsStorageUtils storageTopicEvents = new EventsStorageUtils(db);
			// The "/#" pattern guarantees digits, but parseLong still throws NumberFormatException
			// for a number beyond the long range.
			String topicToFetchIdStr = uri.getLastPathSegment();
			long topicToFetchId = Long.parseLong(topicToFetchIdStr);
			// The path id picks the topic only when there is no selection; with a selection, the
			// selection alone decides which events come back.
			if(selection == null){
				return storageTopicEvents.fetchCursorAllTopicEvents(topicToFetchId);
			}
			return storageTopicEvents.fetchCursorBySelection(selection);
			
		case TOPICS_MEASUREMENTS_TYPE:
			TopicsStorageUtils storageTopics = new TopicsStorageUtils(db);
			String topicIdStr = uri.getLastPathSegment();
			// Parsed as int, unlike the long in TOPIC_EVENTS, so an id above Integer.MAX_VALUE
			// throws NumberFormatException.
			int topicId = Integer.parseInt(topicIdStr);
			return storageTopics.fetchCursorByMeasurementType(topicId);

		case MEASUREMENTS:
			MeasurementStorageUtils measurementsStorage = new MeasurementStorageUtils(db);
			// An empty selection counts as none; projection is passed only with a selection, and
			// selectionArgs and sortOrder are never passed on.
			if(selection == null || selection.length() <= 0){
				return measurementsStorage.fetchCursorForAll();
			}
			else{
				
				return measurementsStorage.query(selection, projection);
			}

		case FAVOURITES:
			FavouritesStorageUtils favouritesStorage = new FavouritesStorageUtils(db);
			if(selection == null || selection.length() <= 0){
				return favouritesStorage.fetchAllFavouritesCursor();
			}
			else{
				
				return favouritesStorage.query(selection, projection);
			}

		case APP_DATA:
			AppDataStorageUtils appDataStorage = new AppDataStorageUtils(db);
			if(selection == null || selection.length() <= 0){
				return appDataStorage.cursorAllData();
			}
			return appDataStorage.query(selection, projection);

		// END_TIMES and ALERTS are both served by AlertsStorageUtils, and both ignore selection
		// and projection.
		case END_TIMES:
			AlertsStorageUtils endTimesStorage = new AlertsStorageUtils(db);
			return endTimesStorage.fetchCursorAllPredefinedEndTimes();

		case ALERTS:
			AlertsStorageUtils alertsStorage = new AlertsStorageUtils(db);
			return alertsStorage.fetchCursorAllAlerts();

		default:
			// Unknown URI
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}

	}

	@Override
	public String getType(Uri uri) {

		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {

		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
							String[] selectionArgs) {

		WhenDidIDatabaseAdapter db = m_dbAccessor.getDBAdapter();

		// Only TOPIC_EVENTS is handled; any other URI falls through and returns 0, the same value
		// as FAIL.
		switch (sURIMatcher.match(uri)){

		case TOPIC_EVENTS:
			EventsStorageUtils storage = new EventsStorageUtils(db);
			TopicsStorageUtils topicsStorage = new TopicsStorageUtils(db);
			// Defaults for absent keys: quantity and price 0, note null, and app name "UNKNOWN",
			// which appears only in log messages.
			double quantity = 0;
			// -1 marks a missing time so that the check below rejects the call.
			long time = -1;
			double price = 0;
			String appName = "UNKNOWN";
			String note = null;
			if(values.containsKey(QUANTITY_KEY)){
				// The assignment unboxes the Double, so a value ContentValues cannot convert
				// (returned as null) throws NullPointerException.
				quantity = values.getAsDouble(QUANTITY_KEY);
			}
			if(values.containsKey(TIME_KEY)){
				time = values.getAsLong(TIME_KEY);
			}
			if(values.containsKey(PRICE_KEY)){
				price = values.getAsDouble(PRICE_KEY);
			}
			if(values.containsKey(APPNAME_KEY)){
				appName = values.getAsString(APPNAME_KEY);
			}
			if(values.containsKey(NOTE_KEY)){
				note = values.getAsString(NOTE_KEY);
			}
			// Time must be present and non-negative: 0 passes, while the default -1 returns FAIL
			// before any topic lookup.
			if(time < 0){
				return FAIL;
			}
			String topicIdStr = uri.getLastPathSegment();
			long topicId = Long.parseLong(topicIdStr);
			Topic topic = topicsStorage.fetchTopicById(topicId);
			// An id with no stored topic returns FAIL before any event is written.
			if(topic == null){
				return FAIL;
			}
			Event event = new Event();
			event.setQuantity(quantity);
			event.setTimeMs(time);
			event.setPrice(price);
			event.setNote(note);
			try {
				// The limit is checked before each insert; this hook is protected, so a subclass
				// can refuse events.
				if(eventLimitExceeded(storage)){
					Logger.logError("Event limit reached from " + appName);
					return FAIL;
				}
				storage.addEvent(event, topic);
				// The widget broadcast and notifyChange run only after addEvent returns; a
				// StorageException skips both and the method ends with 0.
				MainWidgetProvider.broadCastUpdate(getContext(), topicId);
				getContext().getContentResolver().notifyChange(uri, null);
				return SUCCESS;
			} catch (StorageException e) {
				Logger.logError("Unable to update event from " + appName, e);
			}


		}


		return 0;
	}

	/**
	 * Always false here, so no limit applies unless a subclass overrides it.
	 */
	protected boolean eventLimitExceeded(EventsStorageUtils storage) {
		return false;
	}


}

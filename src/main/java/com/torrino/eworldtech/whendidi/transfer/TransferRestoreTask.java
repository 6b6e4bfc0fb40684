/*
 * Runs the copy from the other app's content provider on a background thread and reports the
 * result on the UI thread. onPreExecute may show a progress dialog, doInBackground reads five
 * provider paths through read() and writes each row through the storage utilities on the shared
 * database adapter, and onPostExecute dismisses the dialog, toasts the four counts and tells the
 * listener. The paths are read in a fixed order, because each later step looks up ids in maps the
 * earlier steps fill: measurements, then topics, then events, favourites and alerts.
 */
package com.torrino.eworldtech.whendidi.transfer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.torrino.eworldtech.whendidi.R;
import com.torrino.eworldtech.whendidi.data.Event;
import com.torrino.eworldtech.whendidi.data.Favourite;
import com.torrino.eworldtech.whendidi.data.Measurement;
import com.torrino.eworldtech.whendidi.data.Topic;
import com.torrino.eworldtech.whendidi.storage.AlertsStorageUtils;
import com.torrino.eworldtech.whendidi.storage.EventsStorageUtils;
import com.torrino.eworldtech.whendidi.storage.FavouritesStorageUtils;
import com.torrino.eworldtech.whendidi.storage.MeasurementStorageUtils;
import com.torrino.eworldtech.whendidi.storage.StorageException;
import com.torrino.eworldtech.whendidi.storage.TopicsStorageUtils;
import com.torrino.eworldtech.whendidi.storage.WhenDidIDatabaseAdapter;
import com.torrino.eworldtech.whendidi.utils.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Copies the Lite app's measurements, topics, events, quick links and alerts into this app with new ids.
 */
public class TransferRestoreTask extends AsyncTask<Void, Void, int[]> {

	/** Told when the transfer has finished. */
	public interface TransferCompletionListener {
		void onTransferCompleted();
	}

	private final WhenDidIDatabaseAdapter m_dbAdapter;
	private final Activity m_activity;
	private final TransferCompletionListener m_listener;
	private final boolean m_showProgress;
	/**
	 * Set only when m_showProgress is true, so it stays null otherwise and onPostExecute checks it
	 * before dismissing.
	 */
	private ProgressDialog m_progressDialog;

	public TransferRestoreTask(WhenDidIDatabaseAdapter dbAdapter, Activity activity, TransferCompletionListener listener, boolean showProgress) {
		m_dbAdapter = dbAdapter;
		m_activity = activity;
		m_listener = listener;
		m_showProgress = showProgress;
	}

	@Override
	protected void onPreExecute() {
		if (m_showProgress) {
			m_progressDialog = ProgressDialog.show(m_activity, null, m_activity.getString(R.string.transfer_progress), true);
		}
	}

	/** Returns the counts of topics, events, quick links and alerts added. */
	@Override
	protected int[] doInBackground(Void... params) {
		// Index 0 counts topics, 1 events, 2 favourites and 3 alerts, matching the order of the
		// arguments to R.string.transfer_done.
		int[] counts = new int[4];
		MeasurementStorageUtils measurementStorage = new MeasurementStorageUtils(m_dbAdapter);
		TopicsStorageUtils topicsStorage = new TopicsStorageUtils(m_dbAdapter);
		// Existing measurements keyed by name, so a provider measurement with a name already
		// present is reused instead of added a second time.
		Map<String, Long> measurementIdsByName = new HashMap<String, Long>();
		for (Measurement measurement : measurementStorage.fetchAllMeasurementsList()) {
			measurementIdsByName.put(measurement.getName(), measurement.getId());
		}
		// Maps each provider measurement id to the id used here, whether that id is an existing
		// one or the one addMeasurement returned.
		Map<Long, Long> measurementIds = new HashMap<Long, Long>();
		// Keyed by the provider's topic id, because provider events, favourites and alerts refer
		// to topics by that id.
		Map<Long, Topic> topics = new HashMap<Long, Topic>();
		try {
			Cursor cursor = read("measurements");
			while (cursor.moveToNext()) {
				Measurement measurement = MeasurementStorageUtils.createMeasurementFromCursor(cursor);
				Long id = measurementIdsByName.get(measurement.getName());
				measurementIds.put(measurement.getId(), id != null ? id : measurementStorage.addMeasurement(measurement));
			}
			cursor.close();

			cursor = read("topics");
			while (cursor.moveToNext()) {
				Topic topic = TopicsStorageUtils.createTopicFromCursor(cursor);
				// Taken before addTopic, which may change the topic's id, so the map stays keyed
				// by the id the other provider rows use.
				long liteId = topic.getId();
				Long measurementId = measurementIds.get(topic.getMeasurementId());
				// When the topic's measurement was not among the copied rows, the topic keeps the
				// measurement id it came with.
				if (measurementId != null) {
					topic.setMeasurementId(measurementId);
				}
				topicsStorage.addTopic(topic);
				topics.put(liteId, topic);
				counts[0]++;
			}
			cursor.close();

			EventsStorageUtils eventsStorage = new EventsStorageUtils(m_dbAdapter);
			cursor = read("events");
			while (cursor.moveToNext()) {
				Event event = EventsStorageUtils.createEventFromCursor(cursor);
				// Events whose topic was not copied are skipped and not counted, for example when
				// their topic id has no row in the topics path.
				Topic topic = topics.get(event.getTopicId());
				if (topic != null) {
					eventsStorage.addEvent(event, topic);
					counts[1]++;
				}
			}
			cursor.close();

			FavouritesStorageUtils favouritesStorage = new FavouritesStorageUtils(m_dbAdapter);
			cursor = read("favourites");
			while (cursor.moveToNext()) {
				Favourite favourite = FavouritesStorageUtils.createFavouriteFromCursor(cursor);
				Topic topic = topics.get(favourite.getTopicId());
				if (topic != null) {
					// A new Favourite is built so it refers to the topic as stored here, read
					// through topic.getId() after addTopic, not to the provider's topic id.
					favouritesStorage.addFavourite(new Favourite(favourite.getType(), topic.getId(), favourite.getDescription()));
					counts[2]++;
				}
			}
			cursor.close();

			AlertsStorageUtils alertsStorage = new AlertsStorageUtils(m_dbAdapter);
			cursor = read("alerts");
			while (cursor.moveToNext()) {
				// Alerts are read straight from the topic_id and end_time columns instead of
				// through a data class; getColumnIndexOrThrow throws IllegalArgumentException if
				// either column is missing.
				Topic topic = topics.get(cursor.getLong(cursor.getColumnIndexOrThrow("topic_id")));
				if (topic != null) {
					alertsStorage.addAlert(topic.getId(), cursor.getLong(cursor.getColumnIndexOrThrow("end_time")));
					counts[3]++;
				}
			}
			cursor.close();
		} catch (StorageException e) {
			Logger.logError("Transfer from Lite failed", e);
		}
		return counts;
	}

	/** All rows of one of the Lite provider's paths; empty when the provider gives nothing. */
	private Cursor read(String path) {
		Uri uri = Uri.parse("content://" + WhenDidILiteConnector.LITE_AUTHORITY + "/" + path);
		Cursor cursor = m_activity.getContentResolver().query(uri, null, null, null, null);
		// A null query result becomes an empty cursor with no columns, so the loops above simply
		// run zero times.
		return cursor != null ? cursor : new MatrixCursor(new String[0]);
	}

	@Override
	protected void onPostExecute(int[] counts) {
		if (m_progressDialog != null) {
			m_progressDialog.dismiss();
		}
		// Runs on the UI thread after doInBackground, so the toast and the listener call are safe
		// from there.
		Toast.makeText(m_activity, m_activity.getString(R.string.transfer_done, counts[0], counts[1], counts[2], counts[3]), Toast.LENGTH_LONG).show();
		m_listener.onTransferCompleted();
	}
}

/*
 * Shows a settings screen built from a preference XML resource named in the fragment's arguments,
 * and keeps the summary line of each list setting showing its current choice. onCreate loads the
 * resource, looks up the list preferences it holds, gives unset ones their first value and fills
 * the date-format list with sample dates. onResume writes all summaries and starts listening to
 * the default SharedPreferences, and onPause stops listening. While listening,
 * onSharedPreferenceChanged rewrites the summary for whichever tracked key changed.
 */
package com.torrino.eworldtech.whendidi.prefs;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.torrino.eworldtech.whendidi.utils.DateFormatType;
import com.torrino.eworldtech.whendidi.utils.DateUtils;

import java.text.DateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Marks the class as relying on Honeycomb-level APIs such as PreferenceFragment, so lint does not
 * flag it against a lower minimum SDK.
 */
@TargetApi( Build.VERSION_CODES.HONEYCOMB )
public class WhenDidIPreferenceFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Each field is null when the resource loaded in onCreate has no preference with the matching
	 * key, which is why onCreate and onResume check before use.
	 */
	private ListPreference m_eventAmountListPref;
	private ListPreference m_alertClickActionListPref;
	private ListPreference m_durationListPref;
	private ListPreference m_durationShortListPref;
	private ListPreference m_elapsedTimeListPref;
	private ListPreference m_eventsDateFormatListPref;


	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		// preferences xml resource is passed by name in the arguments bundle
		int res = getActivity().getResources().getIdentifier( getArguments().getString( "resource" ), "xml", getActivity().getPackageName() );

		// getIdentifier turns the name passed under "resource" into an xml resource id in this
		// app's package. The preferences must be added before any findPreference call below can
		// find them.
		addPreferencesFromResource(res);
		m_eventAmountListPref = (ListPreference) getPreferenceManager().findPreference( Preferences.KEY_SHARE_EVENTS_AMOUNT_LIST );
		if( m_eventAmountListPref != null ) { // set default to first value
			// A null value means nothing is stored yet; setValueIndex(0) stores the first entry
			// value, which also gives the summary something to show.
			if( m_eventAmountListPref.getValue() == null ) {
				m_eventAmountListPref.setValueIndex( 0 );
			}
		}

		m_alertClickActionListPref = (ListPreference) getPreferenceManager().findPreference( Preferences.KEY_ALERTS_CLICK_LAUNCH_LIST );
		if( m_alertClickActionListPref != null ) { // set default to first value
			if( m_alertClickActionListPref.getValue() == null ) {
				m_alertClickActionListPref.setValueIndex( 0 );
			}
		}

		m_durationListPref = (ListPreference) getPreferenceManager().findPreference( Preferences.KEY_DURATION_CONVERSION );
		m_durationShortListPref = (ListPreference) getPreferenceManager().findPreference( Preferences.KEY_DURATION_SHORT_CONVERSION );
		m_elapsedTimeListPref = (ListPreference) getPreferenceManager().findPreference( Preferences.KEY_ELAPSED_TIME_CONVERSION );


		m_eventsDateFormatListPref = (ListPreference) getPreferenceManager().findPreference( Preferences.KEY_EVENTS_LIST_DATE_FORMAT );
		if( m_eventsDateFormatListPref != null ) {
			// Map keys become the stored entry values (enum names that Preferences parses back
			// with valueOf) and map values become the displayed labels. Both arrays are filled in
			// one pass, so index i in one matches index i in the other.
			Map<DateFormatType,String> formatTypeStringMap = DateUtils.createAllDateStrings( getActivity() );
			// If the map is empty, the list keeps whatever entries its XML defines.
			if( !formatTypeStringMap.isEmpty() ) {
				CharSequence[] entries = new CharSequence[ formatTypeStringMap.size() ];
				CharSequence[] entryValues = new CharSequence[ formatTypeStringMap.size() ];
				int count = 0;
				for( Map.Entry<DateFormatType, String> entry : formatTypeStringMap.entrySet() ) {
					entries[ count ] = entry.getValue(); //convert map to two charsequence
					entryValues[ count ] = entry.getKey().toString();
					count++;
				}
				m_eventsDateFormatListPref.setEntries( entries );
				m_eventsDateFormatListPref.setEntryValues( entryValues );
				// set default to first value
				if( m_eventsDateFormatListPref.getValue() == null ) {
					// "First" means first in the map's iteration order, so that order decides the
					// default format.
					m_eventsDateFormatListPref.setValueIndex( 0 );
				}
			}
		}

		final Preference button =  getPreferenceManager().findPreference(Preferences.KEY_ALERTS_EDIT_END_TIMES );
		if( button != null ) {
			button.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener() {

				// The Intent is built once, when the listener is created, and reused on every
				// click; returning true reports the click as handled.
				Intent intent = new Intent(getActivity(), SetPredefinedEndTimesActivity.class);

				@Override
				public boolean onPreferenceClick(Preference preference) {
					startActivity(intent);
					return true;
				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Summaries are set here as well as in onSharedPreferenceChanged because values can change
		// while the fragment is not listening, such as the defaults stored in onCreate.
		if( m_eventAmountListPref != null ) {
			m_eventAmountListPref.setSummary( m_eventAmountListPref.getEntry() );
		}
		if( m_durationListPref != null ) {
			m_durationListPref.setSummary( m_durationListPref.getEntry() );
		}
		if( m_durationShortListPref != null ) {
			m_durationShortListPref.setSummary( m_durationShortListPref.getEntry() );
		}
		if( m_elapsedTimeListPref != null ) {
			m_elapsedTimeListPref.setSummary( m_elapsedTimeListPref.getEntry() );
		}
		if( m_alertClickActionListPref != null ) {
			m_alertClickActionListPref.setSummary( m_alertClickActionListPref.getEntry() );
		}
		if( m_eventsDateFormatListPref != null ) {
			String value = m_eventsDateFormatListPref.getValue();
			// The stored value is an enum name, so valueOf turns it back into the type. The
			// summary shows today's date in that format rather than the list label.
			DateFormatType dateFormatType = DateFormatType.valueOf( value );
			DateFormat dateFormat = DateUtils.createDateFormat( dateFormatType, getActivity() );
			m_eventsDateFormatListPref.setSummary( dateFormat.format( new Date() ) ); // just show example of date format being used
		}
		// Registered here and removed in onPause, so change callbacks arrive only while the screen
		// is in the foreground.
		PreferenceManager.getDefaultSharedPreferences( getActivity() ).registerOnSharedPreferenceChangeListener(this);

	}

	@Override
	public void onPause() {
		super.onPause();
		PreferenceManager.getDefaultSharedPreferences( getActivity() ).unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged( SharedPreferences pref, String key ) {

		// Called for any key changed in the default SharedPreferences; keys not matched here are
		// ignored. getEntry reads the preference's new value, so the summary shows the label of
		// the chosen item.
		if( key.equals( Preferences.KEY_SHARE_EVENTS_AMOUNT_LIST )) {
			m_eventAmountListPref.setSummary( m_eventAmountListPref.getEntry() );
		} else if( key.equals( Preferences.KEY_DURATION_CONVERSION )) {
			m_durationListPref.setSummary( m_durationListPref.getEntry() );
		} else if( key.equals( Preferences.KEY_DURATION_SHORT_CONVERSION )) {
			m_durationShortListPref.setSummary( m_durationShortListPref.getEntry() );
		} else if( key.equals( Preferences.KEY_ELAPSED_TIME_CONVERSION )) {
			m_elapsedTimeListPref.setSummary( m_elapsedTimeListPref.getEntry() );
		} else if( key.equals( Preferences.KEY_ALERTS_CLICK_LAUNCH_LIST )) {
			m_alertClickActionListPref.setSummary( m_alertClickActionListPref.getEntry() );
		} else if( key.equals( Preferences.KEY_EVENTS_LIST_DATE_FORMAT ) && m_eventsDateFormatListPref != null ) {
			String value = m_eventsDateFormatListPref.getValue();
			DateFormatType dateFormatType = DateFormatType.valueOf( value );
			DateFormat dateFormat = DateUtils.createDateFormat( dateFormatType, getActivity() );
			m_eventsDateFormatListPref.setSummary( dateFormat.format( new Date() ) );
		}
	}
}

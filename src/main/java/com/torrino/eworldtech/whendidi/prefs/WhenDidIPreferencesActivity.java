package com.torrino.eworldtech.whendidi.prefs;

import android.app.Fragment;
import android.os.Bundle;

import com.torrino.eworldtech.whendidi.BaseActivity;
import com.torrino.eworldtech.whendidi.R;

/**
 * Settings screen: shows WhenDidIPreferenceFragment with res/xml/preferences.xml.
 */
public class WhenDidIPreferencesActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.settings_title);
		if (savedInstanceState == null) {
			Fragment fragment = new WhenDidIPreferenceFragment();
			Bundle args = new Bundle();
			args.putString("resource", "preferences");
			fragment.setArguments(args);
			getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
		}
	}
}

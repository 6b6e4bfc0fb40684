/*
 * Opens the preferences screen and checks that each list preference shows its current choice as
 * its summary. Choosing another duration unit must update the summary and the value Preferences
 * returns. The end-times entry must start SetPredefinedEndTimesActivity. The preference fragment
 * is the one placed in android.R.id.content.
 */
package com.torrino.eworldtech.whendidi.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.text.TextUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** J12: every list shows its choice; picking "minutes" is shown and read back; end times open. */
    @Test
    public void settingsShowAndFollowChoices() {
        Activity activity = Robolectric.buildActivity(WhenDidIPreferencesActivity.class).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        String[] lists = { "durationconversion", "durationshortconversion", "elaspedtimeconversion",
                "alertsclicklaunch", "eventslistdateformat", "shareeventsnumber" };
        for (String key : lists) {
            // The key is the assertion message, so a failure names the list preference with no
            // summary.
            assertFalse(key, TextUtils.isEmpty(fragment.findPreference(key).getSummary()));
        }
        // With nothing stored, the duration unit shows "hours" and the share count shows "all".
        assertEquals("hours", fragment.findPreference("durationconversion").getSummary());
        assertEquals("all", fragment.findPreference("shareeventsnumber").getSummary());

        ListPreference duration = (ListPreference) fragment.findPreference("durationconversion");
        // performClick opens the list preference's choice dialog, which is then taken as the
        // latest alert dialog.
        duration.performClick(fragment.getPreferenceScreen());
        // A tap on "minutes"; the dialog's own dismiss is posted to its window, so it is dismissed here.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getListView().performItemClick(null, 1, 1);
        dialog.dismiss();
        // Idling runs the posted work, so the summary reflects the new value.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("minutes", duration.getSummary());
        // The stored choice must read back as the minutes enum value, not only as summary text.
        assertEquals(Preferences.DurationType.minutes, Preferences.getPreferences(activity).getDurationConversion());

        fragment.findPreference("editendtimes").performClick(fragment.getPreferenceScreen());
        // Only the end of the started component's class name is checked.
        assertTrue(shadowOf(activity).getNextStartedActivity().getComponent().getClassName().endsWith("SetPredefinedEndTimesActivity"));
    }
}

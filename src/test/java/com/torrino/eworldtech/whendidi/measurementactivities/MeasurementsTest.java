/*
 * Adds measurements through MainMeasurementsActivity's add dialog and checks both the list and
 * storage. A named measurement appears after the five already listed, as its name with the symbol
 * in brackets, and its duration flag is stored. A name of only spaces gives a toast and adds
 * nothing.
 */
package com.torrino.eworldtech.whendidi.measurementactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.torrino.eworldtech.whendidi.R;
import com.torrino.eworldtech.whendidi.utils.StorageHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MeasurementsTest {

    @Test
    public void addMeasurementAndRefuseEmptyName() {
        MainMeasurementsActivity activity = Robolectric.buildActivity(MainMeasurementsActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        add(activity, "Laps", "lp", true);
        // Five measurements exist beforehand, so the new one is at position 5 and is fetched as id
        // 6.
        assertEquals(6, list.getCount());
        assertEquals("Laps (lp)", list.getItemAtPosition(5));
        assertTrue(StorageHelper.getMeasurementStorageUtils(activity).fetchById(6).isDuration());

        // A name made only of spaces is treated as empty.
        add(activity, "  ", "x", false);
        assertEquals("Please enter a name", ShadowToast.getTextOfLatestToast());
        assertEquals(6, list.getCount());
        // Both the list and the stored measurements still hold six entries.
        assertEquals(6, StorageHelper.getMeasurementStorageUtils(activity).fetchAllMeasurementsList().size());
    }

    /**
     * Opens the dialog from the menu, fills its three fields, presses the positive button and then
     * idles so the list refresh runs.
     */
    private void add(MainMeasurementsActivity activity, String name, String symbol, boolean duration) {
        shadowOf(activity).clickMenuItem(MainMeasurementsActivity.MENU_ADD_MEASUREMENT);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.measurement_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.measurement_symbol)).setText(symbol);
        ((CheckBox) dialog.findViewById(R.id.measurement_duration)).setChecked(duration);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

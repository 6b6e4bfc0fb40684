/*
 * Tests the backup screens through a shared roundTrip. It grants storage, adds one event and sees
 * restore fail. It adds a second event and backs up, then adds a third and restores, expecting two
 * events again. The SD card test first proves that the backup button asks for the storage
 * permission when it lacks it. The cloud test also shows that one service's backup is not visible
 * to another.
 */
package com.torrino.eworldtech.whendidi.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.database.Cursor;
import android.widget.TextView;

import com.torrino.eworldtech.whendidi.R;
import com.torrino.eworldtech.whendidi.alerts.AlertsTest;
import com.torrino.eworldtech.whendidi.data.Topic;
import com.torrino.eworldtech.whendidi.utils.StorageHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J13: backup and restore on the SD card and through the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    /** Backs up with two events, adds a third and restores: two again, with the toasts shown. */
    private static void roundTrip(Activity activity, boolean cloud) throws Exception {
        // Granted here, after the SD card test's first click, so that this click and the later
        // ones proceed.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Topic run = AlertsTest.addTopic(activity, "Run");
        AlertsTest.addEvent(activity, run);
        activity.findViewById(R.id.restore).performClick();
        assertEquals("No backup found", ShadowToast.getTextOfLatestToast());
        // Label text and event count are joined into one string, so a single assertion checks
        // both.
        assertEquals("No backup made yet 1", ((TextView) activity.findViewById(R.id.last_backup)).getText() + " " + countEvents(activity));
        AlertsTest.addEvent(activity, run);
        activity.findViewById(R.id.backup).performClick();
        assertEquals("Backup done Last backup: ", ShadowToast.getTextOfLatestToast() + " "
                + ((TextView) activity.findViewById(R.id.last_backup)).getText().toString().replaceAll(": .*", ": "));
        AlertsTest.addEvent(activity, run);
        if (cloud) {
            BackupActivity.getBackupFile().delete(); // the restore must read the cloud's copy
        }
        activity.findViewById(R.id.restore).performClick();
        // Two events shows that the restore replaced the data, dropping the third event added
        // after the backup.
        assertEquals("Restore done 2", ShadowToast.getTextOfLatestToast() + " " + countEvents(activity));
    }

    private static int countEvents(Activity activity) {
        // Counts the rows returned for a null selection, and closes the cursor to release it.
        Cursor cursor = StorageHelper.getEventsStorageUtils(activity).fetchCursorBySelection(null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void sdCardAsksPermissionThenRoundTrips() throws Exception {
        BackupActivity activity = Robolectric.buildActivity(BackupActivity.class).setup().get();
        activity.findViewById(R.id.backup).performClick();
        // Without the permission, backup only requests it and writes no file.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(BackupActivity.getBackupFile().exists());
        roundTrip(activity, false);
    }

    @Test
    public void cloudRoundTrips() throws Exception {
        // Passing true deletes the local file before restoring, so the restore has to come from
        // the service's own copy.
        roundTrip(Robolectric.buildActivity(DropboxActivity.class).setup().get(), true);
        // Each service keeps its own folder: Google Drive has no backup.
        Robolectric.buildActivity(GoogleDriveActivity.class).setup().get().findViewById(R.id.restore).performClick();
        assertEquals("No backup found", ShadowToast.getTextOfLatestToast());
    }
}

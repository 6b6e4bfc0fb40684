/*
 * Copies the database file to a WhenDidI folder on external storage and back. It records the
 * backup time under KEY_LAST_BACKUP in app data. The static backup(Context) works without this
 * screen, while onBackup and onRestore are button handlers that first check the storage
 * permission. When getCloudFolder returns a folder, a backup is also uploaded. A restore then
 * takes a downloaded copy in the cache directory in place of the local file. The database adapter
 * is closed before each copy.
 */
package com.torrino.eworldtech.whendidi.backup;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.torrino.eworldtech.whendidi.BaseActivity;
import com.torrino.eworldtech.whendidi.R;
import com.torrino.eworldtech.whendidi.storage.AppDataStorageUtils;
import com.torrino.eworldtech.whendidi.storage.StorageObservers;
import com.torrino.eworldtech.whendidi.storage.WhenDidIDatabaseAdapter;
import com.torrino.eworldtech.whendidi.utils.ApplicationUtils;
import com.torrino.eworldtech.whendidi.utils.ConversionUtils;
import com.torrino.eworldtech.whendidi.utils.Logger;
import com.torrino.eworldtech.whendidi.utils.StorageHelper;
import com.torrino.eworldtech.whendidi.widget.MainWidgetProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import cloud.CloudFolder;

/**
 * Backs the database up to the SD card and restores it from there. Subclasses add a cloud account.
 */
public class BackupActivity extends BaseActivity {
    private static final String KEY_LAST_BACKUP = "lastbackup";
    /**
     * The same name is used for the live database file, the local backup file and the cloud
     * object.
     */
    private static final String DB_NAME = WhenDidIDatabaseAdapter.DATABASE_NAME;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate( savedInstanceState);
        setContentView( R.layout.backup);
        showLastBackup();
    }

    /** The cloud account this screen also backs up to, or null for the SD card alone. */
    protected CloudFolder getCloudFolder() {
        // Subclasses override this. Null keeps backup and restore on the local file alone.
        return null;
    }

    /** <external storage>/WhenDidI/whendidi.db */
    public static File getBackupFile() {
        return new File( new File( Environment.getExternalStorageDirectory(), "WhenDidI"), DB_NAME);
    }

    /** Copies the database to the backup file and records the time; false when that fails. */
    public static boolean backup( Context context) {
        AppDataStorageUtils appDataStorageUtils = StorageHelper.getAppDataStorageUtils( context);
        // Kept so that a failed copy can put the earlier time back.
        String previous = appDataStorageUtils.getValue( KEY_LAST_BACKUP);
        // Stored first, so a restored database shows the time of its own backup.
        appDataStorageUtils.setValue( KEY_LAST_BACKUP, String.valueOf( System.currentTimeMillis()));
        File file = getBackupFile();
        try {
            ApplicationUtils.getApplication( context).getDBAdapter().close();
            // Creates the WhenDidI folder on the first backup; if it cannot be made, the copy
            // fails with an IOException instead.
            file.getParentFile().mkdirs();
            copy( context.getDatabasePath( DB_NAME), file);
            return true;
        } catch ( IOException e) {
            Logger.logError( "BackupActivity.backup() failed", e);
            // Puts back the earlier value, so the screen keeps showing the last backup that
            // worked.
            appDataStorageUtils.setValue( KEY_LAST_BACKUP, previous);
            return false;
        }
    }

    public void onBackup( View view) {
        // When the permission had to be requested the handler stops here, and the user taps again
        // after granting it.
        if ( askPermission()) {
            return;
        }
        boolean done = backup( this);
        try {
            // Uploads only after a local backup that worked. An upload failure reports failure
            // even though the local file was written.
            if ( done && getCloudFolder() != null) {
                getCloudFolder().upload( getBackupFile());
            }
        } catch ( IOException e) {
            Logger.logError( "BackupActivity.onBackup() upload failed", e);
            done = false;
        }
        Toast.makeText( this, done ? R.string.backup_done : R.string.backup_failed, Toast.LENGTH_SHORT).show();
        showLastBackup();
    }

    public void onRestore( View view) {
        if ( askPermission()) {
            return;
        }
        File file = getBackupFile();
        try {
            if ( getCloudFolder() != null) {
                // The cached copy is deleted first, so the exists() check below only finds a file
                // that this download produced.
                file = new File( getCacheDir(), DB_NAME);
                file.delete();
                getCloudFolder().download( DB_NAME, file);
            }
            if ( !file.exists()) {
                Toast.makeText( this, R.string.no_backup_found, Toast.LENGTH_SHORT).show();
                return;
            }
            // The adapter reopens the restored file on its next getDatabase().
            getDBAdapter().close();
            copy( file, getDatabasePath( DB_NAME));
            Toast.makeText( this, R.string.restore_done, Toast.LENGTH_SHORT).show();
        } catch ( IOException e) {
            Logger.logError( "BackupActivity.onRestore() failed", e);
            Toast.makeText( this, R.string.restore_failed, Toast.LENGTH_SHORT).show();
        }
        // Reached after both success and a failed copy, but not when no backup was found.
        // Observers and widgets reload because the whole database may have changed.
        StorageObservers.INSTANCE.notifyObservers();
        MainWidgetProvider.broadCastUpdate( this, -1);
        showLastBackup();
    }

    /** Asks for the storage permission when it is missing; true when it had to ask. */
    private boolean askPermission() {
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if ( ApplicationUtils.isPermissionRequired( this, permission)) {
            ApplicationUtils.requestPermission( this, permission, ApplicationUtils.CALLBACK_EXTERNAL_STORAGE_PERMISSION);
            return true;
        }
        return false;
    }

    private void showLastBackup() {
        String lastBackup = getAppDataStorageUtils().getValue( KEY_LAST_BACKUP);
        // Null means no backup was ever recorded. Otherwise the value is the epoch milliseconds
        // string written by backup().
        setTextView( R.id.last_backup, lastBackup == null ? getString( R.string.never_backed_up)
                : getString( R.string.last_backup, ConversionUtils.formatDateTime( Long.parseLong( lastBackup))));
    }

    private static void copy( File from, File to) throws IOException {
        InputStream in = new FileInputStream( from);
        try {
            OutputStream out = new FileOutputStream( to);
            try {
                byte[] buffer = new byte[8192];
                // read returns -1 at end of file, which ends the loop. The nested finally blocks
                // close both streams even when a read or write throws.
                for ( int n; ( n = in.read( buffer)) > 0; ) {
                    out.write( buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}

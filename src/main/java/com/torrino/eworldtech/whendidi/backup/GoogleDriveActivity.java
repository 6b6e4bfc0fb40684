package com.torrino.eworldtech.whendidi.backup;

import android.os.Bundle;

import com.torrino.eworldtech.whendidi.R;

import cloud.CloudFolder;

/**
 * Backup screen that also keeps the backup in the user's Google Drive.
 */
public class GoogleDriveActivity extends BackupActivity {
    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate( savedInstanceState);
        setTitle( R.string.google_drive_title);
    }

    @Override
    protected CloudFolder getCloudFolder() {
        return new CloudFolder( this, "googledrive");
    }
}

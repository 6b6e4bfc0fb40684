package com.torrino.eworldtech.whendidi.backup;

import android.os.Bundle;

import com.torrino.eworldtech.whendidi.R;

import cloud.CloudFolder;

/**
 * Backup screen that also keeps the backup in the user's Dropbox.
 */
public class DropboxActivity extends BackupActivity {
    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate( savedInstanceState);
        setTitle( R.string.dropbox_title);
    }

    @Override
    protected CloudFolder getCloudFolder() {
        return new CloudFolder( this, "dropbox");
    }
}

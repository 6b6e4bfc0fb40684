/*
 * Static helpers that reach the application object and its preferences, test the Android version,
 * and check or request runtime permissions.
 */
package com.torrino.eworldtech.whendidi.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.torrino.eworldtech.whendidi.WhenDidIApplication;
import com.torrino.eworldtech.whendidi.prefs.Preferences;

public class ApplicationUtils {
    /**
     * Passed to requestPermissions as the request code; the activity's onRequestPermissionsResult
     * receives it back to match the answer to this request.
     */
    public static final int CALLBACK_EXTERNAL_STORAGE_PERMISSION = 171;

    /**
     * The cast requires the manifest's application class to be WhenDidIApplication; any other
     * class throws ClassCastException.
     */
    public static WhenDidIApplication getApplication(Context context) {
        return (WhenDidIApplication)context.getApplicationContext();
    }

    public static Preferences getPreferences(Context context) {
        WhenDidIApplication application = (WhenDidIApplication)context.getApplicationContext();
        return application.getPreferences();
    }

    public static boolean isOldAndroid() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
    }


    public static boolean isICSAndroid() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * Returns true only for an explicit denial; both a grant and any other check result give
     * false.
     */
    public static boolean isPermissionRequired(Context context, String requiredPermission) {
        int permissionCheck = ContextCompat.checkSelfPermission(context,
                requiredPermission);

        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            Logger.logDebug("ShareBuilder.isPermissionRequired() Permission Granted");
        } else if (permissionCheck == PackageManager.PERMISSION_DENIED){
            Logger.logDebug("ShareBuilder.isPermissionRequired() Permission Denied");
            return true;
        } else {
            Logger.logDebug("ShareBuilder.isPermissionRequired() Unknown permission check");
        }
        return false;
    }

    /**
     * Asks only when the permission is not already granted, and returns right away; the user's
     * answer arrives later through the activity's permission callback, carrying callbackConstant.
     */
    public static void requestPermission(Activity activity, final String requiredPermission, final int callbackConstant) {
        int permissionCheck = ContextCompat.checkSelfPermission(activity.getApplicationContext(), requiredPermission);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{requiredPermission},
                    callbackConstant);
        }
    }
}

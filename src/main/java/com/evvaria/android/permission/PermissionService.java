/*
 * Requests Android runtime permissions for an activity and reports each outcome through a
 * PermissionCallback. askForPermissions checks each permission, calls onPermissionGranted for
 * those already held, and sends the rest in one system request tagged with a fixed request code.
 * The activity must pass its own onRequestPermissionsResult arguments to this class's method,
 * which matches that code and calls granted or denied for each entry. A separate helper opens the
 * app details settings screen.
 */
package com.evvaria.android.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service for asking for Android Permissions at runtime.
 */
public class PermissionService {

    private static final Logger logger = LoggerFactory.getLogger(PermissionService.class);

    /**
     * Request code shared by the outgoing request and the result filter, so results carrying any
     * other code are ignored.
     */
    private static final int EVVARIA_PERMISSION_REQUEST = 213;

    /**
     * Callbacks for already-granted permissions run on the UI thread, immediately if the caller is
     * already on it. An empty permissions list does nothing.
     */
    public void askForPermissions(final Activity activity, final PermissionCallback callback, final String... permissions) {
        List<String> permissionsThatNeedGranting = new ArrayList<>();

        for (int count = 0; count < permissions.length; count++) {
            final String permission = permissions[count];
            boolean isPermissionGranted = isPermissionGranted(activity, permission);
            logger.info("Permission {}, already granted: {}", permission, isPermissionGranted);
            if (!isPermissionGranted) {
                permissionsThatNeedGranting.add(permission);
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        logger.info("Permission {} is already granted", permission);
                        callback.onPermissionGranted(permission);
                    }
                });
            }
        }

        // Only the ungranted permissions are requested, all in one call. For example, asking for
        // three where one is held gives one granted callback and one system request for the other
        // two.
        if (permissionsThatNeedGranting.size() > 0) {
            logger.info("{} permissions do not need explanation rationale");
            final String[] finalPermissionsThatNeedGranting = new String[permissionsThatNeedGranting.size()];
            permissionsThatNeedGranting.toArray(finalPermissionsThatNeedGranting);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (String permission : finalPermissionsThatNeedGranting) {
                        logger.info("Requesting permission: {}", permission);
                    }
                    ActivityCompat.requestPermissions(activity, finalPermissionsThatNeedGranting, EVVARIA_PERMISSION_REQUEST);
                }
            });
        }
    }

    /**
     * Single-permission shorthand for the varargs method.
     */
    public void askForPermission(Activity activity, PermissionCallback callback, String permission) {
        askForPermissions(activity, callback, permission);
    }

    public void startSettingsActivity(Activity activity, String packageName) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package" scheme URI tells the settings screen which app's details to show.
        Uri uri = Uri.fromParts("package", packageName, null);
        intent.setData(uri);
        activity.startActivity(intent);
    }

    public boolean isPermissionGranted(Context context, String permission) {
        // Checks against the application context, so any Context, including the activity, gives
        // the same answer.
        return (ContextCompat.checkSelfPermission(context.getApplicationContext(), permission)
                == PackageManager.PERMISSION_GRANTED);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, PermissionCallback callback) {
        logger.info("Permission result for {} permissions", permissions != null ? permissions.length : 0);
        if (callback != null) {
            if (requestCode == EVVARIA_PERMISSION_REQUEST) {
                // The loop follows grantResults, so an empty array, which the system can return
                // when the request is interrupted, produces no callbacks.
                for (int i = 0; i < grantResults.length; i++) {
                    String permission = permissions[i];
                    boolean wasGranted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                    logger.info("Permission result for {}, granted: {}", permission, wasGranted);

                    if (wasGranted) {
                        callback.onPermissionGranted(permission);
                    } else {
                        callback.onPermissionDenied(permission);
                    }
                }
            }
        }
    }

    /**
     * Receives one call per permission, either from askForPermissions for permissions already held
     * or from onRequestPermissionsResult for requested ones.
     */
    public interface PermissionCallback {

        void onPermissionGranted(String permission);

        void onPermissionDenied(String permission);
    }
}

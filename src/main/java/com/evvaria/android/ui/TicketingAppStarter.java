/*
 * Opens a ticketing app by package name, falling back to its store page. buildIntent checks
 * whether the package is installed and picks an action intent, the app's launcher intent or a
 * market intent. startTicketingIntentOrShowDialog then starts that intent; if nothing handles it,
 * it asks the user whether to open the store page from marketUrl. getMarketUrlForPackage builds
 * such a store URL from a package name.
 */
package com.evvaria.android.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.evvaria.android.Configuration;
import com.evvaria.android.R;

public class TicketingAppStarter {

    /** Returns Android market intent if the specified package is not installed, otherwise an
     * intent for the given action or the normal launcher intent. */
    public Intent buildIntent(Context context, String packageName, String androidAction, String didokExtraKey,
                              String didokCode, String marketUrl) {
        Intent intent;
        if (context == null) {
            throw new NullPointerException("No context specified.");
        }
        if (packageName == null) {
            throw new NullPointerException("No package name specified.");
        }
        // When installed, the given action is sent only to that package, unless configuration
        // disables actions or the action is empty. In that case the app's launcher intent is used,
        // or the store page if the app has no launcher.
        if (isPackageInstalled(packageName, context)) {
            if (Configuration.isDoNotUseActionForTicketApp()
                    || TextUtils.isEmpty(androidAction)) {
                intent = getLauncherOrMarketIntent(marketUrl, packageName,
                        context);
            } else {
                intent = new Intent(androidAction);
                intent.setPackage(packageName);
                // NEW_TASK lets this intent be started from a non-activity context. CLEAR_TOP
                // removes activities above an existing instance of the target in its task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            }
            // The code extra is added to whichever intent was picked, including a market intent
            // from the launcher fallback, and only when the code has a non-blank character. For
            // example, "  " is skipped.
            if (isNotEmptyDidok(didokCode)) {
                intent.putExtra(didokExtraKey, didokCode);
            }
        } else {
            // When the package is not installed, the store page is opened and no code extra is
            // attached.
            intent = getMarketIntent(marketUrl);
        }
        return intent;
    }

    public void startTicketingIntentOrShowDialog(final Context context, Intent intent,
                                                 final String marketUrl) {
        // first try to start intent
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Reached only when no activity resolves the intent, for example when the package has
            // no activity for the action. Other runtime exceptions from startActivity propagate to
            // the caller.
            showAlert(context, context.getString(R.string.update_dialog_message), marketUrl);
        }
    }

    public String getMarketUrlForPackage(String packageName) {
        return "market://details?id=" + packageName;
    }

    private Intent getLauncherOrMarketIntent(String marketUrl, String packageName,
                                             Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {
            return launchIntent;
        } else {
            return getMarketIntent(marketUrl);
        }
    }

    private Intent getMarketIntent(String marketUrl) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
    }

    private void showAlert(final Context context, String message, final String url) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button opens the store page; the negative and any other button
                // do nothing here and let the dialog close.
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        return;
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = getMarketIntent(url);
                        try {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // no app store on the device: nothing can install the app
                        }
                        break;
                    default:
                        return;
                }
            }
        };
        new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(R.string.yes, listener).setNegativeButton(R.string.no, listener)
                .show();
    }

    /**
     * trim() strips leading and trailing whitespace and control characters, so a code made only of
     * those counts as empty.
     */
    private boolean isNotEmptyDidok(String didokCode) {
        return didokCode != null && didokCode.trim().length() > 0;
    }

    /**
     * The returned info is ignored: only whether NameNotFoundException is thrown matters, and that
     * exception means the package is absent.
     */
    private boolean isPackageInstalled(String packageName, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}

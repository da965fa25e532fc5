package com.evvaria.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.evvaria.android.Configuration;
import com.evvaria.android.R;
import com.evvaria.android.core.ConnectionUtils;

/**
 * Provides support for showing AlertDialogs.
 */
public final class MessageUtils {

    private static final String LOG_TAG = "ActivityHelper";

    private MessageUtils() {

    }

    /**
     * Shows an error dialog with the given message.
     *
     * @param message The message to display.
     */
    public static void showErrorDialog(Context context, CharSequence message) {
        try {
            new AlertDialog.Builder(context).setMessage(message).setNeutralButton(context.getString(R.string.ok), null).show();
        } catch (RuntimeException e) {
            Log.e(LOG_TAG, "Can not show error message, screen already gone.", e);
        }
    }

    public static void showErrorDialogWithClickListener(Context context, CharSequence message, DialogInterface.OnClickListener listener) {
        showErrorDialogWithClickListener(context, message, listener, R.string.ok);
    }

    /**
     * Shows an error dialog with the given message.
     *
     * @param message             The message to display.
     * @param listener            The listener to notify when the dialog is closed with the button.
     * @param okButtonStringResId The ok button string id; ok is default.
     */
    public static void showErrorDialogWithClickListener(Context context, CharSequence message, DialogInterface.OnClickListener listener,
                                                        final int okButtonStringResId) {
        try {
            new AlertDialog.Builder(context).setMessage(message).setNeutralButton(context.getString(okButtonStringResId), listener).show();
        } catch (RuntimeException e) {
            Log.e(LOG_TAG, "Can not show error message, screen already gone.", e);
        }
    }

    /**
     * Pops up an alert dialog with one of the buttons ["Ok", "Cancel"].
     *
     * @param okIntent         : optional : the intent to start when the user press Ok button
     */
    public static void showDialog(final Context context, CharSequence title, CharSequence message, final Intent okIntent,
                                  boolean showCancelButton) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message).setTitle(title).setCancelable(false)
                    .setNeutralButton(context.getText(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (okIntent != null) {
                        context.startActivity(okIntent);
                    } else {
                        dialog.cancel();
                    }
                }
            });
            if (showCancelButton) {
                builder.setNegativeButton(context.getText(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
            }
            builder.create().show();
        } catch (RuntimeException e) {
            Log.e("AbstractStandardAct", "Can not show error message, screen already gone.", e);
        }
    }

    public static boolean checkConnectionAndDisplayMessage(Activity activity) {
        boolean hasConnection = ConnectionUtils.hasConnection();
        if (!hasConnection) {
            showErrorDialog(activity, ConnectionUtils.getNoConnectionMessage());
        }
        return hasConnection;
    }

    public static void showAppUpdateMessage(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + Configuration.getClientPackage()));

        MessageUtils.showDialog(context, context.getText(R.string.app_update_required_title), //
                context.getString(R.string.app_update_required_message, "Google Play", context.getText(R.string.app_name)), //
                intent, true);
    }

    /**
     * Creates an AlertDialog with a title, message and positive and negative button.
     * @param title Can be null.
     * @param message Can be null.
     * @param positiveButtonId Can be -1.
     * @param negativeButtonId Can be -1.
     * @param positiveButtonListener Can be null.
     * @param negativeButtonListener Can be null.
     * @return An android.support.v7.app.AlertDialog.
     */
    public static android.support.v7.app.AlertDialog createPositiveNegativeDialog(Context context, String title, String message, int positiveButtonId, int negativeButtonId,
                                                           DialogInterface.OnClickListener positiveButtonListener, DialogInterface.OnClickListener negativeButtonListener) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);

        if(title != null) {
            builder.setTitle(title);
        }

        if(message != null) {
            builder.setMessage(message);
        }

        if(positiveButtonId != -1 && positiveButtonListener != null) {
            builder.setPositiveButton(positiveButtonId, positiveButtonListener);
        }

        if(negativeButtonId != -1 && negativeButtonListener != null) {
            builder.setNegativeButton(negativeButtonId, negativeButtonListener);
        }

        return builder.create();
    }

}

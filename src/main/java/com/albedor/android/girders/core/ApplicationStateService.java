package com.albedor.android.girders.core;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Bound service that checks, after a delay, whether the application has left the foreground, and
 * runs the matching action. Apps in the allowed external apps list may be in front without the
 * application counting as sent to background.
 */
public class ApplicationStateService extends Service {

    private final IBinder binder = new LocalBinder();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private List<String> allowedExternalApps = new ArrayList<String>();

    /** Binder that hands out the service within the process. */
    public class LocalBinder extends Binder {
        public ApplicationStateService getService() {
            return ApplicationStateService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setAllowedExternalApps(List<String> allowedExternalApps) {
        this.allowedExternalApps = allowedExternalApps;
    }

    /**
     * After the delay, runs {@code actionOfAppStateFailed} if the application is in the background and no
     * allowed external app is in front, else {@code actionOfAppStateOk}. Either may be null.
     */
    public void executeDelayed(final Runnable actionOfAppStateFailed, final Runnable actionOfAppStateOk, long delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean failed = isApplicationSentToBackground(ApplicationStateService.this)
                        && !isAllowedExternalAppInFront();
                Runnable action = failed ? actionOfAppStateFailed : actionOfAppStateOk;
                if (action != null) {
                    action.run();
                }
            }
        }, delay);
    }

    private boolean isAllowedExternalAppInFront() {
        for (String packageName : allowedExternalApps) {
            if (isInForeground(this, packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true if no process of the application runs in the foreground
     */
    public static boolean isApplicationSentToBackground(Context context) {
        return !isInForeground(context, context.getPackageName());
    }

    private static boolean isInForeground(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && process.processName.startsWith(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }
}

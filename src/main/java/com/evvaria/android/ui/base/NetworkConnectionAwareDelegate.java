/*
 * Polls for network connectivity on the thread that builds it and reports to one listener. run()
 * queues a first check. A success calls onConnectionEstablished; a first failure calls
 * onConnectionFailed once. After that failure the check repeats every CHECK_INTERVAL milliseconds
 * until it succeeds or stop() is called. All state lives in one Handler's message queue, so
 * listener calls run on that thread.
 */
package com.evvaria.android.ui.base;

import android.os.Handler;
import android.os.Message;

import com.evvaria.android.core.ConnectionUtils;

public class NetworkConnectionAwareDelegate {

    private final NetworkConnectionListener networkConnectionListener;

    private static final int RUN = 1, STOP = 2, CHECK = 3;
    private static final int CHECK_INTERVAL = 2000;
    /**
     * Bound to the looper of the constructing thread, so that thread must already have one.
     */
    private Handler connectionCheckingHandler;

    public interface NetworkConnectionListener {
        void onConnectionEstablished();

        void onConnectionFailed();
    }

    public NetworkConnectionAwareDelegate(NetworkConnectionListener networkConnectionListener) {
        this.networkConnectionListener = networkConnectionListener;

        connectionCheckingHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {

                switch (msg.what) {
                    case RUN:
                    case CHECK:
                        // check for connection
                        boolean success = ConnectionUtils.hasConnection();

                        if (success) {
                            networkConnectionListener.onConnectionEstablished();

                            connectionCheckingHandler.removeMessages(RUN);
                            connectionCheckingHandler.removeMessages(CHECK);
                        } else {
                            // Only the first, RUN-triggered failure is reported; later failures
                            // just reschedule, so the listener is not told it failed every two
                            // seconds.
                            if (msg.what == RUN) {
                                // first time fail -> notify outer
                                networkConnectionListener.onConnectionFailed();
                                connectionCheckingHandler.removeMessages(RUN);
                                connectionCheckingHandler.sendEmptyMessage(CHECK);
                            } else {
                                // still no connection -> check again later
                                connectionCheckingHandler.removeMessages(CHECK);
                                connectionCheckingHandler.sendEmptyMessageDelayed(CHECK, CHECK_INTERVAL);
                            }
                            return false;
                        }
                        break;

                    case STOP:
                        // Drops every pending message, including a delayed CHECK, which ends
                        // polling; messages already queued ahead of STOP still run first.
                        connectionCheckingHandler.removeCallbacksAndMessages(null);
                        break;

                }

                return true;
            }
        });
    }

    public void run() {
        connectionCheckingHandler.sendEmptyMessage(RUN);
    }

    public void stop() {
        connectionCheckingHandler.sendEmptyMessage(STOP);
    }
}

/*
 * Keeps, for each owner object, the local broadcast receivers registered for it, so they can all
 * be unregistered together. processAnnotations scans an object's methods. Each method marked with
 * the receiver annotation gets an anonymous receiver that calls it with the Intent. Each method
 * marked with the pre-create annotation is invoked at once with no arguments. For the two checked
 * owner types, every receiver action must also appear as a pre-create action, or a
 * RuntimeException is thrown.
 */
package com.albedor.android.girders.core.ui.common;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.albedor.android.girders.core.GirdersApp;
import com.albedor.android.girders.core.ui.activity.BroadcastSupportActivity;
import com.albedor.android.girders.core.ui.delegate.BaseActivityDelegate;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BroadcastReceivers {

    private static final String LOG_TAG = "BroadcastReceivers";

    /**
     * Keyed by the owner's equals and hashCode; an owner's list grows with each registerReceiver
     * call and is dropped only by unregisterReceivers.
     */
    private Map<Object, List<android.content.BroadcastReceiver>> map = new HashMap<Object, List<android.content.BroadcastReceiver>>();

    /**
     * Registers with the LocalBroadcastManager of the app instance, so only broadcasts sent
     * through that manager reach the receiver; two calls for one owner keep both receivers.
     */
    public void registerReceiver(Object owner, android.content.BroadcastReceiver receiver, String action) {
        if (!map.containsKey(owner)) {
            // create list if not existing
            map.put(owner, new ArrayList<android.content.BroadcastReceiver>());
        }
        map.get(owner).add(receiver);
        // Intent filter for action
        IntentFilter intentFilter = new IntentFilter(action);
        // register
        LocalBroadcastManager.getInstance(GirdersApp.getInstance()).registerReceiver(receiver, intentFilter);
    }

    /**
     * For an owner with no list, nothing is unregistered and the remove changes nothing.
     */
    public void unregisterReceivers (Object owner) {
        List<android.content.BroadcastReceiver> list = map.get(owner);
        if (list != null) {
	        for (android.content.BroadcastReceiver receiver : list) {
		        LocalBroadcastManager.getInstance(GirdersApp.getInstance()).unregisterReceiver(receiver);
	        }
        }
        // forget all receivers of this object
        map.remove(owner);
    }

    public void processAnnotations (final Object object) {
	    List<String> actions = new ArrayList<String>();
        List<String> preCreateActionList = new ArrayList<String>();
        // getMethods returns only public methods, inherited ones included, so non-public annotated
        // methods are ignored.
        for (final Method method : object.getClass().getMethods()) {
            BroadcastReceiver annotation = method.getAnnotation(BroadcastReceiver.class);
            BroadcastPreCreateAction preCreateAction = method.getAnnotation(BroadcastPreCreateAction.class);
            if (annotation != null) {
                // register for the action
	            registerReceiver(object, new android.content.BroadcastReceiver() {
		            @Override
		            public void onReceive(Context context, Intent intent) {
			            // forward
			            try {
				            // The annotated method must take a single parameter that accepts an
				            // Intent; otherwise invoke fails and the error is only logged.
				            method.invoke(object, intent);
			            } catch (Exception e) {
				            Log.e(LOG_TAG, "Problem calling method " + method.getName() + " annotated with BroadcastReceiver", e);
			            }
		            }
	            }, annotation.action());
	            // add to list
	            actions.add(annotation.action());

            }
            if (preCreateAction != null) {
                // invoke method
                try {
	                // Invoked with no arguments, so the method must take none; on failure the
	                // error is logged and the action is still counted as defined.
	                method.invoke(object);
                } catch (Exception e) {
	                Log.e(LOG_TAG, "Problem calling method " + method.getName() + " annotated with BroadcastPreCreateAction", e);
                }
                preCreateActionList.add(preCreateAction.action());
            }
        }
        // check if the pre-create actions are defined for every action
        if (object instanceof BroadcastSupportActivity || object instanceof BaseActivityDelegate) {
	        for (String action : actions) {
	            // Example: receiver actions A and B with a pre-create action only for A throws for
	            // B, after the receivers for both are already registered.
	            if (!preCreateActionList.contains(action)) {
	                throw new RuntimeException("Annotation BroadcastPreCreateAction is missing for action: " + action);
	            }
	        }
        }
    }

}

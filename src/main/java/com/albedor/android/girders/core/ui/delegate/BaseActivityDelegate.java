/*
 * Base for objects that attach to an activity and get its lifecycle calls, which default to doing
 * nothing except on resume and pause. On resume it registers the delegate's annotated broadcast
 * receivers through the app-wide registry, and on pause it unregisters them. The receivers are
 * therefore active only between those two calls.
 */
package com.albedor.android.girders.core.ui.delegate;

import android.app.Activity;
import android.os.Bundle;

import com.albedor.android.girders.core.GirdersApp;
import com.albedor.android.girders.core.ui.activity.ApplicationStateSupportActivity;
import com.albedor.android.girders.core.ui.activity.DelegatesSupportActivity;
import com.albedor.android.girders.core.ui.common.BroadcastReceivers;
import com.albedor.android.girders.core.ui.common.IActivityLifecycle;

public abstract class BaseActivityDelegate implements IActivityLifecycle {

	private DelegatesSupportActivity mActivity;

	private BroadcastReceivers broadcastReceivers = GirdersApp.getInstance().getBroadcastReceivers();

	public BaseActivityDelegate(Activity activity) {
		// A null activity, or one of any other type, leaves mActivity null, so getActivity returns
		// null and the delegate is not registered with any activity.
		if (activity != null && activity instanceof DelegatesSupportActivity) {
			mActivity = (DelegatesSupportActivity)activity;
			mActivity.registerDelegate(this);
		}
	}

	public ApplicationStateSupportActivity getActivity() {
		return mActivity;
	}

	/*
	 * Default implementations
	 */

	public void activityCreate(Bundle savedInstanceState) {}
	public void activityPostCreate(Bundle savedInstanceState) {}
	public void activityStart() {}
	public void activityRestart() {}
	public void activityPostResume() {}
	public void activityStop() {}
	public void activityDestroy() {}
	public void activityResume() {
		// Each resume also reruns the pre-create methods and throws if a receiver action has no
		// matching pre-create action.
		broadcastReceivers.processAnnotations(this);
	}
	public void activityPause() {
		broadcastReceivers.unregisterReceivers(this);
	}

}

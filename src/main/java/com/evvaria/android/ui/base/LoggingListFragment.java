/*
 * A list-fragment base that logs every lifecycle callback under a tag chosen by the subclass. It
 * tracks whether its view has been torn down and restyles the list's empty-text view.
 * Fragment-started activities go through the same "Extended" class redirect that
 * ExtendingSupportActivity applies to activity launches.
 */
package com.evvaria.android.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvaria.android.R;

public abstract class LoggingListFragment extends ListFragment {

	/**
	 * This field initialiser runs during superclass construction, before any subclass field is
	 * set, so getLogTag implementations must not depend on their own instance fields.
	 */
	private String logTag = getLogTag();
	private TextView emptyView;
	/**
	 * Cleared in onViewCreated and set in onDestroyView, so it is true only between a view's
	 * destruction and the next view's creation.
	 */
	boolean viewDestroyed = false;

	public abstract String getLogTag();

	@Override
	public void onAttach(Activity activity) {
		Log.i(logTag, "onAttach(" + activity.getClass().getSimpleName() + ")");
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(logTag, "onCreate()");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(logTag, "onCreateView()");
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// Id of the empty view created internally by the support ListFragment
		View emptyViewAux = view.findViewById(0x00ff0001);
		// The instanceof check also rejects null when the id is not found.
		if (emptyViewAux instanceof TextView) {
			emptyView = (TextView) emptyViewAux;
		}
		// Falls back to whatever empty view the ListView itself reports.
		if (emptyView == null) {
			emptyViewAux = getListView().getEmptyView();
			if (emptyViewAux instanceof TextView) {
				emptyView = (TextView) emptyViewAux;
			}
		}
		if (emptyView != null) {
			// The empty text gets the list subtitle colour and a fixed 17dip size, so it scales
			// with density rather than with the user's font setting.
			int color = getActivity().getResources().getColor(R.color.list_subtitle_normal);
			emptyView.setTextColor(color);
			emptyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		}
		return view;
	}

	protected TextView getEmptyView() {
		return emptyView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Log.i(logTag, "onViewCreated()");
		super.onViewCreated(view, savedInstanceState);
		viewDestroyed = false;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.i(logTag, "onActivityCreated()");
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onStart() {
		Log.i(logTag, "onStart()");
		super.onStart();
	}

	@Override
	public void onResume() {
		Log.i(logTag, "onResume()");
		super.onResume();
	}

	@Override
	public void onPause() {
		Log.i(logTag, "onPause()");
		super.onPause();
	}

	@Override
	public void onStop() {
		Log.i(logTag, "onStop()");
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		Log.i(logTag, "onDestroyView()");
		viewDestroyed = true;
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		Log.i(logTag, "onDestroy()");
		super.onDestroy();
	}
	
	public boolean isViewDestroyed() {
		// Also true once the fragment is detached (no activity), so asynchronous callbacks can use
		// this single check before touching views.
		return viewDestroyed || getActivity() == null;
	}

	@Override
    public void startActivity(Intent intent) {
		// The host activity supplies the package for the rewritten component.
		ExtendingSupportActivity.changeIntentClassWithExtendedIfAny(getActivity(), intent);
    	super.startActivity(intent);
    }
}

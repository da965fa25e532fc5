/*
 * Embeds an activity's window in a fragment through a LocalActivityManager. It forwards the
 * fragment's create, resume, pause, stop and destroy calls to the manager and saves the manager's
 * state under one bundle key. onCreate must run before onCreateView, which starts the subclass's
 * activity under the subclass's tag and returns that activity's decor view as the fragment's view.
 */
package com.evvaria.android.ui.base;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Hosts an activity inside a fragment. The hosted activity gets the intent of the subclass, with the
 * extras of the hosting activity's intent.
 */
public abstract class LocalActivityFragment extends Fragment {

	private static final String KEY_STATE = "localActivityManagerState";

	private LocalActivityManager localActivityManager;

	public abstract Intent getLocalActivityIntent();

	public abstract String getTagForActivity();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		localActivityManager = new LocalActivityManager(getActivity(), true);
		// Restores the hosted activity's state saved by onSaveInstanceState, or starts fresh when
		// there is none.
		localActivityManager.dispatchCreate(savedInstanceState != null ? savedInstanceState.getBundle(KEY_STATE) : null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Intent intent = getLocalActivityIntent();
		Bundle extras = getActivity().getIntent().getExtras();
		if (extras != null) {
			intent.putExtras(extras);
		}
		Window window = localActivityManager.startActivity(getTagForActivity(), intent);
		View view = window.getDecorView();
		// A view can have only one parent, so a decor view still attached elsewhere is detached
		// before the fragment returns it.
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBundle(KEY_STATE, localActivityManager.saveInstanceState());
	}

	@Override
	public void onResume() {
		super.onResume();
		localActivityManager.dispatchResume();
	}

	@Override
	public void onPause() {
		// The host's finishing state tells the manager whether the hosted activity is finishing
		// too.
		localActivityManager.dispatchPause(getActivity().isFinishing());
		super.onPause();
	}

	@Override
	public void onStop() {
		localActivityManager.dispatchStop();
		super.onStop();
	}

	@Override
	public void onDestroy() {
		localActivityManager.dispatchDestroy(getActivity().isFinishing());
		super.onDestroy();
	}
}

/*
 * Base activity that combines an optional navigation drawer, a content frame whose fragments are
 * tracked on the back stack, and a search action view that swaps in a station search fragment.
 * Subclasses supply the drawer adapter, the navigation for a chosen drawer item, and the mapping
 * from a fragment to its title and drawer position. This class keeps the title, the checked drawer
 * row and the options menu in step with the visible fragment. Drawer clicks run through
 * selectItem(parent, position, true) into the subclass, and every back-stack change re-derives the
 * title, the checked row and the menu in onBackStackChanged. Every use of the drawer layout and
 * its toggle is guarded by a null check, so layouts without a drawer still work.
 */
package com.evvaria.android.ui.base;

import android.app.SearchManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.MenuItemCompat.OnActionExpandListener;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.evvaria.android.App;
import com.evvaria.android.R;
import com.evvaria.android.model.ListItem;
import com.evvaria.android.ui.AbstractStandardActivity;
import com.evvaria.android.ui.home.HomeActivity;
import com.evvaria.android.ui.locateme.LocateMeFragment;
import com.evvaria.android.ui.recent.AbstractRecentFragment;
import com.evvaria.android.ui.recent.FavoritesFragment;
import com.evvaria.android.ui.recent.RecentFragment;
import com.evvaria.android.ui.recent.SortFavoritesListFragment;
import com.evvaria.android.ui.stations.search.StationSearchManager;
import com.evvaria.android.ui.stations.search.StationsSearchFragment;

import java.util.List;

/**
 * Main base activity.
 */
public abstract class NavigationDrawerActivity extends AbstractStandardActivity
implements FragmentManager.OnBackStackChangedListener {

	private static final String LOG_TAG = "NavigationDrawerA";
	
	/**
	 * Captured in onCreateOptionsMenu and null until then, which is why onBackPressed and
	 * showOtherActionButtons test it.
	 */
	private Menu menu;
	private SearchView searchView;

	/**
	 * Title of the current content, restored when the drawer closes.
	 */
	protected CharSequence mTitle;
	/**
	 * Shown while the drawer is open; fixed to the activity title from onCreate.
	 */
	private CharSequence mDrawerTitle;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private OnItemClickListener mDrawerClickListener;
	private ActionBarDrawerToggle mDrawerToggle;
	private FragmentManager fragmentManager;
	/**
	 * Receives query text from the search view and holds the current search fragment.
	 */
	private StationSearchManager stationSearchManager = new StationSearchManager();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		fragmentManager = getSupportFragmentManager();
        // Registered first so that every later back-stack change updates the title, the checked
        // row and the menu.
        fragmentManager.addOnBackStackChangedListener(this);
		setContentView(R.layout.activity_home);

		mTitle = mDrawerTitle = getTitle();

		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		ListAdapter listAdapter = getListAdapter();
		mDrawerList.setAdapter(listAdapter);
		// Single choice mode lets setItemChecked highlight exactly one row.
		mDrawerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mDrawerClickListener = new DrawerItemClickListener();
        mDrawerList.setOnItemClickListener(mDrawerClickListener);
		
		final ActionBar actionBar = getSupportActionBar();

		// CONFIGURE ACTIONBAR
        actionBar.setLogo(R.drawable.action_bar_logo);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);

		// When the layout has no drawer_layout, no toggle is built and the up affordance is turned
		// off.
		if (mDrawerLayout != null) {
			
			
			
			mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
			
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
	
			mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
					R.string.drawer_open, R.string.drawer_close) {
	
				public void onDrawerClosed(View view) {
					NavigationDrawerActivity.this.setTitle(mTitle);
					// Invalidating the menu makes onPrepareOptionsMenu show or hide actions for
					// the new drawer state.
					invalidateOptionsMenu();
				}
	
				public void onDrawerOpened(View drawerView) {
					// Set on the action bar directly rather than through setTitle, so mTitle keeps
					// the content title for when the drawer closes.
					actionBar.setTitle(mDrawerTitle);
					invalidateOptionsMenu();
				}
			};
			mDrawerLayout.setDrawerListener(mDrawerToggle);
		} else {
			actionBar.setDisplayHomeAsUpEnabled(false);
		}

	}
	
	
	@Override
    public void onBackPressed() {
		Log.i(LOG_TAG, "onBackPressed()");
	    // The order of precedence is: close an open drawer, then collapse an expanded search
	    // (which runs hideSearch through the expand listener), then handle the back stack.
	    if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mDrawerList)) {
            mDrawerLayout.closeDrawers();
            return;
        } else if (menu != null) {
        	int size = menu.size();
	        for (int i=0; i<size; i++) {
	        	MenuItem item = menu.getItem(i);
	        	if (item.getItemId() == R.id.action_search
	        			&& item.isActionViewExpanded()) {
	        		item.collapseActionView();
		        	return;
	        	}
	        }
        }
        
        int backStackCount = fragmentManager.getBackStackEntryCount();
		Log.i(LOG_TAG, "back stack count = " + backStackCount);
        // With exactly one entry, popping it would leave the content frame empty, so the activity
        // finishes instead; e.g. a count of 3 pops back to 2, while a count of 1 finishes.
        if (backStackCount == 1) {
        	finish();
        } else {
        	super.onBackPressed();
        }
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		this.menu = menu;
		
		// Pass the menu to the recent fragments
		List<Fragment> fragments;
		// getFragments can return null before any fragment has been added, hence the check.
		fragments = fragmentManager.getFragments();
		if (fragments != null) {
            for (Fragment fragment : fragments) {
            	if (fragment instanceof AbstractRecentFragment) {
	        		((AbstractRecentFragment)fragment).setMenu(menu);
            	}
            }
		}

		// Associate searchable configuration with the SearchView
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		MenuItem searchMenuItem = menu.findItem(R.id.action_search);
		// The cast assumes the menu item's action view is a support SearchView.
		searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
		searchView.setOnQueryTextListener(stationSearchManager);
	    searchView.setSearchableInfo(
	            searchManager.getSearchableInfo(getComponentName()));

	    // Expanding the search item opens the search fragment and collapsing it removes it;
	    // returning true lets each transition go ahead.
	    MenuItemCompat.setOnActionExpandListener(searchMenuItem, new OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                showSearch();
                return true;
            }
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                hideSearch();
                return true;
                // return false if you don't want this action to be collapsed
            }
        });
        
	    searchView.setQueryHint(getString(R.string.search_station));
		// Walks the search view's children recursively so that the text fields take the action bar
		// text colour.
		changeColorOfSearchViewText(searchView, App.getInstance().getResources().getColor(R.color.actionbar_text));
		
	    return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		Log.i(LOG_TAG, "onPrepareOptionsMenu()");
		MenuItem searchMenuItem = menu.findItem(R.id.action_search);

		// Leave the menu untouched while the search view is expanded.
		if (searchMenuItem.isActionViewExpanded()) {
			return super.onPrepareOptionsMenu(menu);
		}
		
		boolean drawerOpen = false;
		if (mDrawerLayout != null) {
			drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);
		}
		// Every context action is hidden first and then re-enabled for the current state, so with
		// the drawer open they all stay hidden.
		searchMenuItem.setVisible(false);
		menu.findItem(R.id.action_clear_recent).setVisible(false);
		menu.findItem(R.id.action_locate_me).setVisible(false);
		menu.findItem(R.id.action_sort_recent).setVisible(false);

		if (!drawerOpen) {

			searchMenuItem.setVisible(true);
    		menu.findItem(R.id.action_locate_me).setVisible(true);

			Fragment fragment = getCurrentFragment();
	        // A recent-type fragment shows the clear action, favourites also shows sort, and the
	        // sort list swaps search and locate-me for the accept and discard actions.
	        if (fragment != null && !(fragment instanceof LocateMeFragment)) {
	        	if (fragment instanceof AbstractRecentFragment) {
	            	menu.findItem(R.id.action_clear_recent).setVisible(true);
	            	if (fragment instanceof FavoritesFragment) {
	                	menu.findItem(R.id.action_sort_recent).setVisible(true);
	            	}
				} else if (fragment instanceof SortFavoritesListFragment) {
	        		menu.findItem(R.id.action_locate_me).setVisible(false);

	        		menu.findItem(R.id.action_search).setVisible(false);
            		menu.findItem(R.id.menu_main_opt_discard_recent).setVisible(true);
            		menu.findItem(R.id.menu_main_opt_accept_recent).setVisible(true);
				}
			}
		}
		
		Log.i(LOG_TAG, "onPrepareOptionsMenu()");

		return super.onPrepareOptionsMenu(menu);
	}

	private void showSearch() {
		Log.i(LOG_TAG, "showSearch()");
        ActionBar actionBar = getSupportActionBar();
        // The logo is hidden while searching, and hideSearch restores it.
        actionBar.setDisplayUseLogoEnabled(false);
        // Stations are loaded when the search opens, before any query arrives.
        stationSearchManager.loadAllStations();
        showOtherActionButtons(false);
		if (mDrawerLayout != null) {
			// Locked closed so the drawer cannot be opened over the search results.
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}

		StationsSearchFragment stationsFragment = StationsSearchFragment.newInstance();
		// The manager must know the fragment so that query results reach it.
		stationSearchManager.setStationsFragment(stationsFragment);
		showFragmentInContent(stationsFragment);
	}
	
    private void hideSearch() {
		Log.i(LOG_TAG, "hideSearch()");
    	// Pops by the search fragment's simple class name, which is the back-stack name
    	// showFragmentInContent gives it; inclusive removes that entry and anything above it.
    	fragmentManager.popBackStack(StationsSearchFragment.class.getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
		if (mDrawerLayout != null) {
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		}
        ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayUseLogoEnabled(true);
	}

	private void showOtherActionButtons(boolean show) {
		if (menu != null) {
			int size = menu.size();
	        for (int i=0; i<size; i++) {
	        	MenuItem item = menu.getItem(i);
	        	// The search item is left alone so its expanded action view stays visible.
	        	if (item.getItemId() != R.id.action_search) {
	        		item.setVisible(show);
	        	}
	        }
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event
		if (mDrawerLayout != null) {
			// The toggle consumes the home tap when it opens or closes the drawer, so the later
			// branches only see items it did not handle.
			if (mDrawerToggle.onOptionsItemSelected(item)) {
			    return true;
		    }
		}

		Fragment fragment = getCurrentFragment();

		// Handle action buttons
        int itemId = item.getItemId();
		// Home reaches this branch only when the toggle did not consume it, and it leaves search.
		if (itemId == android.R.id.home) {
			hideSearch();
			return true;

        } else if (itemId == R.id.action_search) {
            // Search is handled by expanding its action view, so the tap only needs consuming.
            return true;

        } else if (itemId == R.id.action_locate_me) {
        	if (fragment instanceof LocateMeFragment) {
				LocateMeFragment locateMeFragment = (LocateMeFragment)fragment;
				locateMeFragment.startLocateMe();
			} else {
            	// When locate-me is not showing, this simulates a tap on drawer row 0, which runs
            	// the normal selectItem path with navigation.
            	getDrawerClickListener().onItemClick(getDrawerList(), null, 0, 0);
	        }
			return true;

        } else if (itemId == R.id.action_clear_recent) {
        	if (fragment instanceof FavoritesFragment) {
				FavoritesFragment favFragment = (FavoritesFragment)fragment;
				favFragment.clearRecent();
        	} else if (fragment instanceof RecentFragment) {
				RecentFragment recentFragment = (RecentFragment)fragment;
				recentFragment.clearRecent();
        	}
			return true;

        } else if (itemId == R.id.action_sort_recent) {
        	if (fragment instanceof FavoritesFragment) {
				// Pushes the sort list onto the back stack so that accept or discard can pop back
				// to favourites.
				showFragmentInContent(new SortFavoritesListFragment(), true);
			} return true;

        } else if (itemId == R.id.menu_main_opt_accept_recent) {
        	if (fragment instanceof FavoritesFragment) {
        		((FavoritesFragment)fragment).runAnimations();
        	} else if (fragment instanceof RecentFragment) {
        		((RecentFragment)fragment).runAnimations();
        	} else if (fragment instanceof SortFavoritesListFragment) {
        		((SortFavoritesListFragment)fragment).save();
        		// Saves first, then pops back to the fragment that opened the sort list.
        		fragmentManager.popBackStack();
        	}
			return true;
        } else if (itemId == R.id.menu_main_opt_discard_recent) {
        	if (fragment instanceof FavoritesFragment) {
        		FavoritesFragment favFragment = (FavoritesFragment)fragment;
        		favFragment.clearEditMode();
        	} else if (fragment instanceof RecentFragment) {
        		RecentFragment recentFragment = (RecentFragment)fragment;
        		recentFragment.clearEditMode();
        	} else if (fragment instanceof SortFavoritesListFragment) {
        		// Discard pops back without saving.
        		fragmentManager.popBackStack();
        	}
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

    protected void selectItem(AdapterView<?> parent, int position, boolean setSelection) {
		Log.d(LOG_TAG, "selectItem(" + position + ", " + setSelection + ")");
		// Get item
		int childId = position;
		if (parent != null) {
			ListItem item = (ListItem) parent.getItemAtPosition(position);
			childId = item.getId();
		}
		
		
		
		// Tapping the row that is already selected only closes the drawer.
		if (position == parent.getSelectedItemPosition()) {
			// Item already selected: only close the drawer
			if (mDrawerLayout != null) {
				mDrawerLayout.closeDrawers();
			}

		} else {
			// Update the checked item and, if requested, the main content
			if (childId == HomeActivity.ABOUT_ID) {
				Fragment fragment = getCurrentFragment();
				Integer fragmentPosition = getFragmentPosition(fragment);
				if (fragmentPosition != null) {
					mDrawerList.setItemChecked(fragmentPosition, true);
				}
			} else {
				mDrawerList.setItemChecked(position, true);
			}

			// Passing false, as onBackStackChanged does, updates only the highlight without
			// navigating again.
			if (setSelection) {
				selectItem(parent, position);
			}
		}
	}

	/**
	 * Performs the navigation for a drawer row; called only when setSelection is true.
	 */
	protected abstract void selectItem(AdapterView<?> parent, int position);

	@Override
	public void setTitle(CharSequence title) {
		// Stored so that closing the drawer can restore it.
		mTitle = title;
		getSupportActionBar().setTitle(mTitle);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		if (mDrawerLayout != null) {
			mDrawerToggle.syncState();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggles
		if (mDrawerLayout != null) {
			mDrawerToggle.onConfigurationChanged(newConfig);
		}
	}

	public ListView getDrawerList() {
		return mDrawerList;
	}

	public DrawerLayout getDrawerLayout() {
		return mDrawerLayout;
	}

	public OnItemClickListener getDrawerClickListener() {
		return mDrawerClickListener;
	}

	@Override
    public void onBackStackChanged() {
		Log.d(LOG_TAG, "onBackStackChanged()");
		Fragment fragment = getCurrentFragment();
		// The search fragment has no drawer row or title, so the update is skipped entirely,
		// including the menu invalidation.
		if (fragment instanceof StationsSearchFragment) {
			return;
		}

        String fragmentTitle = getFragmentTitle(fragment);
        Integer fragmentPosition = getFragmentPosition(fragment);

        if (fragmentTitle != null && fragmentPosition != null) {
        	setTitle(fragmentTitle);
    		Log.d(LOG_TAG, "onBackStackChanged(" + fragmentPosition  + ")");
        	// Passing false syncs the highlight without re-showing the fragment, which would
        	// otherwise change the back stack again.
        	selectItem(getDrawerList(), fragmentPosition, false);
        }

		invalidateOptionsMenu();
    }

	protected abstract String getFragmentTitle(Fragment fragment);
	protected abstract Integer getFragmentPosition(Fragment fragment);

	protected Fragment getCurrentFragment() {
		Fragment currentFragment = null;
		List<Fragment> fragments;
		// The returned list can hold null slots for removed fragments, so it is walked from the
		// end to find the last visible one; e.g. [A hidden, null, B visible] gives B, and [A
		// visible, B hidden] gives A.
		fragments = fragmentManager.getFragments();
		if (fragments != null) {
			int size = fragments.size();
			// An empty non-null list throws IllegalArgumentException.
			Preconditions.checkArgument(size > 0);
			while (currentFragment == null && --size >= 0) {
				currentFragment = fragments.get(size);
				if (currentFragment != null && !currentFragment.isVisible()) {
					currentFragment = null;
				}
			}
			if (currentFragment != null) {
				Log.i(LOG_TAG, "Get current fragment = " + currentFragment.getClass().getSimpleName());
			} else {
				Log.i(LOG_TAG, "Get current fragment = null");
			}
		}
		// Null when no fragment list exists or none is visible.
		return currentFragment;
	}


	/**
	 * A single-row list fragment; the public no-argument constructor lets the framework re-create
	 * it on restore.
	 */
	public static class PlaceholderFragment extends LoggingListFragment {

		public PlaceholderFragment() {
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			String[] values = new String[] { "Not implemented yet." };
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
					android.R.layout.simple_list_item_1, android.R.id.text1, values);
			setListAdapter(adapter);
		}

		@Override
		public String getLogTag() {
			return "PlaceholderFragment";
		}

	}

	/**
	 * The click listener for ListView in the navigation drawer
	 */
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    		Log.d(LOG_TAG, "drawer.onItemClick(" + position + ", " + id + ")");
			// Drawer clicks always request navigation as well as the highlight.
			selectItem(parent, position, true);
		}
	}


	protected void showFragmentInContent(Fragment fragment) {
		// Adds to the back stack by default.
		showFragmentInContent(fragment, true);
	}
	protected void showFragmentInContent(Fragment fragment, boolean addToBackStack) {
		// The title is set before the transaction, and onBackStackChanged sets it again once the
		// stack changes.
		String fragmentTitle = getFragmentTitle(fragment);
		if (fragmentTitle != null) {
			setTitle(fragmentTitle);
		}

		FragmentManager fragmentManager = getSupportFragmentManager();

		// The simple class name is used both as the fragment tag and as the back-stack entry name,
		// so hideSearch and later pops can find it.
		String tag = fragment.getClass().getSimpleName();
		try {
            // Drops any earlier entry for the same class and everything above it, so a class
            // appears on the stack at most once; e.g. [Home, Fav, Sort] followed by showing Fav
            // gives [Home, Fav(new)].
            fragmentManager.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		} catch (IllegalStateException e) {
			Log.e(LOG_TAG, "Error popping the fragment with name " + tag + " from the back stack", e);
		}
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.content_frame, fragment, tag);
		if (addToBackStack) {
			transaction.addToBackStack(tag);
		}
		
		try {
			// A commit after the state is saved throws; the error is logged, and the fragment is
			// then not shown.
			transaction.commit();
		} catch (RuntimeException e) {
			Log.e(LOG_TAG, "Error showing fragment", e);
		}
	}
	
	private void changeColorOfSearchViewText(ViewGroup viewTree, int color){
		int childCount = viewTree.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View view = viewTree.getChildAt(i);
			if (view instanceof EditText) {
				((EditText) view).setTextColor(color);
			} else if (view instanceof TextView) {
				((TextView) view).setTextColor(color);
			} else if (view instanceof ViewGroup) {
				// Recurses into nested groups, so text views at any depth are recoloured.
				changeColorOfSearchViewText((ViewGroup) view, color);
			}
		}
	}
	
	/**
	 * Drawer adapter; its items must be ListItem instances, because selectItem casts them.
	 */
	public abstract ListAdapter getListAdapter();
	
	public Menu getMenu() {
		return menu;
	}
}

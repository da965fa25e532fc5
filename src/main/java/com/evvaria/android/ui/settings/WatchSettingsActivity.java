/*
 * Manages the list of watch notifications. A header switch turns WatchNotificationsService on or
 * off, and the rows below show the NotificationListItem entries kept in App's watch notifications
 * storage. New rows come from StationsSearchActivity and edited rows from TimeIntervalActivity.
 * Both return the item to onActivityResult, which writes it into storage and rebuilds the adapter
 * through updateStationsListView. Deleting takes two steps: edit mode lets the adapter mark rows,
 * and accepting removes the marked ones from storage. The storage and the switch state are
 * persisted in onPause.
 */
package com.evvaria.android.ui.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.evvaria.android.App;
import com.evvaria.android.R;
import com.evvaria.android.model.ListItemDeletable;
import com.evvaria.android.model.StationListItem;
import com.evvaria.android.ui.AbstractStandardActivity;
import com.evvaria.android.ui.list.EmptyListItem;
import com.evvaria.android.ui.stations.AbstractScheduleActivity;
import com.evvaria.android.ui.stations.search.StationsSearchActivity;

import java.util.ArrayList;
import java.util.List;

public class WatchSettingsActivity extends AbstractStandardActivity implements AdapterView.OnItemClickListener {

	/**
	 * Request codes for the two child activities. onActivityResult treats both the same way and
	 * tells an add from an edit by whether a position extra came back.
	 */
	public static final int REQUEST_CODE_TIME_INTERVAL = 531;
	public static final int REQUEST_CODE_SELECT_STATION = 638;
	
	/**
	 * Extra keys shared with the child activities. The item travels out and back under
	 * EXTRA_NOTIFICATION_LIST_ITEM, and a position is only sent when an existing row is edited.
	 * ENABLE_WATCH_NOTIFICATIONS also serves as the preference key for the switch.
	 */
	public static final String EXTRA_NOTIFICATION_LIST_ITEM = "notification_list_item";
	public static final String EXTRA_NOTIFICATION_LIST_ITEM_POSITION = "notification_list_item_pos";
	public static final String ENABLE_WATCH_NOTIFICATIONS = "enable_watch_notifications";
	
	private WatchSettingsListAdapter adapter;
	/**
	 * Null until onCreateOptionsMenu runs, so any method that touches menu items before then must
	 * check it.
	 */
	private Menu menu;
	private ListView listView;

	private SharedPreferences sharedPreferences;
	private CompoundButton enableWatchNotifications;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);

		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		listView = (ListView) findViewById(R.id.navigation_list);

		// add enable watch list as header to list view
		View enableWatchItemView = getLayoutInflater().inflate(R.layout.activity_settings_watch_enable, listView, false);

		enableWatchNotifications = (CompoundButton) enableWatchItemView.findViewById(R.id.settingsWatchEnableSwitch);
		View disableOverlay =  enableWatchItemView.findViewById(R.id.settingsWatchEnableDisableView);
		// The overlay covers the switch row. Forwarding its tap through performClick toggles the
		// switch, which fires the checked-change listener below.
		disableOverlay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				enableWatchNotifications.performClick();
			}
		});
		enableWatchNotifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				startStopWatchService();
			}
		});
		// Restored after the listener is attached. A saved true value therefore changes the state
		// from unchecked and starts the service as soon as the screen opens.
		enableWatchNotifications.setChecked(sharedPreferences.getBoolean(ENABLE_WATCH_NOTIFICATIONS, false));
		
		// As a header, the switch takes list position 0. Every stored row is shifted down by one,
		// which onItemClick and onActivityResult must account for.
		listView.addHeaderView(enableWatchItemView, null, true);
		listView.setOnItemClickListener(this);

		updateStationsListView();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.menu = menu;
		getMenuInflater().inflate(R.menu.menu_add_remove_list, menu);
		refreshDeleteButton();
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Persists the additions, edits and deletions the storage list received while this screen
		// was shown.
		App.getInstance().getWatchNotificationsStorage().save();
		// save the position of the watch list switch
		sharedPreferences.edit().putBoolean(ENABLE_WATCH_NOTIFICATIONS, enableWatchNotifications.isChecked()).commit();
	}
	
	/**
	 * Mirrors the switch state: checked starts WatchNotificationsService, unchecked stops it.
	 */
	private void startStopWatchService() {
		// the service reads the switch's preference as it starts
		sharedPreferences.edit().putBoolean(ENABLE_WATCH_NOTIFICATIONS, enableWatchNotifications.isChecked()).commit();
		if (enableWatchNotifications.isChecked()) {
			startService(new Intent(WatchSettingsActivity.this, WatchNotificationsService.class));
		} else {
			stopService(new Intent(WatchSettingsActivity.this, WatchNotificationsService.class));
		}
	}

	/**
	 * Shows the delete action only while storage holds at least one item, and does nothing before
	 * the menu exists.
	 */
	private void refreshDeleteButton() {
		if (menu != null) {
			MenuItem menuItemDelete = menu.findItem(R.id.menu_main_opt_delete);
			List<NotificationListItem> watchList = App.getInstance().getWatchNotificationsStorage().get();
			if (!watchList.isEmpty()) {
				menuItemDelete.setVisible(true);
			} else {
				menuItemDelete.setVisible(false);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_main_opt_add:
			addFavoriteStation();
			break;
		case R.id.menu_main_opt_delete:
			deleteFavoriteStation();
			break;
		case R.id.menu_main_opt_accept:
			runAnimations();
			break;
		case R.id.menu_main_opt_discard:
			clearEditMode();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Copies the stored items into a fresh list, so an empty storage can be replaced by a single
	 * placeholder row without touching storage. Whenever storage is non-empty, adapter index i
	 * equals storage index i, which applyChanges relies on.
	 */
	private void updateStationsListView() {
		List<ListItemDeletable> listWatchSettings = new ArrayList<ListItemDeletable>();
		List<NotificationListItem> watchList = App.getInstance().getWatchNotificationsStorage().get();

		if (watchList != null && watchList.size() > 0) {
			for (int i = 0; i < watchList.size(); i++) {
				listWatchSettings.add(watchList.get(i));
			}
		}

		if (menu != null) {
			// Evaluated before the placeholder is added, so the delete action stays hidden for an
			// empty list.
			menu.findItem(R.id.menu_main_opt_delete).setVisible(!listWatchSettings.isEmpty());
		}

		if (listWatchSettings.isEmpty()) {
			listWatchSettings.add(getEmptyListItem());
		}

		adapter = new WatchSettingsListAdapter(this, listWatchSettings, R.layout.list_item_notification);
		listView.setAdapter(adapter);
	}

	private void addFavoriteStation() {
		// go to search activity with favorite stations selection and pass on all schedules
		Intent searchActivity = new Intent(this, StationsSearchActivity.class);
		searchActivity.putExtra("select_favorite_watch_activity", true);
		searchActivity.putExtra(AbstractScheduleActivity.INTENT_EXTRAS_KEY_SCHEDULES,
				App.getInstance().getScheduleManager().getAllSchedulesDbNames());
		// The new item starts with a blank StationListItem and a default TimeIntervalModel. No
		// position extra is sent, so onActivityResult appends the returned item.
		StationListItem stationListItem = new StationListItem(0, null, null, null, null, 0, true, null, null, Double.NaN, Double.NaN);
		TimeIntervalModel time = new TimeIntervalModel();
		NotificationListItem notificationListItem = new NotificationListItem(stationListItem, time);
		searchActivity.putExtra(EXTRA_NOTIFICATION_LIST_ITEM, notificationListItem);
		startActivityForResult(searchActivity, REQUEST_CODE_SELECT_STATION);
	}

	/**
	 * Only switches the adapter into marking mode. Nothing is removed until the accept action runs
	 * applyChanges.
	 */
	private void deleteFavoriteStation() {
		adapter.setEditMode(true);
		adapter.notifyDataSetChanged();
		showHideDeleteButtons(true);
	}

	// Visibility of action items
	private void showHideDeleteButtons(boolean editMode) {
		// Requires menu to be non-null, because it reads four items from it. In edit mode only
		// accept and discard show; outside it, add and delete show.
		final MenuItem addMenuItem = menu.findItem(R.id.menu_main_opt_add);
		final MenuItem deleteMenuItem = menu.findItem(R.id.menu_main_opt_delete);
		final MenuItem acceptMenuItem = menu.findItem(R.id.menu_main_opt_accept);
		final MenuItem discardMenuItem = menu.findItem(R.id.menu_main_opt_discard);
		
		addMenuItem.setVisible(!editMode);
		deleteMenuItem.setVisible(!editMode);
		acceptMenuItem.setVisible(editMode);
		discardMenuItem.setVisible(editMode);

		if (!editMode) {
			// Leaving edit mode just made delete visible regardless of content. It is re-checked
			// against storage 280 ms later and hidden again if the list is now empty.
			listView.postDelayed(new Runnable() {
				public void run() {
					refreshDeleteButton();
				}
			}, 280);
		}
	}

	@Override
	public void onBackPressed() {
		// Clears the marks first so they don't outlive the screen; the activity is then closed
		// anyway.
		if (adapter != null && adapter.getEditMode()) { // disable edit mode
			clearEditMode();
		}

		super.onBackPressed();
	}

	private void runAnimations() {
		applyChanges();
	}

	private void applyChanges() {
		// Removes entries from the live storage list, which onPause writes out later.
		List<NotificationListItem> values = App.getInstance().getWatchNotificationsStorage().get();
		// to prevent array out of bounds exception we go from end to start
		for (int i = adapter.getCount() - 1; i >= 0; i--) {
			// Example: with rows 0 to 3 and rows 1 and 3 marked, index 3 is removed first and then
			// index 1, which still points at the intended item.
			if (adapter.getItem(i).isScheduledForDelete()) {
				values.remove(i);
			}
		}
		// Rebuilds the adapter from storage, so clearEditMode then works on the new adapter.
		updateStationsListView();
		clearEditMode();
	}

	private EmptyListItem getEmptyListItem() {
		// Two translated lines joined by a newline form the placeholder text shown when no
		// notifications exist.
		StringBuilder builder = new StringBuilder();
		builder.append(getString(R.string.no_notifications_defined));
		builder.append("\n");
		builder.append(getString(R.string.press_the_plus_icon_to_define_notifications));

		return new EmptyListItem(builder.toString());
	}

	/**
	 * Restores the menu and turns off marking. It also clears both the adapter's selected id set
	 * and each item's delete flag, so the next edit session starts with nothing marked.
	 */
	private void clearEditMode() {
		showHideDeleteButtons(false);
		adapter.setEditMode(false);
		adapter.getSelectedIdsForDeletion().clear();
		clearItemsScheduledForDeletion();
		adapter.notifyDataSetChanged();
	}

	private void clearItemsScheduledForDeletion() {
		for (int i = 0; i < adapter.getCount(); i++) {
			adapter.getItem(i).setScheduledForDelete(false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && (requestCode == REQUEST_CODE_SELECT_STATION
									  || requestCode == REQUEST_CODE_TIME_INTERVAL)) {
			NotificationListItem watchListItem = (NotificationListItem) data.getSerializableExtra(EXTRA_NOTIFICATION_LIST_ITEM);
			// A missing position extra yields -1. That is how a new item from the search flow is
			// told apart from an edited row.
			Integer watchListItemPosition = data.getIntExtra(EXTRA_NOTIFICATION_LIST_ITEM_POSITION, -1);
			if (watchListItemPosition != null && watchListItemPosition >= 0) {
				// we received the position and therefore we update the stored item
				List<NotificationListItem> watchList = App.getInstance().getWatchNotificationsStorage().get();
				// list view positions are offset by 1 because of the header view
				int index = watchListItemPosition - 1;
				// Example: editing the first stored row sends list position 1, which maps to
				// storage index 0.
				watchList.set(index, watchListItem);
			} else {
				// add as a new item
				App.getInstance().getWatchNotificationsStorage().add(watchListItem);
			}

			updateStationsListView();
			// refresh the delete button once the list has been updated
			listView.postDelayed(new Runnable() {
				public void run() {
					refreshDeleteButton();
				}
			}, 150);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list position includes the header. The same position is sent to TimeIntervalActivity
		// and converted back to a storage index when the result arrives.
		NotificationListItem listItem = (NotificationListItem) parent.getItemAtPosition(position);
		// do not allow clicking in the empty list item
		if (!(listItem instanceof EmptyListItem)) {
			Intent timeIntervalActivity = new Intent(this, TimeIntervalActivity.class);
			timeIntervalActivity.putExtra(EXTRA_NOTIFICATION_LIST_ITEM, listItem);
			timeIntervalActivity.putExtra(EXTRA_NOTIFICATION_LIST_ITEM_POSITION, position);
			startActivityForResult(timeIntervalActivity, REQUEST_CODE_TIME_INTERVAL);
		}
	}
}

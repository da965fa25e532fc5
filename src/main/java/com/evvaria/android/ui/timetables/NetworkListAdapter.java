/*
 * Builds list rows for network entries and for plain text entries, reusing rows through a view
 * holder kept in each row's tag. A network row shows the title, an image with an alert badge when
 * an update is possible, a greyed title when expired, a spinner while installing and the schedule
 * size when known. Any other entry becomes a text row with only a multi-line subtitle. In
 * welcome-screen mode, installed networks show no spinner and skip the size logic.
 */
package com.evvaria.android.ui.timetables;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvaria.android.R;
import com.evvaria.android.core.NumberFormatUtils;
import com.evvaria.android.core.UiUtils;
import com.evvaria.android.model.ListItemWithImageAndSubtitle;
import com.evvaria.android.network.model.Network;
import com.evvaria.android.ui.list.IListAdapter;
import com.evvaria.android.ui.list.ListItemAdapter;

public class NetworkListAdapter extends ArrayAdapter<ListItemWithImageAndSubtitle>
		implements IListAdapter<ListItemWithImageAndSubtitle> {

	/**
	 * The resource id passed as textViewResourceId is inflated as the whole row layout.
	 */
	private final int mLayoutId;
	private boolean mUseWelcomeScreenMode = false;

	public NetworkListAdapter(Context context, int textViewResourceId, boolean useWelcomeScreenMode) {
		super(context, textViewResourceId);
		this.mLayoutId = textViewResourceId;
		mUseWelcomeScreenMode = useWelcomeScreenMode;
	}

	/**
	 * This constructor keeps welcome-screen mode off.
	 */
	public NetworkListAdapter(Context context, NetworkListItem[] objects,
			int textViewResourceId) {
		super(context, textViewResourceId, objects);
		this.mLayoutId = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The context must be an Activity, because the cast throws a ClassCastException otherwise.
		return getItemView(getItem(position), convertView, parent,
				((Activity) getContext()).getLayoutInflater());
	}

	@Override
	public View getItemView(ListItemWithImageAndSubtitle item,
			View convertView, ViewGroup parent, LayoutInflater inflater) {

		ListItemHolder itemHolder;

		// Child views are looked up only once, when a row is first inflated; recycled rows get
		// them back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(mLayoutId, parent, false);
			itemHolder = new ListItemHolder();
			itemHolder.setTitleView((TextView) convertView.findViewById(R.id.list_item_title));
			itemHolder.imageView = (ImageView) convertView.findViewById(R.id.list_item_image);
			itemHolder.subtitleView = (TextView) convertView.findViewById(R.id.list_item_subtitle);
			itemHolder.progressSpinner = (ProgressBar) convertView.findViewById(R.id.network_list_item_progress_spinner);
			itemHolder.sizeView = (TextView) convertView.findViewById(R.id.network_list_item_size);
			convertView.setTag(itemHolder);

		} else {
			itemHolder = (ListItemHolder) convertView.getTag();
		}

		itemHolder.getTitleView().setText(item.getTitle());
		itemHolder.subtitleView.setText(item.getSubtitle());

		if (item instanceof NetworkListItem) {
			Context context = getContext();
			// The title is made visible again because a recycled row may come from a text entry
			// that hid it.
			itemHolder.getTitleView().setVisibility(View.VISIBLE);
			NetworkListItem networkItem = (NetworkListItem) item;

			// The spinner visibility is set on every bind, so a recycled row never keeps an old
			// spinner.
			boolean installationInProgress = networkItem.isInstallationInProgress();

			if (installationInProgress)
				itemHolder.progressSpinner.setVisibility(View.VISIBLE);
			else
				itemHolder.progressSpinner.setVisibility(View.GONE);

			// Set color style for title
			itemHolder.getTitleView().setTextAppearance(context, R.style.list_item_title);

			Drawable imageDrawable = item.getImageDrawable();
			BitmapDrawable overlay = null;

			// No badge is shown while installing. An available update wins over expiry, and an
			// expired network gets no badge, only the disabled title style.
			if (!installationInProgress && networkItem.isUpdatePossible())
				overlay = (BitmapDrawable) context.getResources().getDrawable(
						R.drawable.alert_red_1);
			else if (!installationInProgress && networkItem.isExpired()) {
				overlay = null;

				// Set color for title to show gray color when expired
				itemHolder.getTitleView().setTextAppearance(context, R.style.list_item_title_disabled);
			}

			imageDrawable = UiUtils.getDrawableWithBadge(imageDrawable, overlay, true);
			itemHolder.imageView.setImageDrawable(imageDrawable);

			// Calculate file size of the network's schedules
			Network network;
			long contentLength = 0;

			// During an install the size stays 0, so the size view is hidden below instead of
			// being computed.
			if (!installationInProgress)
			{
				network = networkItem.getNetwork();

				if (network != null)
				{
					contentLength = network.calculateSchedulesSize(true);
				}
			}

			// Show file size
			if (mUseWelcomeScreenMode) {
				// In welcome-screen mode, installed networks always hide the spinner and do not
				// touch the size view.
				if (networkItem.isInstalled()) {
					itemHolder.progressSpinner.setVisibility(View.GONE);
				} else {
					if (contentLength > 0) {
						String formattedSize = NumberFormatUtils
							.readableFileSizeInMb(contentLength);
						itemHolder.sizeView.setText(formattedSize);
						itemHolder.sizeView.setVisibility(View.VISIBLE);
					} else {
						itemHolder.sizeView.setVisibility(View.GONE);
					}
				}
			} else {
				if (contentLength > 0) {
					String formattedSize = NumberFormatUtils
						.readableFileSizeInMb(contentLength);
					itemHolder.sizeView.setText(formattedSize);
					itemHolder.sizeView.setVisibility(View.VISIBLE);
				} else {
					itemHolder.sizeView.setVisibility(View.GONE);
				}
			}

			// Network rows are not focusable while text rows are, and the subtitle is single-line
			// here but may wrap on text rows.
			convertView.setFocusable(false);
			itemHolder.subtitleView.setSingleLine(true);

		} else {
			// A text entry shows only its subtitle, and every network-only view is hidden or
			// cleared.
			itemHolder.getTitleView().setVisibility(View.GONE);
			itemHolder.imageView.setImageDrawable(null);
			itemHolder.sizeView.setVisibility(View.GONE);
			itemHolder.progressSpinner.setVisibility(View.GONE);
			convertView.setFocusable(true);
			itemHolder.subtitleView.setSingleLine(false);
		}

		return convertView;
	}

	/**
	 * Extends the base holder, whose title view is reached through its getter and setter; the
	 * enclosing adapter fills the other private fields directly.
	 */
	public static class ListItemHolder extends ListItemAdapter.ItemHolder {
		private ImageView imageView;
		private TextView subtitleView;
		private TextView sizeView;
		private ProgressBar progressSpinner;

		public ImageView getImageView() {
			return imageView;
		}
	}

}

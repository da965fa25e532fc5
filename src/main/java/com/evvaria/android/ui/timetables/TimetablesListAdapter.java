/*
 * Styles rows built by the base image-and-subtitle adapter for network items. Expired networks get
 * the disabled title style and the others get the normal style. A red alert badge is drawn over
 * the image when an update is possible. The style and the image are set on every call, so a
 * recycled row does not keep the look of the item it showed before.
 */
package com.evvaria.android.ui.timetables;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvaria.android.R;
import com.albedor.android.girders.core.ui.ImageUtils;
import com.evvaria.android.model.ListItemWithImageAndSubtitle;
import com.evvaria.android.ui.list.ListItemWithImageAndSubtitleAdapter;

public class TimetablesListAdapter extends ListItemWithImageAndSubtitleAdapter {

	public TimetablesListAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	public TimetablesListAdapter(Context context, ListItemWithImageAndSubtitle[] objects, int textViewResourceId) {
		super(context, objects, textViewResourceId);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);

		Context context = getContext();
		// Every item must be a NetworkListItem, because the cast throws otherwise;
		// TimetablesFragment supplies only such items.
		NetworkListItem item = (NetworkListItem) getItem(position);

		TextView tv = (TextView) view.findViewById(R.id.list_item_title);
		// Both styles are set explicitly, so a recycled row that was expired gets the normal title
		// back.
		if (item.isExpired())
			tv.setTextAppearance(context, R.style.list_item_title_disabled);
		else
			tv.setTextAppearance(context, R.style.list_item_title);

		Drawable imageDrawable = item.getImageDrawable();
		BitmapDrawable overlay = null;

		if (item.isUpdatePossible())
			overlay = (BitmapDrawable) context.getResources().getDrawable(
					R.drawable.alert_red_1);

		// overlay stays null when no update is possible, so no alert badge is added.
		imageDrawable = ImageUtils.getDrawableWithBadge(imageDrawable, overlay, true);

		ImageView iv = (ImageView) view.findViewById(R.id.list_item_image);
		iv.setImageDrawable(imageDrawable);

		return view;
	}

}

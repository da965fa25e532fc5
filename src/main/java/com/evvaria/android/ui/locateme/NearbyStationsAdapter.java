/*
 * Binds NearbyStationListItem entries to list rows, caching a view holder in each row's tag so
 * that recycled rows skip the findViewById lookups. Each bind sets the title, the subtitle, the
 * rounded distance in meters and an optional image. It also wires the distance area to the
 * ShowOnMapClickListener given at construction, which the constructor requires to be non-null.
 */
package com.evvaria.android.ui.locateme;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.evvaria.android.R;
import com.evvaria.android.model.NearbyStationListItem;

/**
 * Displays the nearby stations in a list
 */
public class NearbyStationsAdapter extends ArrayAdapter<NearbyStationListItem> {
  /** The layout resource of a list item */
  protected final int mLayoutId;
  /**
   * Receives the item of whichever row's distance area is clicked. It is checked non-null in the
   * constructor, so the click handler never dereferences null.
   */
  private final ShowOnMapClickListener showOnMapClickListener;

  public NearbyStationsAdapter(Context context, int layoutId, NearbyStationListItem[] stations, ShowOnMapClickListener showOnMapClickListener) {
    super(context, layoutId, stations);
    Preconditions.checkNotNull(showOnMapClickListener);
    mLayoutId = layoutId;
    this.showOnMapClickListener = showOnMapClickListener;
  }

  static class NearbyStationHolder {
    private TextView title;
    private TextView subTitle;
    private ImageView imageView;
    private TextView distance;
    private View distanceLayout;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    NearbyStationHolder holder;

    if (convertView == null) {
      // The context must be an Activity, since its layout inflater is reached through a cast.
      LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
      convertView = inflater.inflate(mLayoutId, parent, false);

      holder = new NearbyStationHolder();
      holder.title = (TextView) convertView.findViewById(R.id.list_item_title);
      holder.subTitle = (TextView) convertView.findViewById(R.id.list_item_subtitle);
      holder.imageView = (ImageView) convertView.findViewById(R.id.list_item_image);
      holder.distance = (TextView) convertView.findViewById(R.id.list_item_distance);
      holder.distanceLayout = convertView.findViewById(R.id.nearby_list_item_distance_layout);
      // The holder stored as the tag is read back on later binds, when Android passes this row in
      // again as convertView.
      convertView.setTag(holder);
    } else {
      holder = (NearbyStationHolder) convertView.getTag();
    }

    final NearbyStationListItem nearbyStationListItem = getItem(position);
    holder.title.setText(nearbyStationListItem.getTitle());
    holder.subTitle.setText(nearbyStationListItem.getSubtitle());
    holder.distance.setText(String.format("%s m", nearbyStationListItem.getDistanceRounded()));
    // The listener is replaced on every bind because a recycled row now shows a different item.
    // The anonymous class captures the final item of this position.
    holder.distanceLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        showOnMapClickListener.onShowOnMapClick(nearbyStationListItem);
      }
    });

    ((View) holder.distance.getParent()).setTag(position);

    boolean hasImage = false;

    // An image drawable takes priority over an image resource id, and a resource id of 0 means no
    // image.
    Drawable image = nearbyStationListItem.getImageDrawable();
    if (image != null) {
      holder.imageView.setImageDrawable(image);
      hasImage = true;
    } else {

      int imageResourceId = nearbyStationListItem.getImageResourceId();
      if (imageResourceId != 0) {
        holder.imageView.setImageResource(imageResourceId);
        hasImage = true;
      }
    }
    if (!hasImage) {
      // Clearing the image keeps a recycled row from still showing the previous item's picture.
      holder.imageView.setImageDrawable(null);
    }

    return convertView;

  }
}

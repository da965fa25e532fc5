/*
 * Builds the card view for one entry in a grid of networks, both as this ArrayAdapter's getView
 * and through a static helper that callers can use directly. For a NetworkListItem, the card
 * reflects install state: a spinner while installing, a red alert badge when an update is
 * possible, and a disabled title style when expired. Other items show only their subtitle. Every
 * card gets the shared click listener and carries its item as the view tag, so the listener can
 * tell from the view which entry was pressed.
 */
package com.evvaria.android.ui.home;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvaria.android.R;
import com.albedor.android.girders.core.ui.ImageUtils;
import com.evvaria.android.model.ListItemWithImageAndSubtitle;
import com.evvaria.android.network.model.Network;
import android.widget.ArrayAdapter;
import com.evvaria.android.ui.timetables.NetworkListItem;

import java.util.ArrayList;
import java.util.List;

public class NetworksGridAdapter extends ArrayAdapter<ListItemWithImageAndSubtitle> {

    /**
     * Shared by every card this adapter builds; it receives the card view, whose tag is that
     * card's item.
     */
    private View.OnClickListener onItemClickListener;

    public NetworksGridAdapter(Context context, List<ListItemWithImageAndSubtitle> data, View.OnClickListener onItemClickListener) {
        // A null list is replaced by an empty one, so the adapter always has a list to count and
        // null data gives an empty grid.
        super(context, 0, data == null ? new ArrayList() : data);

        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItemWithImageAndSubtitle item = getItem(position);

        // Inflates a new card on every call instead of reusing convertView, so each row is built
        // from scratch from its item.
        return getNetworkItem(getContext(), item, onItemClickListener);
    }

    public static View getNetworkItem(Context context, ListItemWithImageAndSubtitle item, View.OnClickListener onItemClickListener) {
        View view = View.inflate(context, R.layout.card_item_network, null);
        TextView mainText = (TextView) view.findViewById(R.id.list_item_title);

        mainText.setText(item.getTitle());

        TextView subtitleText = (TextView) view.findViewById(R.id.list_item_subtitle);

        subtitleText.setText(item.getSubtitle());

        ImageView imageView = (ImageView) view.findViewById(R.id.list_item_image);
        ProgressBar progressSpinner = (ProgressBar) view.findViewById(R.id.network_list_item_progress_spinner);
        TextView sizeTextView = (TextView) view.findViewById(R.id.network_list_item_size);

        if (item instanceof NetworkListItem) {
            mainText.setVisibility(View.VISIBLE);

            NetworkListItem networkItem = (NetworkListItem) item;

            // Read once so that the spinner, the badge and the schedule-size step below all use
            // the same installing state.
            boolean installingNetwork = networkItem.isInstallationInProgress();

            if (installingNetwork) {
                progressSpinner.setVisibility(View.VISIBLE);
            } else {
                progressSpinner.setVisibility(View.GONE);
            }

            // Resets to the normal title style first; only the expired branch below overrides it.
            mainText.setTextAppearance(context, R.style.list_item_title);

            Drawable imageDrawable = item.getImageDrawable();
            BitmapDrawable badgeImage = null;

            // An available update takes precedence over expiry: a network that is both gets the
            // badge and keeps the normal title. While installing, neither applies.
            if (!installingNetwork && networkItem.isUpdatePossible()) {
                badgeImage = (BitmapDrawable) context.getResources().getDrawable(R.drawable.alert_red_1);
            } else if (!installingNetwork && networkItem.isExpired()) {
                mainText.setTextAppearance(context, R.style.list_item_title_disabled);
            }

            imageDrawable = ImageUtils.getDrawableWithBadge(imageDrawable, badgeImage, true);

            imageView.setImageDrawable(imageDrawable);

            if (!installingNetwork) {
                Network network = networkItem.getNetwork();

                if (network != null) {
                    network.calculateSchedulesSize(true);
                }
            }

            // Being installed hides the spinner even when the installing flag made it visible
            // above.
            if (networkItem.isInstalled()) {
                progressSpinner.setVisibility(View.GONE);
            }

            view.setFocusable(false);
        } else {
            // Items that are not networks show no title, image or spinner, only the subtitle.
            mainText.setVisibility(View.GONE);

            imageView.setImageDrawable(null);

            progressSpinner.setVisibility(View.GONE);

            view.setFocusable(true);
        }

        view.setOnClickListener(onItemClickListener);
        // The item stored as the tag is what a click listener such as
        // WelcomeScreenActivity.onClick reads back.
        view.setTag(item);

        View container = view.findViewById(R.id.container_in_card);

        // API 21 and later get the ripple background; older versions fall back to the plain list
        // selector.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            container.setBackgroundResource(R.drawable.ripple_background);
        } else {
            container.setBackgroundResource(R.drawable.default_list_selector);
        }

        return view;
    }
}

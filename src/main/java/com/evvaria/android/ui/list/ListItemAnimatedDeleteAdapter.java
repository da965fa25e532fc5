/*
 * Shows deletable items as rows with a title, a subtitle, an optional image and an optional
 * checkbox for picking items to delete. editMode decides whether the checkboxes are visible. Each
 * checkbox state is kept both in the item's scheduled-for-delete flag and in
 * selectedIdsForDeletion, and getView resyncs the two whenever it binds a row. getView also
 * records the last view built for each position, which getViewAtPosition returns.
 */
package com.evvaria.android.ui.list;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvaria.android.R;
import com.evvaria.android.model.ListItemDeletable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Adapter with animation for delete operation.
 *
 */
public class ListItemAnimatedDeleteAdapter extends ArrayAdapter<ListItemDeletable> implements IListAdapter<ListItemDeletable> {

    private final int mLayoutId;
    private boolean editMode = false;
    /**
     * Ids of items whose checkbox is ticked, kept in step with each item's scheduled-for-delete
     * flag by adaptSelectedStateInModel.
     */
    private Set<Integer> selectedIdsForDeletion = new HashSet<Integer>();
    /**
     * Last view returned by getView for each position, replaced whenever that position is bound
     * again.
     */
    private Map<Integer, View> views = new HashMap<Integer, View>();

    public ListItemAnimatedDeleteAdapter(Context context, List<ListItemDeletable> objects, int layoutId) {
        super(context, layoutId, objects);
        this.mLayoutId = layoutId;
    }

    /**
     * @return the ids selected for deletion
     */
    public Set<Integer> getSelectedIdsForDeletion() {
        // Returns the set itself, so later ticks and unticks show up in it, and changes made by
        // the caller affect the adapter.
        return selectedIdsForDeletion;
    }

    public void setEditMode(boolean editMode) {
        // Only sets the flag; checkbox visibility changes when getView next binds each row.
        this.editMode = editMode;
    }

    public boolean getEditMode() {
        return editMode;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ListItemDeletable item = this.getItem(position);
        LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();

        View contentView = this.getItemView(item, convertView, parent, inflater);

        // The checkbox is optional; layouts without R.id.checkbox skip all selection handling.
        final CheckBox checkBox = (CheckBox) contentView.findViewById(R.id.checkbox);

        if (checkBox != null) {
            checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
            checkBox.setChecked(item.isScheduledForDelete());
            // Re-applying the model flag on every bind adds the item's id to the set or removes
            // it, so the set matches the flags of every bound item.
            adaptSelectedStateInModel(item, item.isScheduledForDelete());

            // Setting a new listener on each bind replaces the one from the row's previous item,
            // so a recycled checkbox updates the item it now shows.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adaptSelectedStateInModel(item, checkBox.isChecked());
                }
            });
        }

        views.put(position, contentView);
        return contentView;
    }

    private void adaptSelectedStateInModel(ListItemDeletable item, boolean checked) {
        item.setScheduledForDelete(checked);
        if (checked) {
            selectedIdsForDeletion.add(item.getId());
        } else {
            selectedIdsForDeletion.remove(item.getId());
        }
    }

    // returns the view last built for a specified position
    public View getViewAtPosition(int position) {
        // Returns null for a position that getView has not yet built.
        return views.get(position);
    }

    @Override
    public View getItemView(ListItemDeletable item, View contentView, ViewGroup parentView, LayoutInflater inflater) {
        int imageResourceId;
        ListItemHolder viewHolder = null;
        ImageView imageView;
        boolean imageViewUpdated = false;

        if (contentView == null) {
            contentView = inflater.inflate(mLayoutId, parentView, false);
            viewHolder = new ListItemHolder();
            viewHolder.setTitleView((TextView) contentView.findViewById(R.id.list_item_title));
            viewHolder.setSubtitleView((TextView) contentView.findViewById(R.id.list_item_subtitle));
            imageView = (ImageView) contentView.findViewById(R.id.list_item_image);
            if (imageView != null) {
                imageView.setVisibility(View.VISIBLE);
                viewHolder.setImageView(imageView);
            }

            contentView.setTag(viewHolder);
        } else {
            viewHolder = (ListItemHolder) contentView.getTag();
        }

        viewHolder.getTitleView().setText(item.getTitle());
        // Unlike the image and the checkbox, the subtitle view is used without a null check, so
        // the layout must contain list_item_subtitle.
        viewHolder.getSubtitleView().setText(item.getSubtitle());

        imageView = viewHolder.getImageView();
        if (imageView != null) {
            // Made visible on every bind because an item without an image hides it below. For
            // example, an item with no drawable and resource id 0 leaves the view GONE, and the
            // next item bound to that row must show its image again.
            imageView.setVisibility(View.VISIBLE);

            // Set null in case of convert view with previous image
            Drawable imageDrawable = item.getImageDrawable();
            if (imageDrawable != null) {
                imageView.setImageDrawable(imageDrawable);
                imageViewUpdated = true;

            } else {
                imageResourceId = item.getImageResourceId();
                if (imageResourceId != 0) {
                    imageView.setImageResource(imageResourceId);
                    imageViewUpdated = true;
                }
            }
            if (imageViewUpdated == false) {
                imageView.setImageDrawable(null);
                imageView.setVisibility(View.GONE);
            }
        }

        return contentView;
    }

    public static class ListItemHolder extends ListItemAdapter.ItemHolder {

        private TextView subtitleView;

        private ImageView imageView;

        public TextView getSubtitleView() {
            return subtitleView;
        }

        public void setSubtitleView(TextView subtitleView) {
            this.subtitleView = subtitleView;
        }

        public ImageView getImageView() {
            return imageView;
        }

        public void setImageView(ImageView imageView) {
            this.imageView = imageView;
        }


    }
}

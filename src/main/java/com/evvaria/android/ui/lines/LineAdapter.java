/*
 * Turns an array of Line objects into list rows, each showing the line name and an icon chosen
 * from the line's vehicle type. getView looks up the item and the Activity's inflater and hands
 * both to getItemView. getItemView inflates the row layout only when no recycled view is given;
 * otherwise it refills the views cached in the row's ListItemHolderWithImage tag.
 */
package com.evvaria.android.ui.lines;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvaria.android.R;
import com.evvaria.android.line.model.Line;
import com.evvaria.android.ui.list.ListItemAdapter;
import com.evvaria.android.ui.utils.LineUiUtils;

public class LineAdapter extends ArrayAdapter<Line> {
    /**
     * Row layout inflated for new rows; it must contain list_item_title and list_item_image, since
     * the image view is used below without a null check.
     */
    private final int mLayoutId;

    public LineAdapter(Context context, Line[] lines, int layoutId) {
        super(context, layoutId, lines);
        this.mLayoutId = layoutId;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parentView) {
        Line line = this.getItem(position);
        // Assumes the adapter's context is an Activity; any other Context fails this cast.
        LayoutInflater inflater = ((Activity) this.getContext()).getLayoutInflater();
        return this.getItemView(line, contentView, parentView, inflater);
    }

    public View getItemView(Line item, View contentView, ViewGroup parentView, LayoutInflater inflater) {
        ListItemHolderWithImage viewHolder = null;

        if (contentView == null) {
            contentView = inflater.inflate(this.mLayoutId, parentView, false);
            viewHolder = new ListItemHolderWithImage();
            viewHolder.setTitleView((TextView) contentView.findViewById(R.id.list_item_title));
            viewHolder.imageView = (ImageView) contentView.findViewById(R.id.list_item_image);

            contentView.setTag(viewHolder);
        } else {
            viewHolder = (ListItemHolderWithImage) contentView.getTag();
        }

        viewHolder.getTitleView().setText(item.getLineName());

        Drawable imageDrawable = LineUiUtils.getVehicleTypeIconDrawable(item.getType(), this.getContext());
        if (imageDrawable != null) {
            viewHolder.getImageView().setImageDrawable(imageDrawable);

        }
        else {
            // Set null in case of convert view with previous image
            viewHolder.getImageView().setImageDrawable(null);
        }

        return contentView;
    }

    /**
     * Adds an image view to the base title holder; the field has no setter and is assigned
     * directly by getItemView, which the enclosing class may do with a private member of its
     * nested class.
     */
    public static class ListItemHolderWithImage extends ListItemAdapter.ItemHolder {

        private ImageView imageView;

        public ImageView getImageView() {
            return imageView;
        }
    }

}

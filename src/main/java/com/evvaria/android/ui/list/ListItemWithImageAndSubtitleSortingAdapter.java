/*
 * Binds ListItemWithImageAndSubtitle entries to rows with a title, a subtitle and an image, the
 * same way as ListItemWithImageAndSubtitleAdapter, but it is built from a List or with no items.
 * getView passes each item and the Activity's inflater to getItemView. getItemView inflates the
 * layout only when no recycled row is supplied; otherwise it reuses the views saved in the row's
 * tag. Images come from the item's drawable, then from its resource id, and are cleared when the
 * item has neither.
 */
package com.evvaria.android.ui.list;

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
import com.evvaria.android.model.ListItemWithImageAndSubtitle;

import java.util.List;

public class ListItemWithImageAndSubtitleSortingAdapter extends ArrayAdapter<ListItemWithImageAndSubtitle> implements IListAdapter<ListItemWithImageAndSubtitle> {

    private final int mLayoutId;

    public ListItemWithImageAndSubtitleSortingAdapter(Context context, int resId) {
        super(context, resId);
        this.mLayoutId = resId;
    }

	public ListItemWithImageAndSubtitleSortingAdapter(Context context,	List<ListItemWithImageAndSubtitle> listItems, int layoutId) {
		super(context, layoutId, listItems);
        this.mLayoutId = layoutId;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	    ListItemWithImageAndSubtitle item = this.getItem(position);
        // A non-Activity context fails this cast.
        LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
        return this.getItemView(item, convertView, parent, inflater);
    }

    @Override
    public View getItemView(ListItemWithImageAndSubtitle item, View contentView, ViewGroup parentView, LayoutInflater inflater) {
    	ListItemHolderWithImage viewHolder = null;
    	boolean imageViewUpdated = false;

        // Recycled rows must carry this class's holder in their tag; a row built by another
        // adapter would fail the cast below.
        if(contentView == null) {
        	contentView = inflater.inflate(mLayoutId, parentView, false);
        	viewHolder = new ListItemHolderWithImage();
        	viewHolder.setTitleView((TextView) contentView.findViewById(R.id.list_item_title));
        	viewHolder.imageView = (ImageView) contentView.findViewById(R.id.list_item_image);
        	viewHolder.subtitleView = (TextView) contentView.findViewById(R.id.list_item_subtitle);
        	
        	contentView.setTag(viewHolder);
        } else {
        	viewHolder = (ListItemHolderWithImage) contentView.getTag();
        }

        viewHolder.getTitleView().setText(item.getTitle());
        viewHolder.subtitleView.setText(item.getSubtitle());

        Drawable imageDrawable = item.getImageDrawable();
        // The drawable comes first; the resource id is consulted only when there is no drawable,
        // and 0 means none. For example, a drawable-less item with a non-zero id shows that
        // resource and sets imageViewUpdated, so the clearing step is skipped.
        if(imageDrawable != null) {
        	viewHolder.imageView.setImageDrawable(imageDrawable);
            imageViewUpdated = true;

        } else {
        	int imageResourceId = item.getImageResourceId();
            if (imageResourceId != 0) {
                viewHolder.imageView.setImageResource(imageResourceId);
                imageViewUpdated = true;
            }
        }

        // Clear the image of a recycled view when the item has none
        if(imageViewUpdated == false) {
           viewHolder.imageView.setImageDrawable(null);
        }

        return contentView;
    }
      
    /**
     * This adapter's own image-and-subtitle holder; getItemView sets both fields directly, and
     * only the image is exposed through a getter.
     */
    public static class ListItemHolderWithImage extends ListItemAdapter.ItemHolder {
    	
        private ImageView imageView;
        
        private TextView subtitleView;
        
        public ImageView getImageView() {
            return imageView;
        }
    }

}

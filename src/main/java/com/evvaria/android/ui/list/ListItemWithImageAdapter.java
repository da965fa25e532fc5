/*
 * Shows ListItemWithImage entries as rows with a title and an image, reusing recycled rows through
 * a holder stored in the row's tag. The image comes from the item's drawable when it has one,
 * otherwise from its resource id. When neither is set, the image is cleared, so a recycled row
 * does not keep the previous item's picture.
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

public class ListItemWithImageAdapter extends ArrayAdapter<ListItemWithImage> implements IListAdapter<ListItemWithImage> {

    private final int mLayoutId;

    public ListItemWithImageAdapter(Context context, int resId) {
        super(context, resId);
        this.mLayoutId = resId;
    }

	public ListItemWithImageAdapter(Context context,	ListItemWithImage[] listItems, int layoutId) {
		super(context, layoutId, listItems);
        this.mLayoutId = layoutId;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	    ListItemWithImage item = this.getItem(position);
        // Requires the adapter's context to be an Activity.
        LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();

        return this.getItemView(item, convertView, parent, inflater);
    }

    @Override
    public View getItemView(ListItemWithImage item, View contentView, ViewGroup parentView, LayoutInflater inflater) {
        ListItemHolderWithImage viewHolder = null;
        boolean imageViewUpdated = false;

        if(contentView == null) {
        	contentView = inflater.inflate(mLayoutId, parentView, false);
        	viewHolder = new ListItemHolderWithImage();
        	viewHolder.setTitleView((TextView) contentView.findViewById(R.id.list_item_title));
        	// The layout must contain list_item_image, since the image view is used below without
        	// a null check.
        	viewHolder.imageView = (ImageView) contentView.findViewById(R.id.list_item_image);
        	
        	contentView.setTag(viewHolder);
        } else
        	viewHolder = (ListItemHolderWithImage) contentView.getTag();

        viewHolder.getTitleView().setText(item.getTitle());
        
        // Set null in case of convert view with previous image
        Drawable imageDrawable = item.getImageDrawable();
        // A drawable takes precedence; the resource id is only read when getImageDrawable returns
        // null, and an id of 0 counts as no image.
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
        // Clear image drawable for empty image resource id
        if(imageViewUpdated == false) {
           viewHolder.imageView.setImageDrawable(null);
        }
        return contentView;
    }
      
    /**
     * Package-private holder whose image field has no accessor; the adapter sets and reads it
     * directly. Unlike in the delete adapter, the image view is never hidden, only emptied.
     */
    static class ListItemHolderWithImage extends ListItemAdapter.ItemHolder {
    	
        private ImageView imageView;	
    }
    
}

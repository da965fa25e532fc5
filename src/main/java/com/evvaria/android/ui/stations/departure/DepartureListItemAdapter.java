/*
 * Binds each departure row of a list: it inflates the row layout once, caches its views in a
 * DepartureItemHolder stored as the row's tag, and on every call rewrites all row state, because
 * Android hands back recycled rows still showing another item. From the item it fills title,
 * subtitle, line badge, vehicle icon and handicap icon. It then works out the departure time,
 * adding the real-time difference to the scheduled seconds, and compares that minute with the
 * inherited currentMinutes to pick styles for departed, departing-now and upcoming trains. The
 * constructor's realTime flag and the Configuration switches choose between an "RT" badge and a
 * signed minute delay.
 */
package com.evvaria.android.ui.stations.departure;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvaria.android.Configuration;
import com.evvaria.android.R;
import com.evvaria.android.core.TimeUtils;
import com.evvaria.android.model.DepartureListItem;
import com.evvaria.android.ui.utils.LineUiUtils;

public class DepartureListItemAdapter extends AbstractTimeListItemAdapter<DepartureListItem> {
    
    /**
     * When true, title and subtitle colours are set by hand at the end of getView, with departed
     * rows greyed.
     */
    private boolean notClickable = false;
    /**
     * One Animation instance is shared by every row that is departing this minute. The field
     * initializer runs after the super constructor, so getContext() already returns the adapter's
     * context here.
     */
    private Animation alphaAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.alpha);
    private boolean realTime;
    /**
     * Badge text shown instead of a numeric delay when Configuration.isDeparturesDisplayRt() is
     * on.
     */
    private static final String RT = "RT";

    public DepartureListItemAdapter(Context context, int textViewResourceId, DepartureListItem[] objects, boolean timeModeRelative,
            boolean notClickable, boolean realTime) {
        super(context, textViewResourceId, objects, timeModeRelative);
        this.alphaAnimation.reset();
        this.timeModeRelative = timeModeRelative;
        this.notClickable = notClickable;        
        this.realTime = realTime;
     }
    
    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
        Context context = getContext();

        View row = convertView;
        DepartureItemHolder holder = null;

        // A null convertView means a new row: inflate it and look its views up once. Recycled rows
        // reuse the holder kept in their tag.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(mLayoutId, parent, false);

            holder = new DepartureItemHolder();
            holder.title = (TextView) row.findViewById(R.id.departure_item_title);
            // findViewById returns null when the layout has no subtitle view, so subtitle may stay
            // null; every later use checks for that.
            try {
                holder.subtitle = (TextView) row.findViewById(R.id.departure_item_subtitle);
            } catch(NoSuchFieldError e) {}
            holder.lineNumber = (TextView) row.findViewById(R.id.departure_item_line_number);
            holder.handicapImage = (ImageView) row.findViewById(R.id.departure_item_handicap_image);
            holder.vehicleTypeIcon = (ImageView) row.findViewById(R.id.departure_item_vehicle_type_icon);
            holder.departureTime = (TextView) row.findViewById(R.id.departure_item_departure_time);
            holder.departureTimeBackground = row.findViewById(R.id.departure_item_departure_time_background);
            holder.departureRealTimeLabel = (TextView) row.findViewById(R.id.departure_item_departure_realtime);
            holder.departureRealTimeLayout = row.findViewById(R.id.departure_item_realtime_layout);
            holder.departureRealTimeBackground = row.findViewById(R.id.departure_item_departure_realtime_background);

            row.setTag(holder);
        } else {
            holder = (DepartureItemHolder) row.getTag();
        }

        DepartureListItem item = getItem(position);

        holder.title.setText(item.getTitle());
        if (holder.subtitle != null) {
            holder.subtitle.setText(item.getSubtitle());
        }

        String lineName = item.getLineName();
        TextView lineNumberView = holder.lineNumber;
        lineNumberView.setText(lineName);
        // Names longer than two characters get the smaller text style so they fit the badge, e.g.
        // "123" is small and "12" is normal.
        if (lineName.length() > 2) {
            lineNumberView.setTextAppearance(context, R.style.line_number_small);
        } else {
            lineNumberView.setTextAppearance(context, R.style.line_number_normal);
        }

        Resources resources = context.getResources();

        // The icon is only filled when the layout has it and it is currently visible.
        if (holder.vehicleTypeIcon != null && holder.vehicleTypeIcon.getVisibility() == View.VISIBLE) {
            Drawable vehicleTypeIconDrawable = LineUiUtils.getVehicleTypeIconDrawable(item.getVehicleType(), context);
            holder.vehicleTypeIcon.setImageDrawable(vehicleTypeIconDrawable);
        }

        if (Configuration.isDeparturesColoredLineNumbers()) {
            int bgColor = item.getLineNumberBackground();
            // Opaque white gets a fixed drawable resource instead of a plain colour fill.
            if (bgColor == 0xFFFFFFFF) {
                holder.lineNumber.setBackgroundResource(R.drawable.line_icon_background_white);
            } else {
                // Pressed and focused states use the same colour at half alpha, e.g. 0xFF336699
                // becomes alpha 255 / 2 = 127, giving 0x7F336699. The empty state set is added
                // last because StateListDrawable uses the first entry that matches, and the empty
                // set matches every state.
                StateListDrawable sld = new StateListDrawable();
                ColorDrawable  normalColorDrawable = new ColorDrawable(bgColor); 
                int green = Color.green(bgColor);
                int red = Color.red(bgColor);
                int blue = Color.blue(bgColor);
                int pressedAlpha = Color.alpha(bgColor) / 2;
                int pressedColor = Color.argb(pressedAlpha , red, green,blue);
                ColorDrawable pressedColorDrawable = new ColorDrawable(pressedColor);
                sld.addState(new int[] {android.R.attr.state_pressed}, pressedColorDrawable);
                sld.addState(new int[] {android.R.attr.state_focused}, pressedColorDrawable);
                sld.addState(new int[]{ }, normalColorDrawable);
                holder.lineNumber.setBackgroundDrawable(sld);
            }
            holder.lineNumber.setTextColor(item.getLineNumberForeground());
        }

        boolean handicap = item.isHandicap();
        if(handicap) {
            holder.handicapImage.setVisibility(View.VISIBLE);
        } else {
            holder.handicapImage.setVisibility(View.GONE);
        }

        //if real time data is used the realtime difference becomes part of the scheduled departure time
        int departureTime = item.getDepartureTime();
        
        // The difference is in seconds; integer division truncates toward zero. For example, 150 s
        // gives a 2-minute delay and -90 s gives -1. With a scheduled 36000 s, the real time is
        // 36150 s, which is minute 602.
        int realTimeDiffInSeconds = item.getRealTimeDifferenceInSeconds();
        int realTimeDiff = realTimeDiffInSeconds / 60;
        int realTimeDepartureTime = realTimeDiffInSeconds + departureTime;
        int realTimeDepartureTimeInMinutes = realTimeDepartureTime / 60;
        
        String departureTimeString = null;
        // Relative mode and RT-badge mode show the real-time value. Otherwise the scheduled time
        // is shown and the delay appears separately in the label.
        departureTimeString = (timeModeRelative || Configuration.isDeparturesDisplayRt()) ? TimeUtils.formatTime(realTimeDepartureTime, timeModeRelative)
                : TimeUtils.formatTime(departureTime, timeModeRelative);
        // Departed means the real-time minute is already past, e.g. currentMinutes 603 against
        // minute 602. An equal minute is the "departing now" case that drives the pulse animation.
        boolean departed = this.currentMinutes > realTimeDepartureTimeInMinutes;

        boolean shouldAnimate = !departed && this.currentMinutes == realTimeDepartureTimeInMinutes;
        holder.departureTime.setText(departureTimeString);
        // Hidden first so a recycled row never keeps the previous item's label; the branches below
        // show it again only where needed.
        holder.departureRealTimeLabel.setVisibility(View.GONE);
        holder.departureRealTimeLayout.setVisibility(View.GONE);
        
        if (realTime){
	        // Absolute mode shows the label for real-time items: "RT", or the delay in minutes.
	        // Examples: "+0'" in white, "+2'" in yellow, and "-1'" in yellow, where String.valueOf
	        // supplies the minus sign.
	        if (!timeModeRelative) {
	            if (item.isRealTime()) {
	                holder.departureRealTimeLayout.setVisibility(View.VISIBLE);
	                holder.departureRealTimeLabel.setVisibility(View.VISIBLE);
	                if (Configuration.isDeparturesDisplayRt()) {
	                    holder.departureRealTimeLabel.setText(RT);
	                } else {
	                    if (realTimeDiff == 0) {
	                        holder.departureRealTimeLabel.setText("+0\'");
	                        holder.departureRealTimeLabel.setTextColor(resources.getColor(R.color.real_time_text_color_white));
	                    } else {
	                        holder.departureRealTimeLabel.setText((realTimeDiff >= 0 ? "+" : "") + String.valueOf(realTimeDiff) + "\'");
	                        holder.departureRealTimeLabel.setTextColor(resources.getColor(R.color.real_time_text_color_yellow));
	                    }
	                }
	            }
	        } else {
	            // Relative mode already folds the delay into the shown time, so only the "RT"
	            // badge can appear here.
	            if (item.isRealTime()) {
	                if (Configuration.isDeparturesDisplayRt()) {
	                    holder.departureRealTimeLayout.setVisibility(View.VISIBLE);
	                    holder.departureRealTimeLabel.setVisibility(View.VISIBLE);
	                    holder.departureRealTimeLabel.setText(RT);
	                } else {
	                    holder.departureRealTimeLabel.setVisibility(View.GONE);
	                    holder.departureRealTimeLayout.setVisibility(View.GONE);
	                }
	            }
	        }
	    }
        // Styles are reapplied on every bind so a recycled row does not keep the departed title
        // style from an earlier item.
        holder.title.setTextAppearance(context, R.style.list_item_title_departure);
        holder.departureTime.setTextAppearance(context, R.style.departure_time_label);

        if(departed){        	
            holder.title.setTextAppearance(context, R.style.list_item_title_old_departure);
            holder.departureRealTimeLabel.setTextColor(resources.getColor(R.color.real_time_text_color_white));
        } else {
        	// A non-zero minute difference turns the time yellow only for upcoming departures, and
        	// only when the delay is shown as a number rather than an "RT" badge.
        	if(realTime && realTimeDiff != 0 && !Configuration.isDeparturesDisplayRt()){
        		holder.departureTime.setTextColor(resources.getColor(R.color.real_time_text_color_yellow));
        	}
        }
        if(departed) {
            holder.departureTimeBackground.setBackgroundResource(R.drawable.departure_time_background_passed);
            // The real-time background is restyled only while the label is visible and shows a
            // numeric delay, not the "RT" badge.
            if (holder.departureRealTimeLayout.getVisibility() == View.VISIBLE && !Configuration.isDeparturesDisplayRt()) {
            	holder.departureRealTimeBackground.setBackgroundResource(R.drawable.departure_time_background_passed);
            }
            if(handicap) {
                holder.handicapImage.setImageResource(R.drawable.handicapped_disabled);
            }
        } else {
            holder.departureTimeBackground.setBackgroundResource(R.drawable.departure_time_background);
            if (holder.departureRealTimeLayout.getVisibility() == View.VISIBLE && !Configuration.isDeparturesDisplayRt()) {
            	holder.departureRealTimeBackground.setBackgroundResource(R.drawable.departure_time_background);
            }
            if(handicap) {
                holder.handicapImage.setImageResource(R.drawable.handicapped);
            }
        }

        // The pulse runs only during the departure minute. setAnimation(null) clears an animation
        // a recycled row may still carry.
        if (shouldAnimate) {
            holder.departureTimeBackground.startAnimation(alphaAnimation);
            if (Configuration.isDeparturesDisplayRt()) {
                holder.departureTime.startAnimation(alphaAnimation);
            }
        } else {
            holder.departureTimeBackground.setAnimation(null);
            if (Configuration.isDeparturesDisplayRt()) {
                holder.departureTime.setAnimation(null);
            }
        }

        // The title colour follows the departed state. The subtitle always gets the normal colour.
        if(notClickable) {
            if(departed) {
                holder.title.setTextColor(resources.getColor(R.color.list_title_disabled_normal));
            } else {
                holder.title.setTextColor(resources.getColor(R.color.list_title_normal));
            }
            if(holder.subtitle != null) {
                holder.subtitle.setTextColor(resources.getColor(R.color.list_subtitle_normal));
            }
        }

        return row;
    }

    @Override
    public void setTimeModeRelative(boolean timeModeRelative) {
        this.timeModeRelative = timeModeRelative;
    } 

    /**
     * View cache for one row, attached with setTag so findViewById runs only when a row is
     * inflated.
     */
    static class DepartureItemHolder {
        private TextView title;
        private TextView subtitle;
        private TextView lineNumber;
        private ImageView handicapImage;
        private ImageView vehicleTypeIcon;
        private TextView departureTime;
        private View departureTimeBackground;
        private TextView departureRealTimeLabel;
        private View departureRealTimeBackground;
        private View departureRealTimeLayout;
    }
}

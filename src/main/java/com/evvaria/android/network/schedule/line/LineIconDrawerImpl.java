/*
 * Renders a schedule entry's line identifiers into a fixed-size bitmap icon made of one or two
 * rows of coloured boxes. The constructor derives pixel sizes and two reusable paints from the
 * display density once. drawLineIcon wraps getDrawable, which parses the encoded lines string into
 * entries and then draws each entry as a box, working from the right edge leftwards. Box colours
 * and names come from the LineManager lookup, except for transport-type icons, the night line and
 * the overflow sign. The text paint is shared and recoloured during every draw.
 */
package com.evvaria.android.network.schedule.line;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.evvaria.android.R;
import com.evvaria.android.model.BasicSchedule;
import com.evvaria.android.model.LineInfo;
import com.evvaria.android.service.schedule.LineIconDrawer;
import com.evvaria.android.service.schedule.LineManager;

public final class LineIconDrawerImpl implements LineIconDrawer {
	
	/**
	 * nominal bitmap dimensions
	 */
	private final int widthInPx, heightInPx;
	
	/**
	 * height of a single row in the bitmap
	 */
	private final int rowHeight;
	
	/**
	 * space between the rows and between neighbouring line boxes
	 */
	private final int spacing;
	
	/**
	 * width in pixels of the box for short line names and icons
	 */
	private final int textWidth;
	
	/**
	 * width in pixels of the box for line names longer than two characters
	 */
	private final int textWidthLong;
	
	/**
	 * height of the text
	 */
	private final int textHeight;
	
	/**
	 * font size in pixels
	 */
	private final float fontSize;

	/**
	 * number of text rows
	 */
	private static final int NUMBER_OF_ROWS = 2;
	
	/**
	 * text to draw when the rows overflow
	 */
	private static final String ELLIPSIS_SIGN = "...";
	
	/**
	 * paint object for the line text
	 */
	private final Paint paintText;
	
	/**
	 * paint object with black stroke pen
	 */
	private final Paint paintBlack;

	private static LineIconDrawerImpl instance;
	
	public LineIconDrawerImpl(final Context context) {
		
		final Resources res = context.getResources();
		final DisplayMetrics displayMetrics = res.getDisplayMetrics();
		
		// At density 2.0 (320 dpi) this gives a 188 by 74 pixel bitmap.
		this.widthInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 94, displayMetrics);
		this.heightInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 37, displayMetrics);
		this.spacing = displayMetrics.densityDpi < 220 ? 1 : 2;
		// The spacing also separates the two rows, so at 320 dpi each row is (74 - 2) / 2 = 36
		// pixels high.
		this.rowHeight = (this.heightInPx - this.spacing) / 2;
		this.fontSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, displayMetrics);
		
		this.paintText = new Paint();
		this.paintText.setColor(0xff000000);
		this.paintText.setStyle(Paint.Style.FILL_AND_STROKE);
		this.paintText.setTextAlign(Paint.Align.CENTER);
		this.paintText.setTextSize(this.fontSize);
		this.paintText.setFlags(this.paintText.getFlags() | Paint.ANTI_ALIAS_FLAG);
		
		final Rect r = new Rect();
		
		final int textMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, displayMetrics);
		
		// Measuring a two-digit sample gives the narrow box width. Its height is used later to
		// centre text vertically, because drawText positions text by its baseline.
		this.paintText.getTextBounds("22".toCharArray(), 0, 2, r);
		this.textWidth = r.width() + textMargin; 
		this.textHeight = r.height();
		
		// A three-character sample sizes the wide box used for names longer than two characters.
		this.paintText.getTextBounds("2EN".toCharArray(), 0, 3, r);
		this.textWidthLong = r.width() + textMargin + 1;
		
		this.paintBlack = new Paint();
		this.paintBlack.setColor(0xff000000);
		this.paintBlack.setStyle(Paint.Style.STROKE);
		// A stroke width of zero draws a one-pixel hairline outline.
		this.paintBlack.setStrokeWidth(0.0f);
		this.paintBlack.setTextSize(this.fontSize);
		this.paintBlack.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * Returns null instead of passing on any RuntimeException from parsing or drawing, such as a
	 * segment longer than the eight-character buffer.
	 */
	@Override
	public Drawable drawLineIcon(final Resources res, final BasicSchedule schedule, final LineManager manager, final String lines) {
		
		Drawable linesIcon = null;
		
		try {
			linesIcon = getDrawable(res, schedule, manager, lines);
		} catch (RuntimeException e) {
			// just be robust in case something unforeseen happens
		}
		
		return linesIcon;
	}
	
	/**
	 * In lines, ':' separates segments, a '!' starts the second row, and a '$' in the second row
	 * adds the overflow sign. For example, "12:7:N" becomes lineIds ["N", "7", "12"], which is
	 * drawn right to left, so "12" ends up leftmost.
	 */
	private Drawable getDrawable(final Resources res, final BasicSchedule schedule, final LineManager manager, final String lines) {
		
		final Bitmap linesIconBitmap = Bitmap.createBitmap(this.widthInPx, this.heightInPx, Bitmap.Config.ARGB_8888);
		
		final Canvas canvas = new Canvas(linesIconBitmap);

		final int length = lines != null ? lines.length() : 0;
		
		// Segments are filled backwards into the tail of this buffer, so each one holds at most
		// eight characters.
		final char[] lineCharArray = new char[8];

		int separatorsCount = 0;
		
		int firstCharIndexOfLongLine = -1;
		
		for (int i = 0; i < length; ++i) {
			final char c = lines.charAt(i);
			switch (c) {
			case ':':
			case '$': ++separatorsCount;	break;
			// If there are several '!' characters, only the last one marks the row break.
			case '!': firstCharIndexOfLongLine = i; break;
			}
		}
		
		final boolean isOneRow = firstCharIndexOfLongLine == -1;
		
		// The array has one entry per separator plus one per row. The fill loops below keep the
		// actual count in index.
		final String[] lineIds = new String[isOneRow ? separatorsCount + 1 : separatorsCount + 2];
		
		int lineCharArrayIndex = lineCharArray.length;
		
		int index = 0;
		
		{
			final int firstCharIndex = isOneRow ? length : firstCharIndexOfLongLine;
			// The first row is scanned from its end, so its segments are stored last-first. A
			// segment is emitted at each ':' and at index 0.
			for (int i = firstCharIndex - 1; i >= 0; --i) {
				final char c = lines.charAt(i);
				if (c == ':') {
					lineIds[index++] = new String(lineCharArray, lineCharArrayIndex, lineCharArray.length - lineCharArrayIndex);
					lineCharArrayIndex = lineCharArray.length;
				} else {
					lineCharArray[--lineCharArrayIndex] = c;
					if (i == 0) {
						lineIds[index++] = new String(lineCharArray, lineCharArrayIndex, lineCharArray.length - lineCharArrayIndex);
						lineCharArrayIndex = lineCharArray.length;
					}
				}
			}
		}
		
		// Drawing moves to the second row when it reaches this entry.
		final int longLineIndex = isOneRow ? -1 : index;

		int lineCharArrayIndex2 = lineCharArray.length;
		
		if (!isOneRow) {
			// The second row is also scanned backwards, ending at the '!', which emits the
			// leftmost segment. A '$' emits the overflow entry and drops any characters gathered
			// to its right.
			for (int i = length - 1; i >= firstCharIndexOfLongLine; --i) {
				final char c = lines.charAt(i);
				if (c == ':' || i == firstCharIndexOfLongLine) {
					lineIds[index++] = new String(lineCharArray, lineCharArrayIndex2, lineCharArray.length - lineCharArrayIndex2);
					lineCharArrayIndex2 = lineCharArray.length;
				} else if (c == '$') {
					lineIds[index++] = "$";
					lineCharArrayIndex2 = lineCharArray.length;
				} else {
					lineCharArray[--lineCharArrayIndex2] = c;
				}
			}
		}
		
		int top, bottom;
		int bottom1, top1, bottom2, top2;

		if (isOneRow) {
			// draw the one row centered
			
			final int center = this.heightInPx / 2;
			// With the 320 dpi numbers, the centre is 37 and the half height is 18, so the single
			// row spans 19 to 55.
			final int halfHeight = this.rowHeight / 2;
			
			top1 = center - halfHeight;
			
			bottom1 = center + halfHeight;
			
			top2 = bottom2 = 0;
		} else {
			// two rows

			bottom1 = this.rowHeight;
			
			// At 320 dpi the rows span 0 to 36 and 38 to 74, leaving the spacing between them.
			bottom2 = this.heightInPx;
			
			top2 = bottom2 - this.rowHeight;
			
			top1 = 0;
		}

		top = top1;

		bottom = bottom1;
		
		// Each box moves this border left by its own width plus the spacing. Boxes that fall past
		// the left edge are clipped away.
		int rightBorder = this.widthInPx;
		

		for (int i = 0; i < index; ++i) {
			// Saving and restoring around each box stops clipRect from intersecting with the
			// previous box's clip, which would leave nothing visible.
			canvas.save();
			
			final String line = lineIds[i]; // text or drawable ident 
	
			// The first second-row entry moves drawing to the lower row and restarts at the right
			// edge.
			if (longLineIndex == i) {
				top = top2;
				bottom = bottom2;
				rightBorder = this.widthInPx;
			}
			
			final boolean isSpecialSign = "$".equals(line);
			
			Bitmap textIcon = null;

			// look for a transport type icon
			if (!isSpecialSign && line.startsWith("#")) {
				// An unknown '#' code gives no icon and falls through to the line lookup below.
				final BitmapDrawable drawable = 
					"#B".equals(line) ? (BitmapDrawable) res.getDrawable(R.drawable.line_icon_boat)
					: "#T".equals(line) ? (BitmapDrawable) res.getDrawable(R.drawable.line_icon_train)
					: "#M".equals(line) ? (BitmapDrawable) res.getDrawable(R.drawable.line_icon_tram)
					: "#U".equals(line) ? (BitmapDrawable) res.getDrawable(R.drawable.line_icon_bus)
					: "#W".equals(line) ? (BitmapDrawable) res.getDrawable(R.drawable.line_icon_walk)
					: "#C".equals(line) ? (BitmapDrawable) res.getDrawable(R.drawable.line_icon_cableway)
					: "#L".equals(line) ? (BitmapDrawable) res.getDrawable(R.drawable.line_icon_chairlift)
					: "#F".equals(line) ? (BitmapDrawable) res.getDrawable(R.drawable.line_icon_funicular)
					: "#G".equals(line) ? (BitmapDrawable) res.getDrawable(R.drawable.line_icon_gondolalift)
					: null;
				
				textIcon = drawable != null ? drawable.getBitmap() : null;
			}
			
			/*
			 * Line names longer than two characters get the wide box,
			 * icons, the overflow sign and short names the narrow one.
			 */

			final String lineTemp;
			final int backgroundColor;
			final int foregroundColor;
			
			/* overflow sign */
			if (isSpecialSign) {
				lineTemp = ELLIPSIS_SIGN;
				foregroundColor = 0xff000000;
				backgroundColor = 0;
			}
			/* night line */
			else if (line.equals("N")) {
				lineTemp = "N";
				foregroundColor = 0xffffff00;
				backgroundColor = 0xff000000;
			} else {
				final LineInfo li = manager.getLineInfoByLineId(schedule, line);
				if (li != null) {
					lineTemp = li.getLineName();
					backgroundColor = li.getBgColor();
					foregroundColor = li.getFgColor();
				} else {
					// An unknown line still takes up a narrow box, which stays transparent and
					// shows no text.
					lineTemp = null;
					backgroundColor = 0x00000000;
					foregroundColor = 0xff000000;
				}
			}

			final String line2 = lineTemp != null ? lineTemp : "";
			
			// Icons, the overflow sign and names of up to two characters get the narrow box.
			final int lineWidth = !isSpecialSign && textIcon == null && line2.length() > 2 ? this.textWidthLong : this.textWidth;

			final int left = rightBorder - lineWidth;

			final Rect r = new Rect();
			r.top = top;
			r.bottom = bottom;
			r.right = rightBorder;
			r.left = left;
			
			canvas.clipRect(r);
			// A background colour of zero is transparent and leaves the box unfilled.
			canvas.drawColor(backgroundColor);

			if (backgroundColor == 0xffffffff) {
				// Shrinking the rectangle by one pixel keeps the hairline outline inside the clip.
				// Wide boxes keep the shrunk right edge when their text is centred.
				r.bottom--;
				r.right--;
				canvas.drawRect(r, this.paintBlack);
				// restore
				if (lineWidth == this.textWidth)
					r.right++;
			}
			
			final int textX = (int) Math.round(r.left + ((double) (r.right - r.left) / 2));
			// drawText takes a baseline, so half the text height is added to the box centre. For a
			// box from 0 to 36 with 16-pixel text, the baseline is 18 + 8 = 26.
			final int textY = (int) Math.round(r.top + ((double) (r.bottom - r.top) / 2) + (double) this.textHeight / 2);
			
			if (isSpecialSign) {
				// The overflow dots sit near the bottom of the box instead of being centred.
				final int textYBottom = r.bottom - this.spacing;
				// paintText is shared, so its colour is set before every draw.
				this.paintText.setColor(foregroundColor);
				canvas.drawText(lineTemp, textX, textYBottom, this.paintText);
			} else {
				// draw the icon or the line name into the clip rectangle
				if (textIcon != null) {
					// The icon is scaled to fill the whole box.
					canvas.drawBitmap(textIcon, null, r, null);
				}
				else {
					this.paintText.setColor(foregroundColor);
					canvas.drawText(line2, textX, textY, this.paintText);
				}
			}
				
			rightBorder = left - this.spacing;
			
			canvas.restore();
		}
		
		return new BitmapDrawable(res, linesIconBitmap);
	}
}

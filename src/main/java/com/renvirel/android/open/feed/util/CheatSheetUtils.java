package com.renvirel.android.open.feed.util;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

/**
 * On long click, shows a view's label as a toast positioned next to the view.
 */
public class CheatSheetUtils {

	/**
	 * Rough toast height. show scales it by density to decide whether the toast fits above the
	 * view.
	 */
	private static final int ESTIMATED_TOAST_HEIGHT_DIPS = 48;

	/**
	 * Shows the cheat sheet for a {@link android.view.View} on long click by
	 * displaying its content description.
	 * <p/>
	 * If the view's content description is null or empty, nothing is shown.
	 *
	 * @param view The view.
	 */
	public static void setup(View view) {
		// The content description is read at click time, so later changes to it are picked up.
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				return show(view, view.getContentDescription());
			}
		});
	}

	/**
	 * Shows the cheat sheet for a {@link android.view.View} on long click by
	 * displaying a toast with a text message.
	 *
	 * @param view        The view.
	 * @param textResId The toast text resource id.
	 */
	public static void setup(View view, final int textResId) {
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				return show(view, view.getContext().getString(textResId));
			}
		});
	}

	/**
	 * Shows the cheat sheet for a {@link android.view.View} on long click by
	 * displaying a toast with a text message.
	 * <p/>
	 * If the text is null or empty, nothing is shown.
	 *
	 * @param view The view.
	 * @param text The toast text.
	 */
	public static void setup(View view, final CharSequence text) {
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				return show(view, text);
			}
		});
	}

	/**
	 * Removes the cheat sheet from a {@link android.view.View}.
	 *
	 * @param view The view.
	 */
	public static void remove(View view) {
		view.setOnLongClickListener(null);
	}

	/**
	 * Empty text returns false, so no toast appears and the long click is not consumed.
	 */
	private static boolean show(View view, CharSequence text) {
		if (TextUtils.isEmpty(text)) {
			return false;
		}

		final int[] screenPos = new int[2]; // origin is device display
		final Rect displayFrame = new Rect(); // includes decorations (e.g. status bar)
		view.getLocationOnScreen(screenPos);
		view.getWindowVisibleDisplayFrame(displayFrame);

		final Context context = view.getContext();
		final int viewWidth = view.getWidth();
		final int viewHeight = view.getHeight();
		// The x offset is measured from the screen centre because gravity is CENTER_HORIZONTAL. A
		// view centred at x=100 on a 1080px screen gives an offset of -440.
		final int viewCenterX = screenPos[0] + viewWidth / 2;
		final int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		final int estimatedToastHeight = (int) (ESTIMATED_TOAST_HEIGHT_DIPS
				* context.getResources().getDisplayMetrics().density);

		Toast cheatSheet = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		// When the view's top is closer to the screen top than one toast height, there is no room
		// above, so the toast goes below.
		boolean showBelow = screenPos[1] < estimatedToastHeight;
		if (showBelow) {
			// Show below
			// Offsets are after decorations (e.g. status bar) are factored in
			cheatSheet.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
					viewCenterX - screenWidth / 2,
					screenPos[1] - displayFrame.top + viewHeight);
		} else {
			// Show above
			// Offsets are after decorations (e.g. status bar) are factored in
			cheatSheet.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
					viewCenterX - screenWidth / 2,
					screenPos[1] - displayFrame.top - estimatedToastHeight);
		}
		cheatSheet.show();
		return true;
	}
}

// Stand-in for the QuickAction library (net.londatiga.android): a popup action menu shown next to
// an anchor view. Built on PopupWindow; each item is a TextView with its title and icon.
package net.londatiga.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class QuickAction {

	/** Item click listener: the menu, the item's position and its action id. */
	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	/** Dismiss listener. */
	public interface OnDismissListener {
		void onDismiss();
	}

	private final Context context;
	private final PopupWindow window;
	private final LinearLayout itemsView;
	private OnActionItemClickListener itemClickListener;
	private OnDismissListener dismissListener;

	/** orientation: 0 lays the items out in a row, 1 in a column. */
	public QuickAction(Context context, int orientation) {
		this.context = context;
		itemsView = new LinearLayout(context);
		itemsView.setOrientation(orientation == 1 ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
		itemsView.setBackgroundColor(Color.argb(230, 40, 40, 40));

		window = new PopupWindow(itemsView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background lets a touch outside the menu dismiss it.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setOutsideTouchable(true);
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (dismissListener != null) {
					dismissListener.onDismiss();
				}
			}
		});
	}

	/** Adds an item at the end of the menu. */
	public void addActionItem(final ActionItem item) {
		final int pos = itemsView.getChildCount();
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
		TextView view = new TextView(context);
		view.setText(item.title);
		view.setTextColor(Color.WHITE);
		view.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null);
		view.setCompoundDrawablePadding(padding);
		view.setGravity(Gravity.CENTER_VERTICAL);
		view.setPadding(padding, padding, padding, padding);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onItemClick(QuickAction.this, pos, item.actionId);
				}
				window.dismiss();
			}
		});
		itemsView.addView(view);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		itemClickListener = listener;
	}

	public void setOnDismissListener(OnDismissListener listener) {
		dismissListener = listener;
	}

	/** Shows the menu below the anchor, or above it when there is no room below. */
	public void show(View anchor) {
		window.showAsDropDown(anchor);
	}

	/**
	 * Shows the menu beside the anchor, vertically centred on it: side 1 puts it to the left of
	 * the anchor, any other value to the right.
	 */
	public void show(View anchor, int side) {
		itemsView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		int x = side == 1 ? location[0] - itemsView.getMeasuredWidth() : location[0] + anchor.getWidth();
		int y = location[1] + (anchor.getHeight() - itemsView.getMeasuredHeight()) / 2;
		window.showAtLocation(anchor, Gravity.NO_GRAVITY, Math.max(0, x), Math.max(0, y));
	}
}

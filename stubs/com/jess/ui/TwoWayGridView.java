// Stand-in for the TwoWayGridView library (com.jess.ui): a grid of equal cells that fills each
// column top to bottom and scrolls horizontally. Custom XML attributes are ignored.
package com.jess.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;

/**
 * All children are created at once when the adapter is set or its data changes. Each cell is
 * columnWidth x rowHeight; as many rows as fit the height are used, and the columns scroll
 * horizontally by drag. A click on a cell reports its position to the item click listener.
 */
public class TwoWayGridView extends TwoWayAdapterView<ListAdapter> {

	private ListAdapter adapter;
	private int rowHeight;
	private int columnWidth;
	private final int touchSlop;
	private float lastX;
	private boolean dragging;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			populate();
		}

		@Override
		public void onInvalidated() {
			populate();
		}
	};

	public TwoWayGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 100dp cells until the caller sets a size.
		int size = (int) (100 * context.getResources().getDisplayMetrics().density);
		rowHeight = size;
		columnWidth = size;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setRowHeight(int height) {
		rowHeight = height;
		requestLayout();
	}

	public void setColumnWidth(int width) {
		columnWidth = width;
		requestLayout();
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		scrollTo(0, 0);
		populate();
	}

	/** Replaces the children with one view per adapter item. */
	private void populate() {
		removeAllViewsInLayout();
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				View child = adapter.getView(i, null, this);
				final int position = i;
				child.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						performItemClick(v, position, adapter.getItemId(position));
					}
				});
				LayoutParams lp = child.getLayoutParams();
				addViewInLayout(child, -1, lp != null ? lp : generateDefaultLayoutParams(), true);
			}
		}
		requestLayout();
		invalidate();
	}

	private int getRowCount() {
		return Math.max(1, (getHeight() - getPaddingTop() - getPaddingBottom()) / rowHeight);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			height = rowHeight + getPaddingTop() + getPaddingBottom();
		}
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			width = columnWidth + getPaddingLeft() + getPaddingRight();
		}
		int cellWidth = MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY);
		int cellHeight = MeasureSpec.makeMeasureSpec(rowHeight, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(cellWidth, cellHeight);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int rows = getRowCount();
		for (int i = 0; i < getChildCount(); i++) {
			int left = getPaddingLeft() + (i / rows) * columnWidth;
			int top = getPaddingTop() + (i % rows) * rowHeight;
			getChildAt(i).layout(left, top, left + columnWidth, top + rowHeight);
		}
		scrollToClamped(getScrollX());
	}

	/** Scrolls horizontally, kept between the first and the last column. */
	private void scrollToClamped(int x) {
		int rows = getRowCount();
		int columns = (getChildCount() + rows - 1) / rows;
		int max = Math.max(0, columns * columnWidth + getPaddingLeft() + getPaddingRight() - getWidth());
		scrollTo(Math.max(0, Math.min(x, max)), 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Taps stay with the cells; a horizontal drag past the touch slop is taken over.
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = ev.getX();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - lastX) > touchSlop) {
				dragging = true;
				lastX = ev.getX();
			}
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			scrollToClamped(getScrollX() + (int) (lastX - ev.getX()));
			lastX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		return true;
	}
}

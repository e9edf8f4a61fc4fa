package com.caldador.common.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds the text, balloon and stamp objects drawn over the picture, first one at the bottom. A
 * touch on an object selects the top one under the finger and keeps the touch: one finger drags
 * it, two fingers scale and turn it. A touch on no object is left to the views below, and the
 * selection stays as it is. The listener hears of every change of selection.
 */
public class ObjectsView extends View {
	private static final String STATE_KEY = "ObjectsView.objects";

	private List<DrawableObject> objects = new ArrayList<DrawableObject>();
	private int selectedIdx = -1;
	private ObjectSelectionListener listener;
	private ObjectFactory factory;

	/** The last finger position, and the last distance and angle between two fingers */
	private float lastX, lastY, lastDist, lastAngle;
	/** Set when the number of fingers changes: the next move only records where they are */
	private boolean restart;

	public ObjectsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setObjectFactory(ObjectFactory factory) {
		this.factory = factory;
	}

	public void setOnObjectSelected(ObjectSelectionListener listener) {
		this.listener = listener;
	}

	public void addObject(DrawableObject object) {
		objects.add(object);
		invalidate();
	}

	/**
	 * Recycles and drops the object; removing the selected one ends the selection.
	 */
	public void removeObject(int idx) {
		objects.remove(idx).recycle();
		if (idx == selectedIdx) {
			selectedIdx = -1;
			notifySelection();
		} else if (idx < selectedIdx) {
			selectedIdx--;
		}
		invalidate();
	}

	public List<DrawableObject> getObjects() {
		return objects;
	}

	public int getSelectedObjectIdx() {
		return selectedIdx;
	}

	public void clearSelection() {
		if (selectedIdx >= 0) {
			objects.get(selectedIdx).setShowBorder(false);
			selectedIdx = -1;
			notifySelection();
			invalidate();
		}
	}

	/** Brings the selected object one step nearer the top. */
	public void moveObjectUp() {
		if (selectedIdx >= 0 && selectedIdx < objects.size() - 1) {
			Collections.swap(objects, selectedIdx, selectedIdx + 1);
			selectedIdx++;
			invalidate();
		}
	}

	/** Sends the selected object one step nearer the bottom. */
	public void moveObjectDown() {
		if (selectedIdx > 0) {
			Collections.swap(objects, selectedIdx, selectedIdx - 1);
			selectedIdx--;
			invalidate();
		}
	}

	/**
	 * Ends the selection. The objects stay and are not recycled: the editor hands the list from
	 * getObjects() to the render task right after clearing.
	 */
	public void clear() {
		selectedIdx = -1;
		invalidate();
	}

	/**
	 * Stores the objects as a JSON array of their toJson().
	 */
	public void saveState(Bundle state) {
		StringBuilder json = new StringBuilder("[");
		for (int i = 0; i < objects.size(); i++) {
			if (i > 0) {
				json.append(',');
			}
			json.append(objects.get(i).toJson());
		}
		state.putString(STATE_KEY, json.append(']').toString());
	}

	/**
	 * Rebuilds the saved objects with the object factory; those it returns null for are skipped.
	 */
	public void restoreState(Bundle state) {
		String json = state.getString(STATE_KEY);
		if (json == null || factory == null) {
			return;
		}
		for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
			DrawableObject object = factory.create(element.getAsJsonObject());
			if (object != null) {
				objects.add(object);
			}
		}
		invalidate();
	}

	/**
	 * The measured width; before the first layout the layout params' width, else the screen's.
	 */
	public int getViewWidth() {
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (getWidth() > 0) {
			return getWidth();
		}
		return lp != null && lp.width > 0 ? lp.width : getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * The measured height; before the first layout the layout params' height, else the screen's.
	 */
	public int getViewHeight() {
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (getHeight() > 0) {
			return getHeight();
		}
		return lp != null && lp.height > 0 ? lp.height : getResources().getDisplayMetrics().heightPixels;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (DrawableObject object : objects) {
			object.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				int idx = findObject(event.getX(), event.getY());
				if (idx < 0) {
					return false;
				}
				select(idx);
				lastX = event.getX();
				lastY = event.getY();
				restart = false;
				return true;

			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_POINTER_UP:
				restart = true;
				return true;

			case MotionEvent.ACTION_MOVE:
				if (selectedIdx < 0) {
					return false;
				}
				DrawableObject object = objects.get(selectedIdx);
				boolean two = event.getPointerCount() >= 2;
				float dx = two ? event.getX(1) - event.getX(0) : 0;
				float dy = two ? event.getY(1) - event.getY(0) : 0;
				float dist = (float)Math.hypot(dx, dy);
				float angle = (float)Math.toDegrees(Math.atan2(dy, dx));

				if (!restart) {
					if (two) {
						if (lastDist > 0 && dist > 0) {
							object.scale(dist / lastDist);
						}
						object.rotate(angle - lastAngle);
					} else {
						object.translate(event.getX() - lastX, event.getY() - lastY);
					}
					invalidate();
				}
				restart = false;
				lastX = event.getX();
				lastY = event.getY();
				lastDist = dist;
				lastAngle = angle;
				return true;
		}
		return true;
	}

	/** The index of the top object under the point, or -1. */
	private int findObject(float x, float y) {
		for (int i = objects.size() - 1; i >= 0; i--) {
			if (objects.get(i).contains(x, y)) {
				return i;
			}
		}
		return -1;
	}

	private void select(int idx) {
		if (idx != selectedIdx) {
			if (selectedIdx >= 0) {
				objects.get(selectedIdx).setShowBorder(false);
			}
			selectedIdx = idx;
			objects.get(idx).setShowBorder(true);
			notifySelection();
			invalidate();
		}
	}

	private void notifySelection() {
		if (listener != null) {
			listener.onObjectSelectionChanged(selectedIdx);
		}
	}
}

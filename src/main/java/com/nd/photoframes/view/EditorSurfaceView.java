package com.nd.photoframes.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.caldador.common.error.ErrorEvent;
import com.nd.frames.core.FrameManager;
import com.nd.frames.js.FrameInfo;
import com.nd.photoframes.activity.AppConfig;
import com.nd.photoframes.model.FrameBitmap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The editor's picture: background colour, the photos in list order, then the frame on top, all
 * inside the frame's area at the view's top-left. In portrait the (landscape) frame is turned 90
 * degrees clockwise. A tap selects the top-most photo under the finger, a drag moves it and a
 * two-finger pinch scales it. AppConfig.canvasWidth/canvasHeight get the frame's on-screen
 * width/height.
 */
public class EditorSurfaceView extends View {
	public interface PhotoSelectListener {
		void onPhotoSelectionChanged(int selectedShapeIdx);
	}

	private PhotoSelectListener listener;
	private FrameInfo frame;
	private FrameBitmap framePhoto;
	/** framePhoto's bitmap as loaded; recycled (not reloaded) once clear() releases it. */
	private Bitmap frameBmp;
	/** The frame's on-screen size, 0 without a frame. */
	private int frameW;
	private int frameH;
	private List<FrameBitmap> photos = new ArrayList<FrameBitmap>();
	private int selectedIdx = -1;
	private int bgColor = 0xffffffff;
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint framePaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

	private float lastX;
	private float lastY;
	private float lastDist;

	public EditorSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(0xff33b5e5);
		borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	public void setPhotoSelectListener(PhotoSelectListener listener) {
		this.listener = listener;
	}

	public void setBgColor(int color) {
		bgColor = color;
	}

	/**
	 * Frees the bitmaps. The frame and the photo list stay, because the save runs from them after
	 * this; a photo's getBitmap() loads it again.
	 */
	public void clear() {
		selectedIdx = -1;

		if (framePhoto != null) {
			framePhoto.release();
		}

		for (FrameBitmap photo : photos) {
			photo.release();
		}

		invalidate();
	}

	public FrameBitmap getFramePhoto() {
		return framePhoto;
	}

	public List<FrameBitmap> getPhotos() {
		return photos;
	}

	public FrameInfo getSelectedFrame() {
		return frame;
	}

	public int getSelectedShapeIdx() {
		return selectedIdx;
	}

	public FrameBitmap getShape(int idx) {
		return photos.get(idx);
	}

	/**
	 * Adds a photo above the others, covering the frame's area (the view's without a frame).
	 */
	public void loadPhoto(String path) {
		int w = frameW > 0 ? frameW : getWidth();
		int h = frameH > 0 ? frameH : getHeight();

		try {
			photos.add(new FrameBitmap(path, w, h));
		} catch (Exception e) {
			e.printStackTrace();
			EventBus.getDefault().post(new ErrorEvent(e));
		}

		invalidate();
	}

	/**
	 * Up means drawn later, over the next photo.
	 */
	public void moveShapeUp() {
		if (selectedIdx >= 0 && selectedIdx < photos.size() - 1) {
			Collections.swap(photos, selectedIdx, selectedIdx + 1);
			selectedIdx++;
			invalidate();
		}
	}

	public void moveShapeDown() {
		if (selectedIdx > 0) {
			Collections.swap(photos, selectedIdx, selectedIdx - 1);
			selectedIdx--;
			invalidate();
		}
	}

	public void removeSelectedPhoto() {
		if (selectedIdx >= 0) {
			photos.remove(selectedIdx).release();
			clearShapeSelection(true);
		}
	}

	public void setFrame(FrameInfo frame) {
		this.frame = frame;
		loadFrame();
	}

	/**
	 * Ends the photo selection. With notify the listener hears -1 so the toolbar follows; without
	 * it the selection is reset silently.
	 */
	public void clearShapeSelection(boolean notify) {
		selectedIdx = -1;

		if (notify && listener != null) {
			listener.onPhotoSelectionChanged(-1);
		}

		invalidate();
	}

	public void saveState(Bundle state) {
		state.putInt("editor_frame_id", frame != null ? frame.id : -1);

		ArrayList<Bundle> list = new ArrayList<Bundle>();
		for (FrameBitmap photo : photos) {
			list.add(photo.toBundle());
		}

		state.putParcelableArrayList("editor_photos", list);
	}

	public void restoreState(Bundle state) {
		int frameId = state.getInt("editor_frame_id", -1);

		for (FrameInfo info : FrameManager.getInstance().frames) {
			if (info.id == frameId) {
				setFrame(info);
			}
		}

		ArrayList<Bundle> list = state.getParcelableArrayList("editor_photos");

		if (list != null) {
			for (Bundle b : list) {
				try {
					photos.add(FrameBitmap.fromBundle(b));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		loadFrame();
	}

	/**
	 * Loads the frame fitted inside the view (turned in portrait, so the bounds are swapped) and
	 * publishes its on-screen size. Waits for the first layout if the view has no size yet.
	 */
	private void loadFrame() {
		if (frame == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}

		boolean portrait = AppConfig.isPortrait(getContext());

		try {
			FrameBitmap loaded = portrait
					? new FrameBitmap(frame.getFramePath(), getHeight(), getWidth(), FrameBitmap.LoadMode.LOAD_MIN)
					: new FrameBitmap(frame.getFramePath(), getWidth(), getHeight(), FrameBitmap.LoadMode.LOAD_MIN);

			if (framePhoto != null) {
				framePhoto.release();
			}

			framePhoto = loaded;
			frameBmp = framePhoto.getBitmap();
			frameW = portrait ? frameBmp.getHeight() : frameBmp.getWidth();
			frameH = portrait ? frameBmp.getWidth() : frameBmp.getHeight();
			AppConfig.canvasWidth = frameW;
			AppConfig.canvasHeight = frameH;
		} catch (Exception e) {
			e.printStackTrace();
			EventBus.getDefault().post(new ErrorEvent(e));
		}

		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();

		if (frameW > 0) {
			canvas.clipRect(0, 0, frameW, frameH);
		}

		canvas.drawColor(bgColor);

		for (FrameBitmap photo : photos) {
			photo.draw(canvas);
		}

		if (frameBmp != null && !frameBmp.isRecycled()) {
			canvas.drawBitmap(frameBmp, frameMatrix(frameBmp), framePaint);
		}

		canvas.restore();

		if (selectedIdx >= 0) {
			FrameBitmap photo = photos.get(selectedIdx);
			canvas.drawRect(photo.x, photo.y, photo.getRight(), photo.getBottom(), borderPaint);
		}
	}

	/**
	 * Turns the frame 90 degrees clockwise in portrait; its top-left goes to the top-right.
	 */
	private Matrix frameMatrix(Bitmap b) {
		Matrix m = new Matrix();

		if (AppConfig.isPortrait(getContext())) {
			m.setRotate(90);
			m.postTranslate(b.getHeight(), 0);
		}

		return m;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		switch (e.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastX = e.getX();
				lastY = e.getY();
				selectAt(lastX, lastY);
				break;

			case MotionEvent.ACTION_POINTER_DOWN:
				lastDist = spacing(e);
				break;

			case MotionEvent.ACTION_POINTER_UP:
				// The finger left on the screen carries on the drag from where it is.
				int keep = e.getActionIndex() == 0 ? 1 : 0;
				lastX = e.getX(keep);
				lastY = e.getY(keep);
				break;

			case MotionEvent.ACTION_MOVE:
				if (selectedIdx < 0) {
					break;
				}

				FrameBitmap photo = photos.get(selectedIdx);

				if (e.getPointerCount() >= 2) {
					float dist = spacing(e);

					if (lastDist > 0 && dist > 0) {
						photo.scaleBy(dist / lastDist, (e.getX(0) + e.getX(1)) / 2, (e.getY(0) + e.getY(1)) / 2);
					}

					lastDist = dist;
				} else {
					photo.x += e.getX() - lastX;
					photo.y += e.getY() - lastY;
				}

				lastX = e.getX();
				lastY = e.getY();
				invalidate();
				break;
		}

		return true;
	}

	/**
	 * Selects the top-most photo under the point. The listener hears the new index before it is
	 * stored, so it still sees the previous selection; empty area ends a selection.
	 */
	private void selectAt(float x, float y) {
		// Photo parts outside the frame are clipped away, so only touches inside it count.
		boolean inside = frameW == 0 || (x < frameW && y < frameH);

		for (int i = photos.size() - 1; inside && i >= 0; i--) {
			if (photos.get(i).contains(x, y)) {
				if (i != selectedIdx) {
					if (listener != null) {
						listener.onPhotoSelectionChanged(i);
					}

					selectedIdx = i;
					invalidate();
				}

				return;
			}
		}

		if (selectedIdx >= 0) {
			clearShapeSelection(true);
		}
	}

	private float spacing(MotionEvent e) {
		float dx = e.getX(0) - e.getX(1);
		float dy = e.getY(0) - e.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
}

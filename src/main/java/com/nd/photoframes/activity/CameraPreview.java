/*
 * A layout holding one SurfaceView that shows a camera preview. setCamera picks preview and
 * picture sizes from the camera's supported lists and applies them. The surface callbacks start
 * the preview when the surface is created and stop it when the surface is destroyed. onMeasure
 * takes the space it is given and recomputes the chosen preview size, which onLayout uses to fit
 * the surface to the preview's aspect ratio.
 */
package com.nd.photoframes.activity;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.List;

public class CameraPreview extends ViewGroup implements SurfaceHolder.Callback {
	private final String TAG = "Preview";

	private static final int PICTURE_SIZE_TARGET = 1280;
	private static final int PREVIEW_SIZE_TARGET= 800;
	
	SurfaceView surfaceView;
	SurfaceHolder surfaceHolder;
	Size previewSize;
	List<Size> supportedSizes;
	Camera camera;

	CameraPreview(Context context) {
		super(context);

		surfaceView = new SurfaceView(context);
		addView(surfaceView);

		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		// Camera previews needed push buffers on older Android versions; newer versions set the
		// type themselves and ignore this call.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * Setting a camera here does not start the preview; surfaceCreated starts it only if a camera
	 * is already set when the surface appears.
	 */
	public void setCamera(Camera camera) {
		this.camera = camera;
		if (this.camera != null) {
			Camera.Parameters params = camera.getParameters();

			Size previewSize = choosePreviewSize(params);
			Size pictureSize = choosePictureSize(params);
			params.setPreviewSize(previewSize.width, previewSize.height);
			params.setPictureSize(pictureSize.width, pictureSize.height);
			camera.setParameters(params);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		final int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);

		// Runs on every measure pass, so a camera set later affects the layout from the next pass
		// on.
		if (camera != null) {
			previewSize = choosePreviewSize(camera.getParameters());
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (changed && getChildCount() > 0) {
			final View child = getChildAt(0);

			final int width = r - l;
			final int height = b - t;

			int previewWidth = width;
			int previewHeight = height;

			if (previewSize != null) {
				previewWidth = previewSize.width;
				previewHeight = previewSize.height;
			}

			// Fit the preview into the view, anchored at the top-left corner
			if (width * previewHeight > height * previewWidth) {
				// This branch handles a view wider than the preview, found by cross-multiplying.
				// E.g. a 1280x720 view with an 800x480 preview gives 1280*480 > 720*800, so the
				// child is 800*720/480 = 1200 wide and 720 high.
				final int scaledChildWidth = previewWidth * height / previewHeight;
				child.layout(0, 0, scaledChildWidth, height);
			} else {
				final int scaledChildHeight = previewHeight * width / previewWidth;
				child.layout(0, 0, width, scaledChildHeight);
			}
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		try {
			if (camera != null) {
				camera.setPreviewDisplay(holder);
				camera.startPreview();
			}
		} catch (IOException exception) {
			Log.e(TAG, "IOException caused by setPreviewDisplay()", exception);
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null)
			camera.stopPreview();
	}

	private Camera.Size choosePreviewSize(Camera.Parameters parameters) {
		return getOptimalSize(parameters.getSupportedPreviewSizes(), PREVIEW_SIZE_TARGET);
	}

	private Camera.Size choosePictureSize(Camera.Parameters parameters) {
		return getOptimalSize(parameters.getSupportedPictureSizes(), PICTURE_SIZE_TARGET);
	}

	/**
	 * Picks the widest size whose width is at most maxWidth. For example, widths 640, 800 and
	 * 1024 with a bound of 800 give 800. If every width is larger, the first listed size is
	 * returned.
	 */
	protected Size getOptimalSize(List<Camera.Size> sizes, int maxWidth) {
		Size optimalSize = null;
		for (Size size : sizes) {
			// Ties keep the earlier size, because the width comparison is strict.
			if ((optimalSize == null || size.width > optimalSize.width) && size.width <= maxWidth) {
				optimalSize = size;
			}
		}
		if (optimalSize == null) {
			return sizes.get(0);
		}
		return optimalSize;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
	}
}

/*
 * Shows one image file, named by the IMAGE_DATA extra and scaled to the screen, with buttons to
 * rotate, share, leave or delete it. Rotation loads the full bitmap on a worker thread, turns it
 * 90 degrees and saves it through MediaSaver under the file's base name. It then messages the
 * handler so that handleUiMessage reloads the scaled image. The activity result starts at 0 and
 * becomes 1 after a rotation or a deletion, which the gallery uses to reload. Bitmaps are recycled
 * before rotation and in finish, after the view's reference has been cleared.
 */
package com.nd.photoframes.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;

import com.nd.photoframes.R;
import com.caldador.common.bitmap.BitmapLoader;
import com.caldador.common.image.MediaSaver;
import com.caldador.common.dialog.DialogHelper;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.io.File;

public class BaseResultActivity extends BaseActivity {

	Bitmap resultBitmap;
	ImageViewTouch imageView;
	String imagePath;
	protected String albumName = "PhotoFrames";
	int screenWidth, screenHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_result);
		onPrepare();

		findViewById(R.id.BtnRotate).setOnClickListener(buttonListener);
		findViewById(R.id.BtnShare).setOnClickListener(buttonListener);
		findViewById(R.id.BtnHome).setOnClickListener(buttonListener);
		findViewById(R.id.BtnDelete).setOnClickListener(buttonListener);

		imageView = (ImageViewTouch) findViewById(R.id.ResultImage);
		imagePath = getIntent().getStringExtra("IMAGE_DATA");

		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;

		// Loads the image scaled to the screen size. handleUiMessage calls this again after a
		// rotation.
		loadImage();
		setResult(0);

		handler.postDelayed(new Runnable() {
			public void run() {				
				onRelease();
			};
		}, 100);
	}

	public void onEventMainThread(Object event) {
		if (handleError(event)) {
		}
	}

	@Override
	public void handleUiMessage(Message msg) {
		loadImage();
	}

	View.OnClickListener buttonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.BtnRotate) {
				rotateImage();
			} else if (id == R.id.BtnShare) {
				shareImage();
			} else if (id == R.id.BtnHome) {
				finish();
			} else if (id == R.id.BtnDelete) {
				deletePhoto();
			}

		}
	};

	private void loadImage() {

		try {
			resultBitmap = BitmapLoader.loadScaled(imagePath, screenWidth, screenHeight);
			imageView.setImageBitmap(resultBitmap);
		} catch (Exception e) {
			showError(e);
		}
	}

	// -----------------------------------------------------
	// Rotate and save this image
	// -----------------------------------------------------
	private void rotateImage() {

		// remove reference to bitmap from imageview to avoid "trying to use
		// recycled bitmap"
		imageView.setImageBitmap(null);
		if (resultBitmap != null) {
			resultBitmap.recycle();
			resultBitmap = null;
		}

		progressDialog = ProgressDialog.show(BaseResultActivity.this, "Rotating", "Please wait...");

		new Thread(new Runnable() {
			public void run() {
				Matrix matrix = new Matrix();
				matrix.preRotate(90);
				try {
					Bitmap b = BitmapLoader.load(imagePath);

					// Filtering is on for the rotation, and the full-size source is recycled right
					// after the copy, so both bitmaps briefly exist in memory together.
					resultBitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
					b.recycle();
					// save to file
					String fname = new File(imagePath).getName().replaceFirst("[.][^.]+$", "");
					// fname is the file name with its last extension stripped, e.g. photo.jpg
					// gives photo, and the rotated bitmap is saved under that name in the
					// albumName album.
					MediaSaver.save(resultBitmap, albumName, fname, albumName, getContentResolver());
				} catch (final Exception e) {
					runOnUiThread(new Runnable() { public void run() { showError(e); }});
				}

				// The rotated bitmap is needed only for the save; the displayed image comes from
				// reloading the file in handleUiMessage after the message below.
				if (resultBitmap != null) {
					resultBitmap.recycle();
					resultBitmap = null;
				}
				handler.sendEmptyMessage(0);
			}
		}).start();
		// Set at once on the UI thread, before the worker finishes, so the caller sees 1 whether
		// or not the rotation succeeds.
		setResult(1);
	}

	// ---------------------------------------------------
	private void shareImage() {
		Intent share = new Intent(Intent.ACTION_SEND);

		File f = new File(imagePath);
		Uri uri = Uri.fromFile(f);

		share.setType("image/png");

		share.putExtra(Intent.EXTRA_STREAM, uri);

		startActivity(Intent.createChooser(share, "Share image using"));
	}

	private void deletePhoto() {
		DialogHelper.showAlertWithLabels(BaseResultActivity.this, "Delete Photo?", "OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Deletion is keyed by album and base file name, the same key used when a
						// rotation is saved.
						String fname = new File(imagePath).getName().replaceFirst("[.][^.]+$", "");

						MediaSaver.delete(albumName, fname, getContentResolver());
						setResult(1);
						finish();

					}
				}, "Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
	}

	@Override
	public void finish() {
		imageView.setImageBitmap(null);
		// Clearing the view first keeps it from drawing a bitmap recycled here, and the isRecycled
		// check skips a bitmap the rotation thread has already recycled.
		if (resultBitmap != null && !resultBitmap.isRecycled()) {
			resultBitmap.recycle();
			resultBitmap = null;
		}
		super.finish();
	}

	protected void showError(Exception e) {

		e.printStackTrace();
		// A RuntimeException thrown while showing the dialog is dropped; pressing the dialog's
		// button closes the activity.
		try {
			DialogHelper.showAlert(BaseResultActivity.this, "Error", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			}, null);
		} catch (RuntimeException f) {
		}

	}
}

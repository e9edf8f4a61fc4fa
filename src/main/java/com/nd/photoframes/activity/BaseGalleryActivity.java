/*
 * Shows the images of one MediaStore bucket in a two-way grid and opens a tapped image in the
 * result activity. onCreate sizes square cells from the screen height. After a 100 ms delay it
 * starts a background thread that queries the image paths into imagePaths. The thread posts
 * message 0, and handleUiMessage then builds the adapter from those paths on the UI side. A result
 * code of 1 from the result activity reruns the query, so the grid picks up a deleted or rotated
 * image.
 */
package com.nd.photoframes.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;

import com.jess.ui.TwoWayAdapterView;
import com.jess.ui.TwoWayGridView;
import com.nd.photoframes.R;
import com.nd.photoframes.adapter.GalleryAdapter;

public class BaseGalleryActivity extends BaseActivity {

	protected boolean initialized = false;
	protected String bucketName = "PhotoFrames";
	GalleryAdapter adapter;
	TwoWayGridView gridView;
	int screenWidth, screenHeight;
	int rowCount, columnCount;
	int cellSize;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.abs_gallery);
		onPrepare();

		gridView = (TwoWayGridView) findViewById(R.id.Gridview);
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);

		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;

		int topPadding = getResources().getDimensionPixelSize(R.dimen.editor_top_padding);
		// Fits five rows into the height left after the top padding and a 20 px margin; e.g. a
		// height of 1280 with padding 100 gives (1280-100-20)/5 = 232 px, used for both cell width
		// and height.
		cellSize = (screenHeight - topPadding - 20) / 5;

		gridView.setRowHeight(cellSize);
		gridView.setColumnWidth(cellSize);

		gridView.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(TwoWayAdapterView<?> parent, View v, int position, long id) {
				String filePath;
				// Read from the installed adapter: a reload fills a new imagePaths before its
				// adapter replaces this one.
				filePath = (String) adapter.getItem(position);

				openResult(filePath);
			}
		});
		showProgress("", "Loading...");
		// onRelease runs as soon as loadImages returns, which is before the background query has
		// finished, since loadImages only starts a thread.
		handler.postDelayed(new Runnable() {
			public void run() {
				loadImages();
				Log.d("BaseGalleryActivity", "handle->postDelayed : afterCreate...");
				onRelease();
			}
		}, 100);
	}

	private String[] imagePaths;
	private int imageCount;

	protected void onCleanup() {

	}

	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating; e.g. 10 dp at density 1.5 gives
	 * (int) 15.5 = 15, returned widened to float.
	 */
	public float dpToPx(int dp) {

		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int px = (int) (dp * (displayMetrics.density) + 0.5f);

		return px;

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		onCleanup();
	}

	public void onEventMainThread(Object event) {
		if (handleError(event)) {
		}
	}

	@Override
	public void handleUiMessage(Message msg) {

		switch (msg.what) {
		case 0:
			setupAdapter();
			break;
		}

	}

	protected void openResult(String filePath) {
		Intent intent = new Intent(BaseGalleryActivity.this, BaseResultActivity.class);
		intent.putExtra("IMAGE_DATA", filePath);
		startActivityForResult(intent, 0);
	}

	private void loadImages() {

		new Thread(new Runnable() {
			public void run() {
				final String[] columns = { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID };

				// Matches only images whose bucket display name equals bucketName, sorted by
				// display name in descending order.
				String whereClause = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "= ?";
				String[] whereArgs = { bucketName };
				Cursor imagecursor = getContentResolver().query(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, whereClause,
						whereArgs, MediaStore.Images.Media.DISPLAY_NAME + " DESC");

				// A null cursor leaves an empty array, so message 0 is still posted and the
				// adapter is installed with zero items.
				if (imagecursor != null) {
					imageCount = imagecursor.getCount();
					imagePaths = new String[imageCount];

					for (int i = 0; i < imageCount; i++) {
						imagecursor.moveToPosition(i);

						int dataColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
						imagePaths[i] = imagecursor.getString(dataColumnIndex);

					}
					imagecursor.close();
				} else {
					imageCount = 0;
					imagePaths = new String[imageCount];
				}

				// The 0 must match the case in handleUiMessage that installs the adapter.
				postMessage(0, null);

			}
		}).start();
	}

	/**
	 * Runs on the UI thread through handleUiMessage; each reload replaces the adapter instead of
	 * updating the old one.
	 */
	private void setupAdapter() {
		adapter = new GalleryAdapter(this, imagePaths, cellSize);
		gridView.setAdapter(adapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == 1) {
			// Result code from result activity -> image deleted or rotated
			loadImages();
		}

		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void finish() {
		super.finish();
	}

}

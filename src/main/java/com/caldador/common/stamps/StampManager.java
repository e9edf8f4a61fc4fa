/*
 * Builds an in-memory catalogue of stamp collections from a bundled JSON resource and shows a
 * panel for browsing and picking stamps. loadStamps parses the resource once into stampsByName,
 * mapping collection name to color type to an ordered stamp list. Each stamp is marked loaded if
 * its .stp file exists; otherwise it is queued on StampLoader, but only when the network was
 * available at load time. Download results come back through messageCallback, which marks stamps
 * loaded or queues failures again. showPanel inflates or reuses a single panel, its spinner
 * selection drives buildColorPanel and showCollection, and a tapped thumbnail's StampInfo goes to
 * the caller's listener.
 */
package com.caldador.common.stamps;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.google.gson.annotations.Expose;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jess.ui.TwoWayAdapterView;
import com.jess.ui.TwoWayGridView;
import com.caldador.common.io.FileUtils;
import com.caldador.common.net.NetworkUtils;
import com.caldador.common.stamps.js.JsStampData;
import com.caldador.common.stamps.js.JsStampData.JsStampCollection;
import com.caldador.common.stamps.js.JsStampData.StampType;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StampManager {
	public static final int MSG_LOADED = 1;
	public static final int MSG_FAILED = -1;

	private static Handler handler;
	public static final String stampDir = Environment.getExternalStorageDirectory().getPath() + "/data/stamps/";

	/**
	 * Null means not yet loaded. Once set, later loadStamps calls skip parsing.
	 */
	private static List<JsStampData> jsStamps = null;
	/**
	 * HashMap order decides the order of names in the spinner and of colors in the swatch row, not
	 * the JSON order.
	 */
	public static Map<String, Map<StampType, List<StampInfo>>> stampsByName = new HashMap<String, Map<StampType, List<StampInfo>>>();

	/**
	 * Read once during loading, so a network that appears or disappears later does not change
	 * queuing or retries.
	 */
	private static boolean downloadEnabled = false;

	/**
	 * One shared panel view, tied to the Context it was inflated with.
	 */
	private static View panelView = null;
	public static boolean panelShown = false;

	public static void loadStamps(Context ctx) {
		// The base directory is ensured on every call, even when stamps are already loaded.
		FileUtils.makeDirs(stampDir);
		if (jsStamps == null) {
			// The list is empty before parsing, so if reading the resource throws IOException the
			// loop below finds no entries.
			jsStamps = new ArrayList<JsStampData>();
			InputStream is = ctx.getResources().openRawResource(R.raw.stamps);
			try {
				String content = FileUtils.readString(is);
				is.close();

				jsStamps = new Gson().fromJson(content, new TypeToken<ArrayList<JsStampData>>() {
				}.getType());

			} catch (IOException e) {
				e.printStackTrace();
			}

			downloadEnabled = NetworkUtils.isNetworkAvailable(ctx);

			// The Handler binds to the calling thread's Looper, so loadStamps must run on a thread
			// that has one, and the callback runs on that thread.
			handler = new Handler(messageCallback);
			// The handler is set before any enqueue below, so results of these first downloads
			// reach messageCallback.
			StampLoader.getInstance().setHandler(handler);

			stampsByName.clear();
			for (int i = 0; i < jsStamps.size(); i++) {
				JsStampData item = jsStamps.get(i);
				// Entries without collections are skipped, and so are collections without stamps
				// and entries left with none. A later collection with the same color replaces an
				// earlier one, and a repeated name replaces the earlier entry.
				if (item.collections != null && item.collections.size() > 0) {
					String name = item.name;
					Map<StampType, List<StampInfo>> stamps = new HashMap<StampType, List<StampInfo>>();

					for (int j = 0; j < item.collections.size(); j++) {
						JsStampCollection data = item.collections.get(j);
						if (data.stamps != null && data.stamps.size() > 0) {
							StampType type = data.color;
							String folder = data.folder;
							FileUtils.makeDirs(stampDir + "/" + folder + "/");

							List<StampInfo> list = new ArrayList<StampInfo>();
							for (int k = 0; k < data.stamps.size(); k++) {
								StampInfo stamp = new StampInfo();
								stamp.folder = folder;
								stamp.type = type;
								// The position in the JSON list becomes the file name <index>.stp.
								// Reordering stamps in the resource changes which cached file each
								// stamp maps to.
								stamp.index = k;
								stamp.url = data.stamps.get(k);

								stamp.loaded = isCached(stamp);
								if (!stamp.loaded && downloadEnabled) {
									StampLoader.getInstance().enqueue(stamp);
								}
								list.add(stamp);
							}
							stamps.put(type, list);
						}
					}
					if (!stamps.isEmpty()) {
						stampsByName.put(name, stamps);
					}
				}
			}
		}
	}

	public static boolean isCached(StampInfo stamp) {
		return FileUtils.exists(stampDir + "/" + stamp.folder + "/" + stamp.index + ".stp");
	}

	private static Handler.Callback messageCallback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_FAILED:
				// Retry a failed download up to three more times while downloading is enabled
				StampInfo stamp = (StampInfo) msg.obj;
				// retries starts at 0 and is increased after the test, so failures seen with 0, 1
				// and 2 are queued again and the one seen with 3 stops.
				if (downloadEnabled && stamp.retries++ < 3) {
					StampLoader.getInstance().enqueue(stamp);
				}
				break;
			case MSG_LOADED:
				((StampInfo) msg.obj).loaded = true;
				break;
			}
			// Returning false lets the Handler's own handleMessage also run.
			return false;
		}
	};

	/**
	 * The panel is inflated again when there is none or the Context has changed; otherwise the
	 * existing view keeps its adapters and listeners.
	 */
	public static void showPanel(final Context context, ViewGroup parent, final OnStampSelectedListener listener) {
		if (panelView == null || panelView.getContext() != context) {
			panelView = ((Activity) context).getLayoutInflater().inflate(R.layout.stamp_panel, null);
			// Spinner entries are the collection names present at inflation time.
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.spinner_item, stampsByName.keySet().toArray(new String[] {}));

			Spinner collectionSpinner = (Spinner) panelView.findViewById(R.id.CollectionSpinner);
			collectionSpinner.setAdapter(adapter);
			collectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					String selectedName = (String) parent.getItemAtPosition(position);
					buildColorPanel(context, stampsByName.get(selectedName));

					// The first key in the map's iteration order becomes the default color. Every
					// stored map is non-empty, so index 0 exists.
					StampType[] types = stampsByName.get(selectedName).keySet().toArray(new StampType[] {});
					showCollection(context, selectedName, types[0]);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

			final TwoWayGridView gridView = (TwoWayGridView) panelView.findViewById(R.id.StampGridview);
			gridView.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
					// The adapter is read at click time because showCollection replaces it on each
					// collection or color change.
					StampThumbAdapter adapter = (StampThumbAdapter) gridView.getAdapter();
					StampInfo info = (StampInfo) adapter.getItem(position);
					if (listener != null) {
						listener.onStampSelected(info);
					}
				}
			});
		}

		panelView.findViewById(R.id.BtnCloseStamp).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hidePanel();
			}
		});

		// A view can have only one parent, so the panel is detached from any earlier container
		// before it is added.
		if (panelView.getParent() != null) {
			((ViewGroup) panelView.getParent()).removeView(panelView);
		}

		parent.addView(panelView);
		panelShown = true;
	}

	public static void hidePanel() {
		if (panelView != null) {
			ViewGroup parent = (ViewGroup) panelView.getParent();
			if (parent != null) {
				// This removes every child of the container holding the panel, not only the panel.
				parent.removeAllViews();
			}
			// With panelView cleared, the next showPanel inflates a fresh panel.
			panelView = null;
			panelShown = false;
		}

	}

	private static void showCollection(Context context, String selectedName, StampType selectedType) {
		Map<StampType, List<StampInfo>> selected = stampsByName.get(selectedName);
		List<StampInfo> items = selected.get(selectedType);

		StampThumbAdapter thumbAdapter = new StampThumbAdapter(context, items);

		StampType[] types = selected.keySet().toArray(new StampType[] {});
		for (int i = 0; i < types.length; i++) {
			// Swatches are found by their StampType tag set in buildColorPanel, and the chosen
			// type's swatch gets the selected background.
			ImageView thumb = (ImageView) panelView.findViewWithTag(types[i]);
			if (thumb != null) {
				if (types[i] == selectedType) {
					thumb.setBackgroundResource(R.drawable.color_bg_selected);
				} else {
					thumb.setBackgroundResource(R.drawable.color_bg_normal);
				}
			}
		}

		TwoWayGridView gridView = (TwoWayGridView) panelView.findViewById(R.id.StampGridview);
		gridView.setAdapter(thumbAdapter);
	}

	private static void buildColorPanel(final Context context, Map<StampType, List<StampInfo>> stamps) {
		Set<StampType> types = stamps.keySet();

		// With a single color there is nothing to choose, so the swatch row is hidden.
		if (types.size() == 1) {
			panelView.findViewById(R.id.ColorPanel).setVisibility(View.GONE);
		} else {
			// Drawables go by position in the set's iteration order, not by the type, so a
			// collection can use at most eleven colors.
			int[] swatchIds = new int[] { R.drawable.light_green, R.drawable.blue, R.drawable.yellow, R.drawable.grays, R.drawable.orange, R.drawable.brown, R.drawable.black, R.drawable.green, R.drawable.red, R.drawable.white_blue, R.drawable.white_yellow };
			int colorWidth = context.getResources().getDimensionPixelSize(R.dimen.color_thumb_width);
			int colorHeight = context.getResources().getDimensionPixelSize(R.dimen.color_thumb_height);

			((LinearLayout) panelView.findViewById(R.id.ColorPanel)).removeAllViews();
			int idx = 0;
			for (StampType type : types) {
				ImageView color = new ImageView(context);

				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(colorWidth, colorHeight);
				layoutParams.setMargins(10, 4, 5, 4);
				color.setLayoutParams(layoutParams);
				color.setPadding(5, 5, 5, 5);
				color.setScaleType(ImageView.ScaleType.FIT_XY);
				color.setImageResource(swatchIds[idx]);
				// Swatch view ids run 0, 1, 2 and so on, following the loop position.
				color.setId(idx);
				color.setTag(type);
				color.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The collection name is read from the spinner at click time, so the
						// swatch uses whichever collection is currently selected.
						String selectedName = (String) ((Spinner) panelView.findViewById(R.id.CollectionSpinner)).getSelectedItem();
						StampType color = (StampType) v.getTag();

						showCollection(context, selectedName, color);
					}
				});
				((LinearLayout) panelView.findViewById(R.id.ColorPanel)).addView(color);

				idx++;
			}

			panelView.findViewById(R.id.ColorPanel).setVisibility(View.VISIBLE);
		}
	}

	public static class StampInfo {
		public String getPath() {
			return stampDir + "/" + folder + "/" + index + ".stp";
		}

		@Expose
		StampType type;
		@Expose
		String folder;
		@Expose
		int index;
		@Expose
		String url;
		@Expose
		boolean loaded;
		/** Failed downloads queued again; not saved */
		int retries;
	}

	public interface OnStampSelectedListener {
		void onStampSelected(StampInfo stamp);
	}
}

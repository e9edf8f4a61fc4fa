package com.caldador.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.caldador.common.bitmap.BitmapLoader;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads image files into ImageViews off the UI thread, scaled to fit the loader's w x h, and keeps
 * the results in a small memory cache keyed by path. A view gets the loaded image only while its
 * tag still equals the path, so recycled list cells never show another item's image.
 */
public class ImageLoader {
	public enum Source { FILE }

	private static final Map<String, ImageLoader> instances = new HashMap<String, ImageLoader>();

	/** Shared by all loaders; daemon threads so they never keep the process alive. */
	private static final ExecutorService executor = Executors.newFixedThreadPool(2, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "ImageLoader");
			t.setDaemon(true);
			return t;
		}
	});

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final LruCache<String, Bitmap> cache;
	private final int width;
	private final int height;

	/** The shared loader for this size. */
	public static synchronized ImageLoader getInstance(Context context, int w, int h) {
		String key = w + "x" + h;
		ImageLoader loader = instances.get(key);
		if (loader == null) {
			loader = new ImageLoader(w, h);
			instances.put(key, loader);
		}
		return loader;
	}

	/** A new loader with its own cache. */
	public static ImageLoader create(Context context, int w, int h) {
		return new ImageLoader(w, h);
	}

	private ImageLoader(int w, int h) {
		width = w;
		height = h;
		// About 1/16 of the heap, counted in kilobytes.
		cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 16)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount() / 1024;
			}
		};
	}

	public void displayImage(String path, ImageView view, Source source, int stubRes) {
		load(path, view, source, stubRes, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Shows the cached image at once, or the stub while the file is decoded on a worker thread.
	 * The caller sets the view's tag to path; the result is applied on the main thread only if the
	 * tag still matches.
	 */
	public void load(final String path, final ImageView view, Source source, int stubRes, final Bitmap.Config config) {
		Bitmap cached = cache.get(path);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		view.setImageResource(stubRes);

		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap b;
				try {
					b = BitmapLoader.loadScaled(path, width, height);
					if (b.getConfig() != config) {
						Bitmap c = b.copy(config, false);
						b.recycle();
						b = c;
					}
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				cache.put(path, b);

				final Bitmap result = b;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (path.equals(view.getTag())) {
							view.setImageBitmap(result);
						}
					}
				});
			}
		});
	}

	/** Drops path from the cache, so the next display reads the file again. */
	public void invalidate(String path) {
		cache.remove(path);
	}
}

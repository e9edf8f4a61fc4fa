/*
 * Downloads stamp images in the background on a pool of five threads and reports each result to a
 * handler. enqueue records the stamp in the shared pending list so a stamp already waiting or
 * running is not submitted twice. Each task removes its stamp from that list when it finishes and
 * posts MSG_LOADED or MSG_FAILED with the stamp as the message object. No message is sent while
 * the handler is null, so setHandler must come before downloads whose results matter.
 */
package com.caldador.common.stamps;

import android.os.Handler;
import android.os.Message;
import android.os.Process;

import com.caldador.common.net.NetworkUtils;
import com.caldador.common.stamps.StampManager.StampInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StampLoader {
	private static StampLoader instance;

	Handler handler = null;
	ExecutorService executor = Executors.newFixedThreadPool(5);
	List<StampInfo> pending = new ArrayList<StampInfo>();

	/**
	 * The instance is created on first use and reused until shutdown clears it.
	 */
	public static StampLoader getInstance() {
		if (instance == null) {
			instance = new StampLoader();
		}
		return instance;
	}

	private StampLoader() {
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * shutdownNow interrupts running tasks and drops queued ones. Clearing instance makes the next
	 * getInstance build a new loader with its own pool.
	 */
	public void shutdown() {
		executor.shutdownNow();
		executor = null;
		instance = null;
	}

	public void enqueue(StampInfo stamp) {
		synchronized (pending) {
			// StampInfo does not override equals, so this is an identity check on the same object,
			// not on matching folder and index.
			if (!pending.contains(stamp)) {
				pending.add(stamp);

				executor.submit(new DownloadTask(stamp));
			}
		}
	}

	public class DownloadTask implements Runnable {
		StampInfo stamp;

		public DownloadTask(StampInfo stamp) {
			this.stamp = stamp;
		}

		@Override
		public void run() {
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

			// The result is the saved file's length when a download succeeded, -1 when the .stp
			// file already existed, and 0 when every attempt failed.
			long size = downloadFile();
			synchronized (pending) {
				pending.remove(stamp);
			}

			// -1, already cached, counts as loaded.
			if (size != 0) {
				if (handler != null) {
					Message msg = handler.obtainMessage();
					msg.what = StampManager.MSG_LOADED;
					msg.obj = stamp;
					handler.sendMessage(msg);
				}
			} else if (handler != null) {
				Message msg = handler.obtainMessage();
				msg.what = StampManager.MSG_FAILED;
				msg.obj = stamp;
				handler.sendMessage(msg);
			}
		}

		private long downloadFile() {
			long size = 0;
			if (!StampManager.isCached(stamp)) {
				try {
					String tmp = StampManager.stampDir + "/" + stamp.folder + "/" + stamp.index + ".tmp";
					int attempt = 0;
					// Each attempt downloads to a .tmp file, renames it to the .stp name and reads
					// its length. An empty result is deleted and tried again, up to five attempts.
					// For example, 0 bytes on the first try and 1024 on the second returns 1024.
					while (size == 0 && attempt < 5) {
						NetworkUtils.download(stamp.url, tmp);

						File file = new File(tmp);
						File out = new File(StampManager.stampDir + "/" + stamp.folder + "/" + stamp.index + ".stp");
						file.renameTo(out);
						attempt++;
						size = out.length();
						if (size == 0) {
							out.delete();
						}
					}
				} catch (Exception e) {
					// Any exception ends all remaining attempts and is reported as a failure.
					e.printStackTrace();
					size = 0;
				}
			} else {
				size = -1;
			}
			return size;
		}
	}
}

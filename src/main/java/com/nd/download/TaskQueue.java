package com.nd.download;

import android.util.Log;

import de.greenrobot.event.EventBus;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Runs download tasks one at a time on a single worker thread and posts a DownloadEvent on the
 * event bus after each task, whether it succeeded or not.
 */
public class TaskQueue {
	private static TaskQueue instance;

	private final LinkedBlockingQueue<DownloadTask> tasks = new LinkedBlockingQueue<DownloadTask>();
	private Thread worker;

	public static class DownloadEvent {
		public DownloadTask task;

		public DownloadEvent(DownloadTask task) {
			this.task = task;
		}
	}

	public static synchronized TaskQueue getInstance() {
		if (instance == null) {
			instance = new TaskQueue();
		}
		return instance;
	}

	/**
	 * Starts the worker unless it is already running.
	 */
	public synchronized void start() {
		if (worker != null && worker.isAlive()) {
			return;
		}
		worker = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (!Thread.currentThread().isInterrupted()) {
						DownloadTask task = tasks.take();
						try {
							task.run();
						} catch (Exception e) {
							Log.w("TaskQueue", "Task failed: " + e);
						}
						EventBus.getDefault().post(new DownloadEvent(task));
					}
				} catch (InterruptedException e) {
					// stopped
				}
			}
		}, "TaskQueue");
		worker.start();
	}

	/**
	 * Stops the worker; tasks still queued wait for the next start.
	 */
	public synchronized void stop() {
		if (worker != null) {
			worker.interrupt();
			worker = null;
		}
	}

	public void add(DownloadTask task) {
		tasks.add(task);
	}
}

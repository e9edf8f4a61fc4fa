package com.nd.download;

/**
 * A unit of work for the TaskQueue.
 */
public abstract class DownloadTask {
	public abstract void run() throws Exception;
}

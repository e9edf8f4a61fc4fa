package com.nd.frames.core;

import com.nd.download.DownloadTask;
import com.nd.frames.js.FrameInfo;

/**
 * Queued after a frame's download: marks the frame downloaded (status 2) once both files are
 * there, so the status is right even when no screen handles the event.
 */
public class FrameStatusTask extends DownloadTask {
	public FrameInfo frame;

	public FrameStatusTask(FrameInfo frame) {
		this.frame = frame;
	}

	@Override
	public void run() {
		if (frame.isDownloaded()) {
			frame.status = 2;
		}
	}
}

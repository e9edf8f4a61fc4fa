package com.nd.frames.core;

import com.nd.download.DownloadTask;
import com.nd.frames.js.FrameInfo;
import com.caldador.common.net.NetworkUtils;

import java.io.File;

/**
 * Downloads a frame's thumbnail and image. Each file is written under a temporary name first, so
 * a broken download never counts as downloaded.
 */
public class FrameDownloadTask extends DownloadTask {
	public FrameInfo frame;

	public FrameDownloadTask(FrameInfo frame) {
		this.frame = frame;
	}

	@Override
	public void run() throws Exception {
		fetch(frame.thumbUrl, frame.getThumbPath());
		fetch(frame.frameUrl, frame.getFramePath());
	}

	private void fetch(String url, String path) throws Exception {
		if (new File(path).exists()) {
			return;
		}
		NetworkUtils.download(url, path + ".tmp");
		new File(path + ".tmp").renameTo(new File(path));
	}
}

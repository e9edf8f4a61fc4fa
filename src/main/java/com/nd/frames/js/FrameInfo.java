package com.nd.frames.js;

import com.nd.photoframes.activity.AppConfig;

import java.io.File;

/**
 * One frame of the frames list. The frame image and its thumbnail are downloaded into
 * AppConfig.framesDir and AppConfig.thumbsDir under the frame's id.
 */
public class FrameInfo {
	public int id;
	public boolean free;
	public String frameUrl;
	public String thumbUrl;

	/**
	 * 1: being downloaded, 2: downloaded.
	 */
	public transient int status;

	public boolean isFree() {
		return free;
	}

	public boolean isDownloaded() {
		return new File(getFramePath()).exists() && new File(getThumbPath()).exists();
	}

	public String getFramePath() {
		return AppConfig.framesDir + id + ".png";
	}

	public String getThumbPath() {
		return AppConfig.thumbsDir + id + ".png";
	}
}

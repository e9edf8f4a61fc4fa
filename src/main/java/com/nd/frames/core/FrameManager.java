/*
 * Lazily creates one shared instance whose public list of frames is parsed with Gson from the JSON
 * file at AppConfig.framesFilePath. The file is read only on the first getInstance() call.
 */
package com.nd.frames.core;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nd.frames.js.FrameInfo;
import com.nd.photoframes.activity.AppConfig;
import com.caldador.common.io.FileUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the frames list read once from AppConfig.framesFilePath.
 */
public class FrameManager {
	private static FrameManager instance;

	public List<FrameInfo> frames;

	public static synchronized FrameManager getInstance() {
		if (instance == null) {
			instance = new FrameManager();
		}
		return instance;
	}

	private FrameManager() {
		// Starting with an empty list means an IOException leaves an empty list rather than null.
		frames = new ArrayList<FrameInfo>();
		try {
			InputStream is = new FileInputStream(AppConfig.framesFilePath);
			try {
				frames = new Gson().fromJson(FileUtils.readString(is), new TypeToken<ArrayList<FrameInfo>>() {
				}.getType());
			} finally {
				// The stream is closed in finally, so it is released even when reading or parsing
				// fails.
				is.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

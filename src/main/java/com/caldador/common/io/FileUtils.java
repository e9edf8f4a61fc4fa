/*
 * Small file helpers: making directories, testing for a path, reading a whole stream into bytes or
 * a UTF-8 string, writing bytes to a file, and turning a Uri into a file path. readStream is the
 * base that readString here, and NetworkUtils' get, build on. None of the helpers keeps state
 * between calls.
 */
package com.caldador.common.io;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

	/**
	 * Creates the directory and any missing parents; false when nothing was created, which
	 * includes a directory that already exists.
	 */
	public static boolean makeDirs(String path) {
		return new File(path).mkdirs();
	}

	public static boolean exists(String path) {
		return new File(path).exists();
	}

	/**
	 * Reads to end of stream in 8 KB chunks; the stream is not closed here, so the caller closes
	 * it.
	 */
	public static byte[] readStream(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int len;
		while ((len = is.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		return out.toByteArray();
	}

	public static String readString(InputStream is) throws IOException {
		return new String(readStream(is), "UTF-8");
	}

	public static void writeFile(String path, byte[] data) throws IOException {
		// Creates the file or truncates an existing one; the stream is closed even when the write
		// throws.
		FileOutputStream fos = new FileOutputStream(path);
		try {
			fos.write(data);
		} finally {
			fos.close();
		}
	}

	/**
	 * A file Uri gives its own path; a content Uri gives the _data column its provider holds.
	 */
	public static String getPath(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}

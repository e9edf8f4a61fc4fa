/*
 * Checks connectivity and fetches URLs over HttpURLConnection, either into a file or as a trimmed
 * UTF-8 string. Both go through get, which reads the whole body into memory with
 * FileUtils.readStream before returning.
 */
package com.caldador.common.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.caldador.common.io.FileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtils {

	public static boolean isNetworkAvailable(Context context) {
		// True only when an active network exists and is connected; no active network means false.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Fetches url into the file at path. Throws when the server does not answer 200.
	 */
	public static void download(String url, String path) throws IOException {
		FileUtils.writeFile(path, get(url));
	}

	public static String httpGet(String url) throws IOException {
		// Whitespace at both ends is dropped, so a body of "1.2\n" comes back as "1.2".
		return new String(get(url), "UTF-8").trim();
	}

	private static byte[] get(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// 10 s to connect and 20 s per read; a timeout surfaces as an IOException.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		try {
			// Any status other than 200 throws before the body is read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
			}
			InputStream is = conn.getInputStream();
			try {
				return FileUtils.readStream(is);
			} finally {
				is.close();
			}
		} finally {
			// Runs after the stream is closed and also when the status check throws.
			conn.disconnect();
		}
	}
}

package com.caldador.common.image;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves pictures as JPEG files in Pictures/<album>/ on external storage and keeps their MediaStore
 * rows in step, so the gallery (which queries by bucket_display_name = album) lists them.
 */
public class MediaSaver {

	/**
	 * Writes name.jpg into the album folder and registers it. An existing file and row of the same
	 * name are replaced. Returns the file path.
	 */
	public static String save(Bitmap bitmap, String album, String name, String description, ContentResolver resolver) throws IOException {
		File file = getFile(album, name);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		} finally {
			out.close();
		}

		String path = file.getPath();
		resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?", new String[] { path });

		long now = System.currentTimeMillis();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, path);
		values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
		values.put(MediaStore.Images.Media.TITLE, name);
		values.put(MediaStore.Images.Media.DESCRIPTION, description);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, album);
		values.put(MediaStore.Images.Media.DATE_TAKEN, now);
		values.put(MediaStore.Images.Media.DATE_ADDED, now / 1000);
		resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

		return path;
	}

	/** Removes the album's name.jpg and its MediaStore row. */
	public static void delete(String album, String name, ContentResolver resolver) {
		File file = getFile(album, name);
		file.delete();
		resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?", new String[] { file.getPath() });
	}

	private static File getFile(String album, String name) {
		File dir = new File(Environment.getExternalStorageDirectory(), "Pictures/" + album);
		return new File(dir, name + ".jpg");
	}
}

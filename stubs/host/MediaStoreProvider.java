// Stand-in for the platform media provider (authority "media") in Robolectric runs: an in-memory
// SQLite table of image rows behind MediaStore.Images.Media.EXTERNAL_CONTENT_URI. Tests register it
// with Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class MediaStoreProvider extends ContentProvider {
	private static final String TABLE = "images";

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		// A null name keeps the database in memory.
		db = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase d) {
				// DATE_TAKEN is the column "datetaken".
				d.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
						+ " _display_name TEXT, title TEXT, description TEXT, mime_type TEXT, bucket_display_name TEXT, "
						+ MediaStore.Images.Media.DATE_TAKEN + " INTEGER, date_added INTEGER, date_modified INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return db.query(TABLE, projection, where(uri, selection), selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues v = new ContentValues(values);
		String data = v.getAsString(MediaStore.Images.Media.DATA);
		// As the platform does, the bucket is the name of the file's folder.
		if (!v.containsKey(MediaStore.Images.Media.BUCKET_DISPLAY_NAME) && data != null) {
			File parent = new File(data).getParentFile();
			if (parent != null) v.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, parent.getName());
		}
		long id = db.insert(TABLE, null, v);
		return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete(TABLE, where(uri, selection), selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update(TABLE, values, where(uri, selection), selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/** An item uri (.../media/<id>) adds _id=<id> to the selection. */
	private static String where(Uri uri, String selection) {
		String last = uri.getLastPathSegment();
		if (last == null || !last.matches("\\d+")) return selection;
		String byId = "_id=" + last;
		return selection == null ? byId : "(" + selection + ") AND " + byId;
	}
}

/*
 * An in-memory SQLite table stands in for the media provider. Every collection shares one files
 * table, and rows are told apart by media_type, which stores the collection segment of the URI.
 * where turns a URI into a filter on that column and on the row id; query, update and delete all
 * use it. getType and openFile read MIME_TYPE and _data back through query. insert fills in the
 * volume, type and owner, and when no _data is given it places the file under the shared storage
 * directory. openFile creates that file's folder on demand.
 */
package com.alvomex;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * The phone's media provider ("media"), as far as apps use it: rows of the external volume's
 * collections (content://media/<volume>/<video|audio|images|file>/media[/<id>]) with the
 * MediaStore columns, a new row's file under RELATIVE_PATH/DISPLAY_NAME of the shared storage
 * (owned by the calling app), and the row's file opened through openFile.
 */
public class MediaStoreProvider extends ContentProvider
{
	private SQLiteDatabase db;

	@Override
	public boolean onCreate()
	{
		// A null path gives a memory-only database, so each provider set up by Device.setUp starts
		// with an empty table.
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, media_type TEXT, volume_name TEXT, _data TEXT,"
				+ " _display_name TEXT, mime_type TEXT, relative_path TEXT, is_pending INTEGER DEFAULT 0,"
				+ " owner_package_name TEXT, title TEXT, description TEXT, tags TEXT, _size INTEGER,"
				+ " duration INTEGER, date_added INTEGER, date_modified INTEGER)");
		return true;
	}

	/** The where clause of uri: its collection (all of them for "file") and its row id. */
	private String where(Uri uri, String selection)
	{
		List<String> segments = uri.getPathSegments();
		StringBuilder where = new StringBuilder("1");
		// Segment 1 is the collection. "file" adds no type filter, so it matches the rows of every
		// collection.
		if(!"file".equals(segments.get(1)))
		{
			where.append(" AND media_type = ").append(android.database.DatabaseUtils.sqlEscapeString(segments.get(1)));
		}
		// The segments are volume, collection, "media" and then the id, so only a fourth segment
		// holds a row id.
		if(segments.size() > 3)
		{
			where.append(" AND _id = ").append(ContentUris.parseId(uri));
		}
		// The parentheses keep an OR inside the caller's selection from escaping the conditions
		// added before it.
		if(selection != null)
		{
			where.append(" AND (").append(selection).append(")");
		}
		return where.toString();
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		return db.query("files", projection, where(uri, selection), selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		ContentValues row = new ContentValues(values);
		String type = uri.getPathSegments().get(1);
		// The type and volume always come from the URI and override the same keys in the caller's
		// values.
		row.put("media_type", type);
		row.put("volume_name", uri.getPathSegments().get(0));
		row.put("owner_package_name", getContext().getPackageName());
		if(!row.containsKey(MediaStore.MediaColumns.DATA))
		{
			String folder = row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
			if(folder == null)
			{
				folder = "video".equals(type) ? Environment.DIRECTORY_MOVIES
						: "audio".equals(type) ? Environment.DIRECTORY_MUSIC
						: "images".equals(type) ? Environment.DIRECTORY_PICTURES : Environment.DIRECTORY_DOWNLOADS;
			}
			File file = new File(new File(Environment.getExternalStorageDirectory(), folder),
					row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
			// Only the path is stored; no file is created here. openFile makes the parent folders
			// when the row is first opened.
			row.put(MediaStore.MediaColumns.DATA, file.getPath());
		}
		long id = db.insert("files", null, row);
		// SQLiteDatabase.insert returns -1 on failure, and that case answers null instead of a row
		// URI.
		return id < 0 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		return db.update("files", values, where(uri, selection), selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		return db.delete("files", where(uri, selection), selectionArgs);
	}

	@Override
	public String getType(Uri uri)
	{
		try(Cursor cursor = query(uri, new String[] {MediaStore.MediaColumns.MIME_TYPE}, null, null, null))
		{
			// A URI that matches no row has no type, so getType returns null.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		}
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
	{
		try(Cursor cursor = query(uri, new String[] {MediaStore.MediaColumns.DATA}, null, null, null))
		{
			if(!cursor.moveToFirst())
			{
				throw new FileNotFoundException(uri.toString());
			}
			File file = new File(cursor.getString(0));
			// insert only recorded the path, so the folder may not exist yet. parseMode turns mode
			// strings such as "r", "w" or "rw" into open flags.
			file.getParentFile().mkdirs();
			return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
		}
	}
}

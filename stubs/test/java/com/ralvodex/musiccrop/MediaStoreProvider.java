/*
 * Stand-in for Android's media store on the Robolectric device: one SQLite table of audio rows,
 * served for authority "media" on the internal and external volumes alike. Robolectric's own
 * fake refuses _data on insert and puts the app's folder on the internal volume.
 */
package com.ralvodex.musiccrop;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class MediaStoreProvider extends ContentProvider {
	private SQLiteDatabase mDb;

	@Override
	public boolean onCreate() {
		mDb = SQLiteDatabase.create(null);
		mDb.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, title_key TEXT,"
				+ " date_added INTEGER, duration INTEGER, _data TEXT, mime_type TEXT)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return mDb.query("audio", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		values.put("title_key", values.getAsString("title").toLowerCase());
		return ContentUris.withAppendedId(uri, mDb.insert("audio", null, values));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return mDb.delete("audio", selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return mDb.update("audio", values, selection, selectionArgs);
	}

	@Override
	public void shutdown() {
		mDb.close();
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}

package com.ixlevio.blockedcalls.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

/**
 * The cache of API requests not yet accepted by the API: one row per request, its method and its
 * parameters URL-encoded.
 */
public class BCDatabase extends SQLiteOpenHelper
{
	private static final String TABLE = "api_requests";
	
	public BCDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
	{
		super(context, name, factory, version);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, method TEXT, parameters TEXT)");
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}
	
	public long cacheAPIRequest(String method, HashMap<String, String> params)
	{
		ContentValues values = new ContentValues();
		values.put("method", method);
		values.put("parameters", BCApiRequest.encodeParams(params));
		return getWritableDatabase().insert(TABLE, null, values);
	}
	
	public boolean deleteCachedAPIRequest(long id)
	{
		return getWritableDatabase().delete(TABLE, "_id = ?", new String[] { String.valueOf(id) }) > 0;
	}
	
	public Cursor getCachedAPIRequests()
	{
		return getReadableDatabase().query(TABLE, new String[] { "_id", "method", "parameters" }, null, null, null, null, "_id");
	}
}

package com.ixlevio.blockedcalls.sdk;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

// TODO(blockedcalls issue): skeleton
public class BCDatabase extends SQLiteOpenHelper {
	public BCDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	public long cacheAPIRequest(String method, HashMap<String, String> params) {
		return -1;
	}
	
	public boolean deleteCachedAPIRequest(long id) {
		return false;
	}
	
	public Cursor getCachedAPIRequests() {
		return null;
	}
}

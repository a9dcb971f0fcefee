/*
 * Creates message.db with the messagelist table, whose columns match MessageListEntity's fields:
 * _id is an autoincrement key and every other column is text.
 */
package com.example.jingying02.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 聊天列表数据库
 */
public class MyHelper extends SQLiteOpenHelper {

	public static final String DB_NAME = "message.db";
	public static final String TABLE_NAME = "messagelist";
	private static final int VERSION = 1;

	public MyHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table " + TABLE_NAME + "(_id integer primary key autoincrement,"
				+ "id text,fromid text,toid text,from_uname text,to_uname text,last_words text,"
				+ "last_time text,avatar text,toavatar text,unread_num text,type text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Raising VERSION drops the table and all its rows before recreating it, so stored chat
		// list entries are not carried over.
		db.execSQL("drop table if exists " + TABLE_NAME);
		onCreate(db);
	}
}

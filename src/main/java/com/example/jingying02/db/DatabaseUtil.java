/*
 * Reads and writes rows of the chat-list table kept by MyHelper, turning each row into a
 * MessageListEntity and back. Each public method opens its own database handle from the shared
 * helper, runs one statement or query, and closes the handle before returning, so callers hold no
 * connection between calls. Rows are found in two ways: update and delete use the table's integer
 * _id key, while queryById filters on the sender and receiver id columns.
 */
package com.example.jingying02.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.example.jingying02.entity.MessageListEntity;

import java.util.ArrayList;
import java.util.List;

public class DatabaseUtil {
	/**
	 * Shared by every method; the helper lives as long as this object, while each database handle
	 * it gives out is closed after one use.
	 */
	private MyHelper helper;

	public DatabaseUtil(Context context){
		helper = new MyHelper(context);
	}
	
	/**
	 * Binds the eleven entity values to the placeholders by position, so the column list and the
	 * args array must stay in the same order. Returns false only when execSQL throws SQLException;
	 * the finally block closes the handle on both paths.
	 */
	public boolean Insert(MessageListEntity entity){
		SQLiteDatabase db = helper.getWritableDatabase();
		String sql = "insert into "+MyHelper.TABLE_NAME+"(id,fromid,toid,from_uname,to_uname,last_words,last_time,avatar,toavatar,unread_num,type) values (? ,? ,? ,? ,? ,? ,? ,? ,? ,? ,?)";
		Object[] args = new Object[]{entity.getId(), entity.getFromid(), entity.getToid(), entity.getFrom_uname(), entity.getTo_uname(), entity.getLast_words(), entity.getLast_time(), entity.getAvatar(), entity.getToavatar(), entity.getUnread_num(), entity.getType()};
		try{
			db.execSQL(sql, args);
		}catch(SQLException e){
			Log.e("err", "insert failed");
			return false;
		}finally{
			db.close();
		}
		return true;
	}
	
	
	/**
	 * Overwrites the columns of the row whose _id equals the given value; if no row matches,
	 * nothing changes and the row count that update returns is ignored. For example, _id 5 becomes
	 * the where argument "5".
	 */
	public void Update(MessageListEntity entity,int _id){
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("id", entity.getId());
		values.put("fromid", entity.getFromid());
		values.put("toid", entity.getToid());
		values.put("from_uname", entity.getFrom_uname());
		values.put("to_uname", entity.getTo_uname());
		values.put("last_words", entity.getLast_words());
		values.put("last_time", entity.getLast_time());
		values.put("avatar", entity.getAvatar());
		values.put("toavatar", entity.getToavatar());
		values.put("unread_num", entity.getUnread_num());
		db.update(MyHelper.TABLE_NAME, values, "_id=?", new String[]{_id+""});
		db.close();
	}
	
	
	/**
	 * Removes the row with this _id; a missing _id does nothing, because the deleted-row count is
	 * discarded.
	 */
	public void Delete(int _id){
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete(MyHelper.TABLE_NAME, "_id=?", new String[]{_id+""});
		db.close();
	}
	
	public List<MessageListEntity> queryAll(){
		SQLiteDatabase db = helper.getReadableDatabase();
		List<MessageListEntity> list = new ArrayList<MessageListEntity>();
		// Null columns, selection and order select every column of every row, in whatever order
		// SQLite returns them; an empty table yields an empty list.
		Cursor cursor = db.query(MyHelper.TABLE_NAME, null, null, null, null, null, null);
		while(cursor.moveToNext()){
			 MessageListEntity entity  = new  MessageListEntity();
			entity.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
			entity.setId(cursor.getString(cursor.getColumnIndex("id")));
			entity.setFromid(cursor.getString(cursor.getColumnIndex("fromid")));
			entity.setToid(cursor.getString(cursor.getColumnIndex("toid")));
			entity.setFrom_uname(cursor.getString(cursor.getColumnIndex("from_uname")));
			entity.setTo_uname(cursor.getString(cursor.getColumnIndex("to_uname")));
			entity.setLast_words(cursor.getString(cursor.getColumnIndex("last_words")));
			entity.setLast_time(cursor.getString(cursor.getColumnIndex("last_time")));
			entity.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
			entity.setToavatar(cursor.getString(cursor.getColumnIndex("toavatar")));
			entity.setUnread_num(cursor.getString(cursor.getColumnIndex("unread_num")));
			list.add(entity);
		}
		cursor.close();
		db.close();
		return list;
	}
	
	//该函数将聊天列表表格拿出来，然后根据 fromid=? and toid=?的值将那些记录取出来
		public  List<MessageListEntity> queryById(int myselfid,int toid){
			SQLiteDatabase db = helper.getReadableDatabase(); //获取sqlite对象
			List<MessageListEntity> list = new ArrayList<MessageListEntity>();
			// Only rows stored in the myselfid-to-toid direction match. For queryById(3, 7) the
			// arguments are "3" and "7", so a row with fromid 7 and toid 3 is not returned.
			Cursor cursor = db.query(MyHelper.TABLE_NAME,new String[]{"_id","id","fromid","toid","from_uname","to_uname","last_words","last_time","avatar","toavatar","unread_num","type"}, "fromid=? and toid=?", new String[]{myselfid+"",toid+""}, null, null, null);//数据库查询获取游标
			while(cursor.moveToNext()){
				       /* <1> 新建bean对象（实体类对象）
				       <2> 为此bean对象设置相应的属性值
				       <3> 将该bean对象加入到list当中*/
				 MessageListEntity entity  = new  MessageListEntity();
				entity.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
				entity.setId(cursor.getString(cursor.getColumnIndex("id")));
				entity.setFromid(cursor.getString(cursor.getColumnIndex("fromid")));
				entity.setToid(cursor.getString(cursor.getColumnIndex("toid")));
				entity.setFrom_uname(cursor.getString(cursor.getColumnIndex("from_uname")));
				entity.setTo_uname(cursor.getString(cursor.getColumnIndex("to_uname")));
				entity.setLast_words(cursor.getString(cursor.getColumnIndex("last_words")));
				entity.setLast_time(cursor.getString(cursor.getColumnIndex("last_time")));
				entity.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
				entity.setToavatar(cursor.getString(cursor.getColumnIndex("toavatar")));
				entity.setUnread_num(cursor.getString(cursor.getColumnIndex("unread_num")));
				entity.setType(cursor.getString(cursor.getColumnIndex("type")));
				list.add(entity);
			}
			cursor.close();
			db.close();
		return list;
		}
	
}

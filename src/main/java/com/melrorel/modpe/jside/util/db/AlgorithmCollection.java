/*
 * Keeps the user's favourite algorithms in a local SQLite table keyed by an autoincrement _id and
 * carrying the Bmob objectId. Each method opens the database, runs its statement and closes both
 * cursor and database before returning. Calls are therefore independent, and the caller never has
 * to open or close anything.
 */
package com.melrorel.modpe.jside.util.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melrorel.modpe.jside.util.algorithm;

import java.util.ArrayList;
import java.util.List;

public class AlgorithmCollection extends SQLiteOpenHelper
{
	private static final int VERSION=1;
	
	public AlgorithmCollection(Context co){
		super(co,"algorithmCollection.db",null,VERSION);
	}

	/**
	 * Runs only when the database file is first created. objectId has no declared type and no
	 * UNIQUE constraint, so nothing in the table rejects a second row for the same objectId.
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// 创建专门存储收藏内容的表，字段为(_id,objectId(bmob的id),title,author,introduce,content,permission)
		db.execSQL("CREATE TABLE algorithm(_id INTEGER PRIMARY KEY AUTOINCREMENT,objectId,title,author,introduce,content,permission INTEGER)");
	}

	/**
	 * Leaves the schema as it is, so raising VERSION alone changes no table.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		return;
	}

	// 获取收藏的算法数量
	public int getCount(){
		SQLiteDatabase db=getReadableDatabase();
		Cursor c=db.rawQuery("SELECT COUNT(*) FROM algorithm",null);
		// COUNT(*) always returns exactly one row, so moveToNext succeeds even on an empty table
		// and the result is 0.
		c.moveToNext();
		int result=c.getInt(0);
		c.close();
		db.close();
		return result;
	}
	
	// 获取所有算法
	public List<algorithm> getAll(){
		SQLiteDatabase db=getReadableDatabase();
		Cursor c=db.rawQuery("SELECT _id,objectId,title,author,introduce,content,permission FROM algorithm",null);
		List<algorithm> result=new ArrayList<algorithm>();
		while(c.moveToNext()){
			algorithm al=new algorithm();
			// Column indexes follow the order of the SELECT list, so changing that list means
			// changing these indexes. recommend is not stored, so it stays false on loaded items.
			al.setId(c.getInt(0));
			al.setObjectId(c.getString(1));
			al.setTitle(c.getString(2));
			al.setAuthor(c.getString(3));
			al.setIntroduce(c.getString(4));
			al.setContent(c.getString(5));
			al.setPermission(c.getInt(6));
			result.add(al);
		}
		c.close();
		db.close();
		return result;
	}
	
	// 插入一个算法
	public void insertAlgorithm(algorithm al){
		SQLiteDatabase db=getWritableDatabase();
		// _id is left out so that SQLite assigns it, and the item's own getId value is ignored.
		db.execSQL("INSERT INTO algorithm(objectId,title,author,introduce,content,permission) VALUES(?,?,?,?,?,?)",
			new Object[]{
				al.getObjectId(),
				al.getTitle(),
				al.getAuthor(),
				al.getIntroduce(),
				al.getContent(),
				al.getPermission()
			}
		);
		db.close();
	}
	
	// 判断是否已经收藏该ID的算法
	public boolean hasAlgorithm(String objectId){
		SQLiteDatabase db=getReadableDatabase();
		Cursor c=db.rawQuery("SELECT _id FROM algorithm WHERE objectId=?",new String[]{objectId});
		boolean result=c.moveToNext();
		c.close();
		db.close();
		return result;
	}
	
	// 删除指定的算法
	public void deleteAlgorithm(String objectId){
		SQLiteDatabase db=getWritableDatabase();
		// If several rows share the objectId, only the first row's _id is deleted. With no match,
		// id stays -1 and nothing is deleted.
		Cursor c=db.rawQuery("SELECT _id FROM algorithm WHERE objectId=?",new String[]{objectId});
		int id=-1;
		if(c.moveToNext()){
			id=c.getInt(0);
		}
		c.close();
		if(id!=-1){
			db.execSQL("DELETE FROM algorithm WHERE _id=?",new Object[]{id});
		}
		db.close();
	}
}

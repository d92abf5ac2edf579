/*
 * Reads and writes the searchhistory table of the database opened by SearchHistoryDBUtil, keeping
 * one writable handle from construction until closeDatabase. addHistory keeps one row per content
 * string, and queryAll lists rows newest first by time. Each method checks that the handle is
 * open, so after closeDatabase reads return an empty list and writes do nothing.
 */
package com.nordetro.client.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nordetro.client.db.SearchHistoryInfo;
import com.nordetro.client.dbutils.SearchHistoryDBUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchHistroyDao {

	private SQLiteDatabase db;
	
	public SearchHistroyDao(Context context){
		SearchHistoryDBUtil dbUtil=SearchHistoryDBUtil.getInstance(context);
		db=dbUtil.getWritableDatabase();
	}
	
	/*
	 * 
	 * 删除数据
	 */
	public void deleHistory(){
		
		if(db.isOpen()){
			// Deletes only rows whose type is "2", and rows of every other type remain.
			db.delete("searchhistory", "type=?", new String[]{"2"});
		}
	}
	
	/*
	 * 新增一条搜索纪录
	 */
	public void addHistory(SearchHistoryInfo info){
		ContentValues values=new ContentValues();
		values.put("content", info.content);
		values.put("tag", info.tag);
		values.put("type", info.type);
		values.put("time", info.time);
		if(db.isOpen()){
			Cursor cursor=db.query("searchhistory", new String[]{
					"_id"
			}, "content=?", new String[]{info.content}, null,null,null);
			
			// When the content was already searched, only its time is refreshed, and the stored
			// tag and type stay as they were. With several matching rows, only the first is
			// touched.
			if(cursor.moveToNext()){
				ContentValues cValues=new ContentValues();
				// The timestamp is in seconds since the epoch, cast to int, and replaces the
				// stored time instead of using info.time.
				cValues.put("time", (int) (System.currentTimeMillis() / 1000));
				db.update("searchhistory", cValues, "_id=?", new String[]{cursor.getString(0)});
			}else{
				db.insert("searchhistory", null, values);
			}
			cursor.close();
		}
		
	}
	
	/*
	 * 查询所有的历史搜索记录
	 */
	public List<SearchHistoryInfo> queryAll(){
		List<SearchHistoryInfo> infos=new ArrayList<SearchHistoryInfo>();
		
		if(db.isOpen()){
			
			Cursor cursor=db.query("searchhistory", new String[]{
					                     "content","tag","type","time"
			                              } , null, null, null,null,"time desc");
			
			
			while(cursor.moveToNext()){
				String content=cursor.getString(0);
				int tag=cursor.getInt(1);
				int type=cursor.getInt(2);
				int time=cursor.getInt(3);
				
				SearchHistoryInfo info=new SearchHistoryInfo(content,tag,type,time);
				
				infos.add(info);
				
			}
		}
		
		return infos;
	}
	
	/*
	 * 关闭数据库
	 */
	public void closeDatabase(){
		
		if(db.isOpen()){
			
			db.close();
		}
		
	}
}

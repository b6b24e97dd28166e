/*
 * Keeps tags in a local SQLite database, fenlei.db, whose single fenlei table holds an
 * autoincrement id, a typeId and a tag. insertTag and deleteTag each open a writable database, run
 * one parameterised statement and close it. selectTypeId reads every row and groups the tags under
 * typeId 2 and 3.
 */
package cn.calberia.CalbeRiaSeller.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FenLeiSQLiteOpenHelper extends SQLiteOpenHelper {

	private static String name="fenlei.db";
	private static Integer version=1;
	
	public FenLeiSQLiteOpenHelper(Context context) {
		super(context,name,null,version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table fenlei(id integer primary key autoincrement,typeId INTEGER,tag varchar(100))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

	public void insertTag(int typeId, String tag) {
		SQLiteDatabase db=getWritableDatabase();
		db.execSQL("insert into fenlei(typeId,tag) values(?,?)", new Object[]{typeId, tag});
		db.close();
	}
	
	public void deleteTag(int typeId,String tag) {
		SQLiteDatabase db=getWritableDatabase();
		// Removes every row matching both typeId and tag, so duplicates inserted earlier go
		// together.
		db.execSQL("delete from fenlei where typeId=? and tag=?", new Object[]{typeId, tag});
		db.close();
	}
	
	public Map<Integer, Map<Integer, List<String>>> selectTypeId(int typeId) {
		SQLiteDatabase db=getReadableDatabase();
		Cursor cursor=db.rawQuery("select id,typeId,tag from fenlei",null);
		Map<Integer, Map<Integer, List<String>>> maps=new HashMap<>();
		Map<Integer, List<String>> map=new HashMap<>();
		List<String> list1=new ArrayList<>();
		List<String> list2=new ArrayList<>();
		while (cursor.moveToNext()) {
			String type=cursor.getString(1);
			String tag=cursor.getString(2);
			// typeId is read as text and parsed, and rows with any other value are dropped; for
			// example, rows (2,"a"), (3,"b") and (5,"c") give {7: {2: ["a"], 3: ["b"]}}.
			if (Integer.valueOf(type)==2) {
				list1.add(tag);
			}else if (Integer.valueOf(type)==3) {
				list2.add(tag);
			}
		}
		// Both inner keys are always present, with empty lists when no rows match, under the
		// single outer key 7.
		map.put(2, list1);
		map.put(3, list2);
		maps.put(7, map);
		cursor.close();
		db.close();
		return maps;
	}

}

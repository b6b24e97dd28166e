/*
 * Creates viewpager.db, holding one viewpager table with an autoincrement id and a picUrl text
 * column, at schema version 1, with an empty upgrade step.
 */
package cn.calberia.CalbeRiaSeller.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * ViewPager数据保存数据库操作类
 */
public class ViewPagerSQLiteOpenHelper extends SQLiteOpenHelper {

	private static String name = "viewpager.db";
	private static Integer version = 1;

	public ViewPagerSQLiteOpenHelper(Context context) {
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// picUrl is declared varchar(200), but SQLite does not enforce declared lengths.
		db.execSQL("create table viewpager(id integer primary key autoincrement,picUrl varchar(200))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}

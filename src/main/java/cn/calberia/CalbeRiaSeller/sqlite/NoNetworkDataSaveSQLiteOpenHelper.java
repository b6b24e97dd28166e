/*
 * Stores strings in the merchants table of merchants.db and reads them back as Demand_home objects
 * with Gson. Each method opens the database, does its work and closes it before returning. The
 * mutators return this so calls can be chained. Rows are addressed two ways: delete(int) and query
 * use a 1-based position in an unsorted table scan, while delete(int, boolean) and update use the
 * primary key id.
 */
package cn.calberia.CalbeRiaSeller.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.calberia.CalbeRiaSeller.bean.Demand_home;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

/**
 * 没有网络数据保存数据库操作类
 */
public class NoNetworkDataSaveSQLiteOpenHelper extends SQLiteOpenHelper {

	private static String name = "merchants.db";
	private static Integer version = 1;

	public NoNetworkDataSaveSQLiteOpenHelper(Context context) {
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table merchants(id integer primary key autoincrement,merchant varchar(100))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 插入数据
	 */

	public NoNetworkDataSaveSQLiteOpenHelper insert(String merchant_str) {
		// 获取数据操作的实例
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cValue = new ContentValues();
		cValue.put("merchant", merchant_str);
		db.insert("merchants", null, cValue);
		db.close();
		return this;

	}

	/**
	 * 删除数据
	 */

	public NoNetworkDataSaveSQLiteOpenHelper delete(int line_id) {
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.query("merchants", null, null, null, null, null,
				null);
		// The position must lie in 1..count, because move(n) from before-first lands on row n; if
		// the scan yields ids 4, 7 and 9, line_id 2 deletes id 7.
		if (line_id > 0 && line_id <= cursor.getCount()) {
			cursor.move(line_id);
			// Column 0 is id, because the query selects all columns in table order.
			String sql = "delete from merchants where id = " + cursor.getInt(0);
			db.execSQL(sql);
			cursor.close();
			db.close();
		} else {
			cursor.close();
			db.close();
		}
		return this;

	}

	/**
	 * 按照主键删除数据
	 */

	public NoNetworkDataSaveSQLiteOpenHelper delete(int id, boolean isId) {
		// The boolean only tells this method apart from delete(int); its value does not change
		// what runs.
		SQLiteDatabase db = getWritableDatabase();
		String sql = "delete from merchants where id = " + id;
		db.execSQL(sql);
		db.close();

		return this;

	}

	/**
	 * 删除所有数据
	 */

	public NoNetworkDataSaveSQLiteOpenHelper deleteAll() {
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.query("merchants", null, null, null, null, null,
				null);

		if (cursor.moveToFirst()) {
			do {

				// Each row is removed by its own id with a separate statement, and an empty table
				// deletes nothing.
				delete(cursor.getInt(0), true);
			} while (cursor.moveToNext());

		}

		cursor.close();
		db.close();
		return this;

	}

	/**
	 * 更新数据
	 */

	public NoNetworkDataSaveSQLiteOpenHelper update(String merchant_str, int id) {
		SQLiteDatabase db = getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("merchant", merchant_str);

		String whereClause = "id=?";
		String[] whereArgs = { String.valueOf(id) };

		// The parameterised where clause changes only the row with that primary key; an unknown id
		// changes nothing.
		db.update("merchants", values, whereClause, whereArgs);
		db.close();
		return this;

	}

	/**
	 * 查询数据
	 */
	public String query(int line_id) {
		// line_id is a 1-based row position, not the primary key. Column 1 is merchant. Returns "" when
		// the position is below 1 or past the last row.
		String merchant = "";
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.query("merchants", null, null, null, null, null,
				null);
		if (cursor.move(line_id)) {

			merchant = cursor.getString(1);
		}
		cursor.close();
		db.close();

		return merchant;
	}

	/**
	 * 描述：获取数据库字段数和行数
	 */

	public String getcount() {
		SQLiteDatabase db = getWritableDatabase();

		Cursor cursor = db.query("merchants", null, null, null, null, null,
				null);

		int count1 = cursor.getCount();
		int count2 = cursor.getColumnCount();
		cursor.close();
		db.close();
		// Returns text such as "3 + 2": the row count, then the column count, which is 2 for this
		// table.
		return String.valueOf(count1) + " + " + String.valueOf(count2);

	}

	/**
	 * 描述：查询数据库数据
	 */

	public List<Demand_home> getData() {
		List<Demand_home> mcls = new ArrayList<Demand_home>();
		Demand_home mcl = null;
		Gson gson = new Gson();
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.query("merchants", null, null, null, null, null,
				null);
		if (cursor.moveToFirst()) {
			int count = cursor.getCount();
			// Rows are fetched one at a time by position through query, which reopens the database
			// on each call, so i runs from 1 to count.
			for (int i = 1; i <= count; i++) {
				String mcl_str = query(i);
				try {
					mcl = gson.fromJson(mcl_str,
							Demand_home.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				// Gson returns null for an empty string, so blank merchant rows are skipped here.
				if (mcl != null) {
					mcls.add(mcl);
				}
			}
		}
		cursor.close();
		db.close();
		return mcls;
	}


}

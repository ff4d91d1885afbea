/*
 * Stores saved call records, each with the location captured when it was saved, in one SQLite
 * table keyed by the call's id string. onCreate builds the table. isExist lets a caller skip ids
 * that are already stored before insert adds a row, and select returns every row newest first. The
 * public index constants give column positions in the cursor from select, matching the column
 * order in the CREATE statement.
 */
package tw.belrovo.LogCallLocation;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CallLogDB extends SQLiteOpenHelper{
	private static final String DATABASE_NAME = "call_log_db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME = "call_log_table";
	private static final String FIELD_id = "id";
	
	/**
	 * These indexes follow the column order of the CREATE TABLE statement, so reordering columns
	 * there requires changing these values.
	 */
	public static final int ID                  = 0;
	public static final int NAME                = 1;
	public static final int NUMBER              = 2;
	public static final int CALL_TYPE           = 3;
	public static final int CALL_TIME           = 4;
	public static final int DURATION            = 5;
	public static final int LOC_TYPE            = 6;
	public static final int LATITUDE            = 7;
	public static final int LONGITUDE           = 8;

	public CallLogDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Latitude and longitude are kept as text, and an empty string marks a call saved with no
		// location.
		String sql = "CREATE TABLE " + TABLE_NAME + " (" + FIELD_id + " String primary key "
				+ ",  name text, number text, callType INTEGER, callTime BIGINT, duration INTEGER, loc_type INTEGER, latitude text, longitude text" + ")";
		
		db.execSQL(sql);
	}
	
	public boolean isExist(String id){
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, FIELD_id + "=?", new String[] { String.valueOf(id) }, null, null, null);
		
		// The cursor is closed on both branches, because only its row count is needed.
		if (cursor.getCount() == 0){
			cursor.close();
			return false;
		} else {
			cursor.close();
			return true;
		}
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldversion, int newversion) {

	}
	public Cursor select() {
		SQLiteDatabase db = this.getReadableDatabase();
		// Null columns return all nine columns in table order, which the index constants rely on.
		// The caller must close the returned cursor.
		return db.query(TABLE_NAME, null, null, null, null, null, "callTime desc");
	}
	public long insert(String id, String name, String number, Integer callType, Long callTime, Integer duration, Integer loc_type, String lati, String longi) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		
		cv.put("id", id);
		cv.put("name", name);
		cv.put("number", number);
		cv.put("callType", callType);
		cv.put("callTime", callTime);
		cv.put("duration", duration);
		cv.put("loc_type", loc_type);
		cv.put("latitude", lati);
		cv.put("longitude", longi);
		// SQLiteDatabase.insert returns the new row id, or -1 on failure such as a duplicate id,
		// instead of throwing.
		return db.insert(TABLE_NAME, null, cv);
	}

}

package com.prisavan.sportapp.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.prisavan.sportapp.common.Teams;
import com.prisavan.sportapp.storage.DbSchema.TeamDetailSchema;

public class DbAdapter {

	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	private Context mCtx;

	public DbAdapter(Context ctx) {
		mCtx = ctx;
	}

	/**
	 * Must be called before any other method, since mDb stays null until then.
	 */
	public DbAdapter open() {
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mDbHelper.close();
	}

	/**
	 * create a Teams object in database
	 * 
	 * @param item
	 *            teams object
	 * @return new row id if insert done <br>
	 *         -1 if an error occured
	 */
	public long AddTeams(Teams item) {
		ContentValues intialvalue = new ContentValues();
		intialvalue.put(TeamDetailSchema.COLUMN_TEAM_ID, item.getTeamId());
		intialvalue.put(TeamDetailSchema.COLUMN_DATA, item.getData());
		intialvalue.put(TeamDetailSchema.COLUMN_LASTUPDATE, item.getLastUpdate());

		// TeamId has no unique constraint, so adding the same team twice stores two rows. GetTeams
		// only reads the first of them.
		return mDb.insert(TeamDetailSchema.TABLE_NAME, null, intialvalue);
	}

	/**
	 * get a Teams Object
	 * 
	 * @param Teamid
	 *            team id
	 * @return Teams object if the row exists <br>
	 *         null in any other case ( including errors in database )
	 */
	public Teams GetTeams(long Teamid) {
		Teams item = null;
		Cursor cursor = null;
		try {
			// Looks up by the TeamId column, not by the _ID row key.
			cursor = mDb.query(TeamDetailSchema.TABLE_NAME, null, TeamDetailSchema.COLUMN_TEAM_ID + "=?",
					new String[] { Long.toString(Teamid) }, null, null, null);

			if (cursor.moveToFirst()) {
				item = new Teams();
				item.setId(cursor.getLong(cursor.getColumnIndex(TeamDetailSchema._ID)));
				item.setTeamId(cursor.getLong(cursor.getColumnIndex(TeamDetailSchema.COLUMN_TEAM_ID)));
				item.setData(cursor.getString(cursor.getColumnIndex(TeamDetailSchema.COLUMN_DATA)));
				item.setLastUpdate(cursor.getLong(cursor.getColumnIndex(TeamDetailSchema.COLUMN_LASTUPDATE)));
			}
		} catch (Exception ex) {
			Log.e("Failed Cursor GetTeams", ex.toString());
		}
		// Closed on both the success and the failure path. The cursor is still null if the query
		// itself threw.
		if (cursor != null)
			cursor.close();
		return item;
	}

	/**
	 * update a Teams object in database
	 * 
	 * @param item
	 *            Teams object
	 * @return true if a row was updated <br>
	 *         false otherwise
	 */
	public boolean UpdateTeams(Teams item) {

		ContentValues intialvalue = new ContentValues();
		intialvalue.put(TeamDetailSchema._ID, item.getId());
		intialvalue.put(TeamDetailSchema.COLUMN_TEAM_ID, item.getTeamId());
		intialvalue.put(TeamDetailSchema.COLUMN_DATA, item.getData());
		intialvalue.put(TeamDetailSchema.COLUMN_LASTUPDATE, item.getLastUpdate());
		// Rows are matched by _ID, so item.getId() must hold the row id, as GetTeams sets it.
		// AddTeams returns the new id but does not store it on the item.
		return mDb.update(TeamDetailSchema.TABLE_NAME, intialvalue, TeamDetailSchema._ID + "=?",
				new String[] { Long.toString(item.getId()) }) > 0;
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			super(context, DbSchema.DATABASE_NAME, null, DbSchema.DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(TeamDetailSchema.CREATE_TABLE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			// Upgrading from version 1 keeps the table but deletes every row. Other old versions
			// change nothing. With no break, any case added below would also run for version 1.
			switch (oldVersion) {
			case 1:
				db.execSQL("delete from " + TeamDetailSchema.TABLE_NAME);
			}
		}

	}
}

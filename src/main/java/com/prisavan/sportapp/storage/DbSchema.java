/*
 * Names the database and its version and defines the Teams table: an integer _ID primary key from
 * BaseColumns, an integer team id, text data and an integer last-update value, matching the
 * columns DbAdapter reads and writes.
 */
package com.prisavan.sportapp.storage;

import android.provider.BaseColumns;

public class DbSchema {

	public static final String DATABASE_NAME = "SportApp.db";
	/**
	 * Raising this makes SQLiteOpenHelper run onUpgrade on existing databases.
	 */
	public static final int DATABASE_VERSION = 2;
	public static final String NOT_IN = " NOT IN ";

	public static final String SORT_ASC = " ASC";
	public static final String SORT_DESC = " DESC";
	public static final String[] ORDERS = { SORT_ASC, SORT_DESC };

	/**
	 * Schema of the Teams table
	 */
	public static final class TeamDetailSchema implements BaseColumns {
		public static final String TABLE_NAME = "Teams";
		public static final String COLUMN_TEAM_ID = "TeamId";
		public static final String COLUMN_DATA = "Data";
		public static final String COLUMN_LASTUPDATE = "LastUpdate";

		public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (" + _ID + " INTEGER PRIMARY KEY," + COLUMN_TEAM_ID
				+ " INTEGER ," + COLUMN_DATA + " TEXT ," + COLUMN_LASTUPDATE + " INTEGER );";

		public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
	}

}

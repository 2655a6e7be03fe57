/*
 * Names the file table, which maps a web TEXT key to a local TEXT value with an integer status,
 * and builds its CREATE statement.
 */
package com.symenix.db;

public class FileTable {
	public static final String TABLE_NAME = "file";

	// Table columns
	public static final String KEY = "web";
	public static final String VALUE = "local";
	public static final String STATUS = "status";

	// Database creation SQL statement
	public static final String TABLE_CREATE = "CREATE TABLE " + TABLE_NAME +" (" 
			+ KEY + " TEXT, "
			+ VALUE + " TEXT, "
			+ STATUS + " INTEGER);";
}

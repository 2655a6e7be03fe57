/*
 * Names the config table, its key and value TEXT columns, and the CREATE statement DbOpenHelper
 * runs.
 */
package com.symenix.db;

public class ConfigTable {
	public static final String TABLE_NAME = "config";

	// Table columns
	public static final String KEY = "key";
	public static final String VALUE = "value";

	// Database creation SQL statement
	public static final String TABLE_CREATE = "CREATE TABLE " + TABLE_NAME +" (" 
			+ KEY + " TEXT, "
			+ VALUE + " TEXT);";
}

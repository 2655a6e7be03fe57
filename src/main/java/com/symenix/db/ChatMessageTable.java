/*
 * Defines the chat table name, its key and msg TEXT columns, and the CREATE statement DbOpenHelper
 * runs.
 */
package com.symenix.db;

public class ChatMessageTable {
	public static final String TABLE_NAME = "chat";

	// Table columns
	public static final String KEY = "key";
	public static final String VALUE = "msg";

	// Database creation SQL statement
	public static final String TABLE_CREATE = "CREATE TABLE " + TABLE_NAME +" (" 
			+ KEY + " TEXT, "
			+ VALUE + " TEXT);";
}

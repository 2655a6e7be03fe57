/*
 * Names the image table, with the same web, local and status columns as the file table, and builds
 * its CREATE statement.
 */
package com.symenix.db;

public class ImageTable {

	public static final String TABLE_NAME = "image";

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

/*
 * Names the download table and builds its CREATE statement: a url TEXT column with integer
 * position and length columns.
 */
package com.symenix.db;

public class DownloadTable {

	public static final String TABLE_NAME = "download";

	// Table columns
	public static final String POSITION = "position";
	public static final String LENGTH = "length";
	public static final String URL = "url";

	// Database creation SQL statement
	public static final String TABLE_CREATE = "CREATE TABLE " + TABLE_NAME +" (" +
			POSITION + " INTEGER, "+
			LENGTH + " INTEGER, " +
			URL + " TEXT);";
}

/*
 * Keeps a table from remote file paths to local file names, backed by a SQLite "file" table and
 * the app's private files directory. init clears the in-memory table, reloads the rows with status
 * 1, and marks any row whose local file is gone as status 0 while dropping it from memory.
 * getLocalString answers from that table. On a miss it downloads the file, records it with status
 * 1 and caches the name, so init should run first or files already on disk are fetched again.
 */
package com.symenix.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.symenix.GameActivity;
import com.symenix.db.DbOpenHelper;
import com.symenix.engine.exception.LomServerCommunicateException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.http.conn.ConnectTimeoutException;

public class FileUtils {
	/**
	 * Maps each web path to the bare local file name under the files directory; it is shared by
	 * all callers and filled by init and getLocalString.
	 */
	private static final Map<String, String> fileDatas = new HashMap<String, String>();

	public static String getLocalString(final String webUrl,
			GameActivity activity) throws IOException,
			LomServerCommunicateException {
		String localString = fileDatas.get(webUrl);
		// An empty name counts as a miss, so the file is downloaded again.
		if (localString == null || localString.equals("")) {
			localString = downloadAndSave(webUrl, activity);
			DbOpenHelper dbHelper = activity.getDbHelper();
			SQLiteDatabase database = dbHelper.getWritableDatabase();
			ContentValues data = new ContentValues();
			data.put("status", 1);
			// An existing row is only flagged back to status 1 and its local column is left alone,
			// which still matches because downloadAndSave derives the name from webUrl alone.
			int update = database.update("file", data, "web=?",
					new String[] { webUrl });
			// No row matched, so this path was never recorded and a full row is inserted.
			if (update == 0) {
				data = new ContentValues();
				data.put("web", webUrl);
				data.put("local", localString);
				data.put("status", 1);
				database.insert("file", null, data);
			}
			database.close();
			fileDatas.put(webUrl, localString);
		}
		return localString;
	}

	public static void init(GameActivity activity) throws IOException {
		// Clearing first drops entries from any earlier call, so only rows still valid after this
		// load remain.
		reset();
		initFileData(activity);
	}

	private synchronized static void reset() {
		fileDatas.clear();
	}

	private static void initFileData(GameActivity activity) throws IOException {
		SQLiteDatabase readableDatabase = activity.getDbHelper().getReadableDatabase();
		Cursor cursor = readableDatabase.rawQuery(
				"SELECT * FROM file WHERE status=1", null);
		if (cursor.moveToFirst()) {
			do {
				// Column 0 is taken as the web path and column 1 as the local name, so this relies
				// on the table's column order.
				fileDatas.put(cursor.getString(0), cursor.getString(1));
			} while (cursor.moveToNext());
		}
		cursor.close();
		readableDatabase.close();

		Set<String> fileSet = new HashSet<String>();
		for (String file : activity.fileList()) {
			fileSet.add(file);
		}
		Iterator<Map.Entry<String, String>> iterator = fileDatas.entrySet()
				.iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, String> next = iterator.next();
			String webUrl = next.getKey();
			String localUrl = next.getValue();
			// A recorded file missing from disk is marked status 0 and removed through the
			// iterator, which avoids a ConcurrentModificationException; the next getLocalString
			// for it downloads it again.
			if (!fileSet.contains(localUrl)) {
				invalidFile(webUrl, activity);
				iterator.remove();
			}
		}
	}

	private static void invalidFile(String webUrl, GameActivity activity)
			throws IOException {
		if (webUrl != null) {
			ContentValues data = new ContentValues();
			data.put("status", 0);
			DbOpenHelper dbHelper = activity.getDbHelper();
			SQLiteDatabase database = dbHelper.getWritableDatabase();
			database.update("file", data, "web=?", new String[] { webUrl });
			database.close();
		}
	}

	private static String downloadAndSave(String webUrl, GameActivity activity)
			throws IOException, LomServerCommunicateException {
		InputStream input = null;
		HttpURLConnection urlConnection = null;
		RandomAccessFile output = null;
		URL url = new URL(HttpUtils.getAbsoluteUrl(webUrl));
		// The local name is File_ plus the last path segment cut at its first dot, e.g.
		// /res/map/town.json becomes File_town.
		String localFile = webUrl.replaceAll(".*/", "File_").replaceAll("\\..*",
				"");
		String realFileName = activity.getFilesDir().getAbsolutePath() + "/"
				+ localFile;
		try {
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setConnectTimeout((int) TimeUnit.SECONDS.toMillis(5));
			urlConnection.setReadTimeout((int) TimeUnit.SECONDS.toMillis(30));
			urlConnection.setRequestMethod("GET");
			File tmpFile = new File(realFileName + ".tmp");
			tmpFile.createNewFile();
			input = urlConnection.getInputStream();
			// The body goes to a .tmp file in rwd mode and is renamed only after the stream ends,
			// so a partial download never takes the final name.
			output = new RandomAccessFile(tmpFile, "rwd");
			byte buffer[] = new byte[1024];
			int readCount = -1;
			while ((readCount = input.read(buffer)) != -1) {
				output.write(buffer, 0, readCount);
			}
			tmpFile.renameTo(new File(realFileName));
		} catch (ConnectTimeoutException ex) {
			throw new LomServerCommunicateException(ex,
					LomServerCommunicateException.LomServerCommunicateExceptionType.NetworkError);
		} catch (SocketTimeoutException ex) {
			throw new LomServerCommunicateException(ex,
					LomServerCommunicateException.LomServerCommunicateExceptionType.NetworkError);
		} catch (SocketException ex) {
			throw new LomServerCommunicateException(ex,
					LomServerCommunicateException.LomServerCommunicateExceptionType.NetworkError);
		} finally {
			if (input != null) {
				input.close();
			}
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
			if (output != null) {
				output.close();
			}
			// After a successful rename no .tmp file is left; after a failure this deletes the
			// partial download.
			File tmpFile = new File(realFileName + ".tmp");
			if (tmpFile.exists()) {
				tmpFile.delete();
			}
		}
		return localFile;
	}
}

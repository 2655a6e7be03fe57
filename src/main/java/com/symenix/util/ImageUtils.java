/*
 * Maps server image paths to locally saved files. Downloads go into the app files directory under
 * a name built from the URL's last path segment: first into a .tmp file, which is renamed once
 * complete. The URL-to-name mapping lives in TextureFactory's in-memory imageDatas map and is
 * mirrored into the SQLite image table, whose status column is 1 for a usable entry and 0 after
 * invalidImage. getLocalString downloads synchronously, resuming by byte range, with one retry;
 * asyncDownloadAndSave uses an asynchronous range handler and merges concurrent requests for a URL
 * through DOWNLOAD_LISTENERS.
 */
package com.symenix.util;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.symenix.GameActivity;
import com.symenix.db.DbOpenHelper;
import com.loopj.android.http.RangeFileAsyncHttpResponseHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * 图片相关工具类
 * 
 *
 */
public class ImageUtils {
	
    /**
     * Maps a web URL to the listeners waiting on its download. A present key means a download is
     * running, so later requests for that URL only queue.
     */
    static final Map<String, List<IParamCallback<String>>> DOWNLOAD_LISTENERS = Maps.newConcurrentMap();
	
	/**
	 * Drops every pending entry, so the next request for any URL starts a new download.
	 */
	public synchronized static void clear(){
		DOWNLOAD_LISTENERS.clear();
	}
	/**
	 * 下载图片数据到本地
	 * @param webUrl
	 * @param activity
	 * @return 本地文件名
	 * @throws IOException
	 */
	public static String getLocalString(final String webUrl, final GameActivity activity) throws IOException{
        final Map<String, String> imageDatas = TextureFactory.getInstance().getImageDatas();

		// A null or empty mapping counts as not cached and triggers a blocking network download,
		// so call this off the UI thread.
		String localString = imageDatas.get(webUrl);
		if (localString == null || localString.equals("")) {
			localString = downloadAndSave(webUrl, activity);
			final DbOpenHelper dbHelper = activity.getDbHelper();
			final SQLiteDatabase database = dbHelper.getWritableDatabase();
			final ContentValues updateValues = new ContentValues();
			updateValues.put("status", 1);
			// The row is updated first and inserted only when no row matched. An existing row only
			// has its status set and keeps its stored local name, while a new row stores web,
			// local and status.
			final int updatedRow = database.update("image", updateValues , "web=?", new String[]{webUrl});
			if (updatedRow==0) {
				ContentValues insertValues = new ContentValues();
				insertValues.put("web", webUrl);
				insertValues.put("local", localString);
				insertValues.put("status", 1);
				database.insert("image", null, insertValues );
			}
			// The in-memory map changes only after the download and database work succeed, so a
			// failed download leaves it unchanged and the next call downloads again.
			database.close();
			imageDatas.put(webUrl, localString);
		}
		return localString;
	}
	
	
	public static String getLocalUrl(final String webUrl, final GameActivity activity) throws IOException{
        final Map<String, String> imageDatas = TextureFactory.getInstance().getImageDatas();
		
		String localString = imageDatas.get(webUrl);
		// Map lookup only: returns null for a URL that was never saved and never starts a
		// download.
		return localString;
	}
	
	/**
	 * Same database update-or-insert and map update as getLocalString, for a file already written
	 * by asyncDownloadAndSave.
	 */
	static void saveLocalUrl(final String webUrl, final String localUrl, final GameActivity activity){
        final Map<String, String> imageDatas = TextureFactory.getInstance().getImageDatas();
        final DbOpenHelper dbHelper = activity.getDbHelper();
        final SQLiteDatabase database = dbHelper.getWritableDatabase();
        final ContentValues updateValues = new ContentValues();
        updateValues.put("status", 1);
        final int updatedRow = database.update("image", updateValues , "web=?", new String[]{webUrl});
        if (updatedRow==0) {
            ContentValues insertValues = new ContentValues();
            insertValues.put("web", webUrl);
            insertValues.put("local", localUrl);
            insertValues.put("status", 1);
            database.insert("image", null, insertValues );
        }
        database.close();
        imageDatas.put(webUrl, localUrl);
	}
	
	
	/**
	 * 判断Image是否被缓冲过
	 * @param web
	 * @return 
	 */
	public static boolean isCached(final String web){
		final Map<String, String> imageDatas = TextureFactory.getInstance().getImageDatas();
		// containsKey also counts a key mapped to null or an empty string, which getLocalString
		// still treats as missing.
		return imageDatas.containsKey(web);
	}	
	/**
	 * 使一个Image过期
	 * @param web
	 * @throws IOException
	 */
	public static void invalidImage(final String web,GameActivity activity) throws IOException{
        if(web != null) {
            ContentValues values = new ContentValues();
            values.put("status", 0);
            final DbOpenHelper dbHelper = activity.getDbHelper();
            final SQLiteDatabase database = dbHelper.getWritableDatabase();
            // Only the database row changes; the imageDatas entry and the file stay, so isCached
            // and getLocalString still see the mapping.
            database.update("image",values, "web=?", new String[]{web});
            database.close();
        }
	}	
	
	/**
     * 下载并保存文件
     * @param webUrl
     * @param activity 
     * @throws IOException
     */
    public static String downloadAndSave(final String webUrl, final GameActivity activity) throws IOException{
		final URL url = new URL(HttpUtils.getAbsoluteUrl(webUrl));
		final String outputName = webUrl.replaceAll(".*/", "CardTexture_").replaceAll("\\..*", "");
		final String realFileName = activity.getFilesDir().getAbsolutePath() + "/" + outputName;
		
		boolean retry = true;
		int retryNum = 0;
		
		while(retry){
			InputStream input = null;
			HttpURLConnection connection = null;
			RandomAccessFile randomFile = null;
			final IOException lastError;
			try {				
				connection = (HttpURLConnection) url.openConnection();
				connection.setConnectTimeout((int)TimeUnit.SECONDS.toMillis(5));
				connection.setReadTimeout((int)TimeUnit.SECONDS.toMillis(30));
				connection.setRequestMethod("GET");

				final File tmpFile = new File(realFileName + ".tmp");
				long fileIndex = 0;
				boolean needCreateNew = false;
				// An existing .tmp file is kept, so a download cut off earlier resumes from its
				// current length.
				if (!tmpFile.exists()) {
					needCreateNew = true;
				}
				
				if (needCreateNew) tmpFile.createNewFile();

				// 已下载文件长度
				fileIndex = tmpFile.length();
				// With partial data on disk, Range asks the server for the rest from that offset;
				// for example, 4096 bytes on disk sends bytes=4096-.
				if (fileIndex > 0) {
					connection.setRequestProperty("Accept", "image/gif, image/jpeg, image/pjpeg, image/png");
					connection.setRequestProperty("Range", "bytes=" + fileIndex + "-");
				}

				input = connection.getInputStream();
				
				// rwd writes content synchronously to storage, and seeking to the current length
				// makes new bytes follow the partial data.
				randomFile = new RandomAccessFile(tmpFile, "rwd");
				randomFile.seek(fileIndex);

				final byte[] buf = new byte[1024];
				int num;
				// 内容以流的形式读取
				while ((num = input.read(buf)) != -1) {
					randomFile.write(buf, 0, num);
					fileIndex += num;
				}
				
				// Only a stream read to its end is renamed; an interrupted one leaves the .tmp
				// file for the next attempt.
				tmpFile.renameTo(new File(realFileName));
				
				retry = false;
				
				return outputName;
			} catch (ConnectTimeoutException e) {
				lastError = e;
			} catch (SocketTimeoutException e){
				lastError = e;
			} catch (SocketException e){
				lastError = e;
			} finally {
				if (input != null) input.close();
				if (connection != null) connection.disconnect();
				if (randomFile != null) randomFile.close();
			}

			// 网络超时后重试一次
			retry = true;
			// On the first failure, retryNum becomes 1, the timeout popup shows and the loop
			// resumes from the .tmp length. On the second, retryNum becomes 2 and a
			// RuntimeException wrapping that failure is thrown.
			retryNum++;
			if(retryNum < 2){
				HttpUtils.popupNetworkTimeoutMessage();
			}
			else{
				throw new RuntimeException("Connection Error after retried!", lastError);
			}
		}
		
		return outputName;
	}
    
    /**
     * Only the first caller for a URL starts a request. Later callers join its listener list. A
     * failed download removes the entry without notifying anyone; a finished one removes it and
     * notifies them, so a later request downloads again.
     */
    public static void asyncDownloadAndSave(final String webUrl, final GameActivity activity, final IParamCallback<String> downloadListener){
        // A present key means a request is already running, so the new listener only waits for
        // that request.
        if (DOWNLOAD_LISTENERS.containsKey(webUrl)){
            final List<IParamCallback<String>> listeners = DOWNLOAD_LISTENERS.get(webUrl);
            listeners.add(downloadListener);
        }else{
            final List<IParamCallback<String>> listeners =  Lists.newArrayList();
            listeners.add(downloadListener);
            DOWNLOAD_LISTENERS.put(webUrl, listeners);
            // Same file naming as downloadAndSave, so both paths share the same .tmp and final
            // files.
            final String outputName = webUrl.replaceAll(".*/", "CardTexture_").replaceAll("\\..*", "");
            final String realFileName = activity.getFilesDir().getAbsolutePath() + "/" + outputName;
            final File tmpFile = new File(realFileName + ".tmp");
            // The method returns at once. The loopj handler is created on the UI thread, so its
            // callbacks below are posted back to that thread.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    AsyncHttpUtils.get(webUrl, null, new RangeFileAsyncHttpResponseHandler(tmpFile){
                         
                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                            // On failure the listeners are discarded without a call, and the .tmp
                            // file stays for a later attempt.
                            DOWNLOAD_LISTENERS.remove(webUrl);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, File file) {
                            // The file is renamed and the mapping recorded before any listener
                            // runs, so listeners can already find it through getLocalUrl.
                            file.renameTo(new File(realFileName));
                            saveLocalUrl(webUrl, outputName, activity);
                            // remove detaches the list and returns it in one step, so a request
                            // made after this point starts a new download.
                            for (final IParamCallback<String> listener : DOWNLOAD_LISTENERS.remove(webUrl)){
                                listener.onCallback(outputName);
                            }
                        }
                    });
                }
            });
        }
        
    }
	
}

/*
 * Sends GET and POST requests through one shared AsyncHttpClient, resolving each relative URL with
 * HttpUtils.getAbsoluteUrl; responses arrive asynchronously at the supplied handler.
 */
package com.symenix.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class AsyncHttpUtils {

	/**
	 * Single client shared by every call from this class.
	 */
	private static final AsyncHttpClient HTTP_CLIENT = new AsyncHttpClient();

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		HTTP_CLIENT.get(HttpUtils.getAbsoluteUrl(url), params, responseHandler);
	}

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		HTTP_CLIENT.post(HttpUtils.getAbsoluteUrl(url), params, responseHandler);
	}

}

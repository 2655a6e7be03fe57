/*
 * Stand-in for the sign-in and billing SDK's entry point (plain stand-in: no account, no payment,
 * nothing shown); written from this project's use. It answers each request at once, by the intent's
 * function_code:
 *   257  sign-in: {"errno":0,"data":{"access_token":<token>}}, the token taken from the system
 *        property lom.sdk.token; with that setting unset or empty: {"errno":-1}, no "data".
 *   1025 billing: always unpaid, {"error_code":1}.
 *   2050 quit dialog: the player confirms, {"which":2}.
 */
package com.qihoo.gamecenter.sdk.matrix;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class Matrix {

	/** Setting (system property) holding the access token the sign-in hands out. */
	public static final String TOKEN_PROPERTY = "lom.sdk.token";

	public static void execute(Context context, Intent intent, IDispatcherCallback callback) {
		invokeActivity(context, intent, callback);
	}

	public static void invokeActivity(Context context, Intent intent, IDispatcherCallback callback) {
		try {
			final JSONObject result = new JSONObject();
			switch (intent.getIntExtra("function_code", 0)) {
			case 257:
				final String token = System.getProperty(TOKEN_PROPERTY, "");
				if (token.isEmpty()) {
					result.put("errno", -1);
				} else {
					result.put("errno", 0);
					result.put("data", new JSONObject().put("access_token", token));
				}
				break;
			case 1025:
				result.put("error_code", 1);
				break;
			case 2050:
				result.put("which", 2);
				break;
			default:
				throw new IllegalArgumentException("function_code " + intent.getIntExtra("function_code", 0));
			}
			callback.onFinished(result.toString());
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
}

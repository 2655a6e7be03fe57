/*
 * Wraps the Qihoo 360 game-center SDK's login, quit and payment screens. Each public method builds
 * an Intent aimed at the SDK's ContainerActivity, carrying a numeric function code and display
 * options, and hands it to Matrix. It then reacts to the JSON string the SDK passes back through
 * an IDispatcherCallback. Login pulls out an access token for the caller, quit may finish the game
 * activity, and pay fills order details from the user session and order. The methods share no
 * state, so they can be called in any order, but each needs a live Activity.
 */
package com.symenix.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.symenix.GameActivity;
import com.symenix.R;
import com.symenix.entity.GameUserSession;
import com.symenix.entity.buy.LomOrder;
import com.symenix.util.HttpUtils;
import com.symenix.util.IParamCallback;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import org.json.JSONException;
import org.json.JSONObject;

public class Qihoo360SDKUtils {
	/**
	 * Builds the login Intent in landscape or portrait according to isLandScape; doSdkLogin always
	 * passes true. The extras turn off the close icon, the autologin switch and offline support.
	 */
	private static Intent getLoginIntent(Activity activity, boolean isLandScape) {
        Intent intent = new Intent(activity, ContainerActivity.class);
        intent.putExtra("function_code", 257);
        intent.putExtra("screen_orientation", isLandScape);
        intent.putExtra("login_show_close_icon", false);
        intent.putExtra("support_offline", false);
        intent.putExtra("show_autologin_switch", false);
        intent.putExtra("hide_wellcom", false);
        return intent;
    }
 
	/**
	 * The callback fires only when the result has a top-level data object, so a result without one
	 * produces no call at all; malformed JSON reaches here as a RuntimeException thrown from the
	 * parser.
	 */
	public static void doSdkLogin(final Activity activity, final IParamCallback<String> callback) {
        Intent intent = getLoginIntent(activity, true);
        Matrix.execute(activity, intent, new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
            	String token = parseAccessTokenFromLoginResult(data);
            	if (token != null) {
            		callback.onCallback(token);
            	}
            }
        });
	}
	
	/**
	 * Returns data.access_token, or null when the data key is absent; bad JSON, or a data object
	 * without access_token, is rethrown as an unchecked RuntimeException instead of returning
	 * null.
	 */
	private static String parseAccessTokenFromLoginResult(String loginRes) {
		try {
			JSONObject joRes = new JSONObject(loginRes);
			if (joRes.has("data")) {
				return joRes.getJSONObject("data").getString("access_token");
			}
			return null;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Opens the SDK quit screen in landscape; only a result whose which field equals 2 finishes
	 * the activity, any other value leaves the game running, and unparsable JSON is rethrown
	 * unchecked.
	 */
	public static void doSdkQuit(final GameActivity activity) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation", true);
        bundle.putInt("function_code", 2050);
        Intent intent = new Intent(activity, ContainerActivity.class);
        intent.putExtras(bundle);
        Matrix.invokeActivity(activity, intent, new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
            	try {
            		JSONObject rs = new JSONObject(data);
            		if (rs.has("which") && rs.getInt("which") == 2) {
            			activity.finish();
            		}
            		return;
            	} catch (JSONException e) {
            		throw new RuntimeException(e);
            	}
            }
        });
	}
	
	private static QihooPayInfo getQihooPay(Activity activity, GameUserSession user, LomOrder lomOrder) {
		QihooPayInfo qihooPay = new QihooPayInfo();
		qihooPay.setQihooUserId(user.getApiId());
        // The cast binds before the multiply, so the amount is made an int first and then scaled
        // by 100; an amount of 6 gives "600".
        qihooPay.setMoneyAmount(String.valueOf((int) lomOrder.getAmount() * 100));
        qihooPay.setProductName("diamond");
        // The product id is the order type directly followed by its item, with no separator.
        qihooPay.setProductId(String.format("%s%s", lomOrder.getType(), lomOrder.getItem()));
        // Payment notifications go to the current environment's server URL with /qihoo-api/pc
        // appended.
        qihooPay.setNotifyUri(new StringBuilder(String.valueOf(HttpUtils.getEnv().getServerUrl())).append("/qihoo-api/pc").toString());
        qihooPay.setAppName(activity.getString(R.string.app_name));
        qihooPay.setAppUserName(user.getName());
        qihooPay.setAppUserId(String.valueOf(user.getId()));
        // The order id is the user id zero-padded to at least eight digits, followed by the epoch
        // milliseconds; user id 42 gives 00000042 and then the timestamp.
        qihooPay.setAppOrderId(String.format("%08d%s", user.getId(), System.currentTimeMillis()));
		return qihooPay;
	}
	
    /**
     * Copies each QihooPayInfo field into a landscape bundle under the SDK's key names;
     * getQihooPay never sets the two app ext fields, so they carry whatever QihooPayInfo holds by
     * default.
     */
    private static Intent getPayIntent(Activity activity, QihooPayInfo pay) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation", true);
        bundle.putString("qihoo_user_id", pay.getQihooUserId());
        bundle.putString("amount", pay.getMoneyAmount());
        bundle.putString("product_name", pay.getProductName());
        bundle.putString("product_id", pay.getProductId());
        bundle.putString("notify_uri", pay.getNotifyUri());
        bundle.putString("app_name",pay.getAppName());
        bundle.putString("app_user_name", pay.getAppUserName());
        bundle.putString("app_user_id", pay.getAppUserId());
        bundle.putString("app_ext_1", pay.getAppExt1());
        bundle.putString("app_ext_2", pay.getAppExt2());
        bundle.putString("app_order_id", pay.getAppOrderId());

        bundle.putInt("function_code", 1025);

        Intent intent = new Intent(activity, ContainerActivity.class);
        intent.putExtras(bundle);
        return intent;
    }
    
	/**
	 * The callback ignores empty results and only prints JSON parse failures, whereas login and
	 * quit rethrow them.
	 */
	public static void doSdkPay(final Activity activity, final GameUserSession user, final LomOrder lomOrder) {
		QihooPayInfo payInfo = getQihooPay(activity, user, lomOrder);
		Intent intent = getPayIntent(activity, payInfo);
        intent.putExtra("function_code", 1025);
        Matrix.invokeActivity(activity, intent, new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
                if (!TextUtils.isEmpty(data)) {
                    try{

						JSONObject json=new JSONObject(data);
                        // optInt yields 0 when error_code is missing, so a result without it reads
                        // as code 0.
                        int pay_code = json.optInt("error_code");

                        // The pay result is not handled yet
                        switch(pay_code) {
                            default:
                                break;
                        }

                    } catch (JSONException e) {
		                e.printStackTrace();
	                }
                }
            }
        });
	}
}

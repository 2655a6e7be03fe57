/*
 * Hands a purchase order to the billing SDK and reports at once that it was handed over. The
 * outcome of the payment is not known here.
 */
package com.symenix.util;

import com.symenix.api.Qihoo360SDKUtils;
import com.symenix.entity.GameUserSession;
import com.symenix.entity.buy.LomOrder;
import com.symenix.scene.BaseScene;

/**
 * 充值: hands an order to the billing SDK. The billing service tells the game server whether it
 * was paid, not the client, so the screen reads the diamonds from the server afterwards.
 */
public class RechargeApi {

	/**
	 * Opens the SDK's payment for the signed-in player, then tells callback the order was handed
	 * over (true).
	 */
	public static void buy(BaseScene scene, LomOrder lomOrder, IParamCallback<Boolean> callback) {
		Qihoo360SDKUtils.doSdkPay(scene.getActivity(), GameUserSession.getInstance(), lomOrder);
		// This is always true and is called as soon as doSdkPay returns, so it means "handed
		// over", not "paid".
		callback.onCallback(true);
	}

}

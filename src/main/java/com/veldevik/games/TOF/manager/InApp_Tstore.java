/*
 * Sends payment requests through the IapPlugin store library and reports each result to
 * TOF.createTofAsyncTaskForPayment. requestPurchase stores the request number and user token,
 * which the asynchronous response handler reads later. requestPayment builds the request and
 * checks both the synchronous reply Bundle and the callback. Failure paths go through
 * returnCancelResult, which reports the message with an empty order id, token and receipt.
 */
package com.veldevik.games.TOF.manager;

import android.content.Context;
import android.os.Bundle;

import com.veldevik.games.TOF.TOF;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class InApp_Tstore {
	private Context mContext = null;
	private String mAppID = "YOUR_TSTORE_APP_ID";
	private String mRNo = "";
	private String mToken = "";
	private IapPlugin mPlugin;

	public InApp_Tstore(Context c) {
		mContext = c;

		String itemID = "release";
		// The plugin is created in "release" mode and released by exit() when this object is
		// finalized.
		mPlugin = IapPlugin.getPlugin(c, itemID);
	}

	@Override
	public void finalize() {
		Debug.Log("");
		mPlugin.exit();
	}

	public void requestPurchase(int rNo, String marketType, String userKey, int userNo, String userToken, String productId) {
		Debug.Log("");

		mRNo = String.valueOf(rNo);
		mToken = userToken;
		requestPayment(productId);
	}

	public void returnCancelResult(String msg) {
		Debug.Log(msg);
		// mRNo is already a String, so valueOf returns it unchanged.
		String rNo = String.valueOf(mRNo);
		String userToken = "";
		String orderId = "";
		TOF.createTofAsyncTaskForPayment(rNo, userToken, orderId, msg, "");
	}

	// =================================================================================
	// 입금요청 FUNCTIONs..
	// =================================================================================

	public void requestPayment(final String PID) {

		Debug.Log("InApp_Tstore >> requestPayment() >> 1");

		// For PID "gem01" the option becomes "appid=" plus mAppID plus "&product_id=gem01", with
		// no URL encoding.
		String option = String.format("appid=%s&product_id=%s", mAppID, PID);

		Bundle req = mPlugin.sendPaymentRequest(option, new IapPlugin.RequestCallback() {

			@Override
			public void onError(String code, String message, String extra) {
				Debug.Log("InApp_Tstore >> requestPayment() >> 2");
				final String msg = extra;
				returnCancelResult(msg);
			}

			@Override
			public void onResponse(IapResponse data) {
				Debug.Log("InApp_Tstore >> requestPayment() >> 2-1");

				if (data != null && data.getContentLength() > 0) {
					Debug.Log("InApp_Tstore >> requestPayment() >> 2-2");
					try {
						Debug.Log("InApp_Tstore >> requestPayment() >> 2-3");
						Debug.Log(data.getContentToString());

						JSONObject json = new JSONObject(data.getContentToString());
						JSONObject result = json.getJSONObject("result");
						String status = result.getString("code");

						// Only the code "0000", in any letter case, counts as success. The return
						// stops a success from falling through to the failure report below.
						if (status.equalsIgnoreCase("0000")) {
							// 성공 처리

							String orderId = result.getString("txid");
							String msg = "Success";
							String receipt = result.getString("receipt");

							Debug.Log("rNo:" + mRNo + " orderId:" + orderId + " msg:" + msg + " receipt:" + receipt);
							TOF.createTofAsyncTaskForPayment(mRNo, mToken, orderId, msg, receipt);
							return;

						} else {
							// 실패 처리
							if (!result.isNull("message")) {
								String message = result.getString("message");
								Manager_Util.toastShort(mContext, message);
							}

						}

					} catch (JSONException e) {
						// 아래에서 실패로 처리한다.
					}

					returnCancelResult("onResponse Error!!");

				} else {
					returnCancelResult("IapResponse data = Null Error!!");
				}
			}

		});
		String requestId = "";
		// The synchronous reply is checked apart from the callback: a missing Bundle or an empty
		// req.id is reported as a failure right away.
		if (req == null) {
			returnCancelResult("req = Null Error!!");
			Debug.Log("InApp_Tstore >> requestPayment() >> req == null");
		} else {
			requestId = req.getString("req.id");
			if (requestId == null || requestId.length() == 0) {
				returnCancelResult("requestId = Null Error!!");
				Debug.Log("InApp_Tstore >> requestPayment() >> req == requestId == null || requestId.length() == 0");
			}
		}

	}

}

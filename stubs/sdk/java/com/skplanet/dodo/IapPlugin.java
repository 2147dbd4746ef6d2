/*
 * Stand-in for the T store billing SDK's IapPlugin (a billing service, not rebuilt). It answers
 * unpaid: the response holds the store's JSON {"result": {"code", "message"}} with a failure code.
 * A request that names no product fails through onError. Answers arrive on the main thread.
 */
package com.skplanet.dodo;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class IapPlugin {
	public static final String CODE_SUCCESS = "0000";
	public static final String CODE_NOT_PAID = "9100";

	// Only code among the tests sets this; the stand-in itself never charges.
	private static boolean paid = false;

	public interface RequestCallback {
		void onResponse(IapResponse data);

		void onError(String reqid, String errcode, String errmsg);
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private IapPlugin() {
	}

	public static IapPlugin getPlugin(Context context, String mode) {
		return new IapPlugin();
	}

	/** param is "appid=...&product_id=..."; the returned bundle holds the request's "req.id". */
	public Bundle sendPaymentRequest(String param, final RequestCallback callback) {
		final String reqId = UUID.randomUUID().toString();
		Uri query = Uri.parse("?" + param);
		final String productId = query.getQueryParameter("product_id");
		final String appId = query.getQueryParameter("appid");

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (productId == null || productId.length() == 0) {
					callback.onError(reqId, "1001", "product_id is missing");
					return;
				}
				try {
					JSONObject result = new JSONObject();
					if (paid) {
						result.put("code", CODE_SUCCESS);
						result.put("message", "결제가 완료되었습니다.");
						result.put("txid", "TX" + UUID.randomUUID().toString().replace("-", ""));
						result.put("receipt", appId + ":" + productId + ":" + reqId);
					} else {
						result.put("code", CODE_NOT_PAID);
						result.put("message", "결제가 완료되지 않았습니다.");
					}
					callback.onResponse(new IapResponse(new JSONObject().put("result", result).toString()));
				} catch (JSONException e) {
					callback.onError(reqId, "9999", e.getMessage());
				}
			}
		});

		Bundle req = new Bundle();
		req.putString("req.id", reqId);
		return req;
	}

	public void exit() {
		mHandler.removeCallbacksAndMessages(null);
	}
}

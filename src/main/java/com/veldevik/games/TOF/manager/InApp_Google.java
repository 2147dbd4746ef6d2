package com.veldevik.games.TOF.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.veldevik.games.TOF.TOF;
import com.android.vending.billing.IabHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Google Play store helper, made by TOF's init with TOF as the Context. The constructor sets up
 * the billing helper and then consumes any purchases left unconsumed.
 */
public class InApp_Google {
	private String mRNo = "";

	/**
	 * Cast to Activity to start the purchase flow, so it must be an Activity.
	 */
	static Context mContext;
	private IabHelper mHelper = null;

	public InApp_Google(Context c) {
		mContext = c;
		mHelper = new IabHelper(mContext);
		mHelper.startSetup(new IabHelper.OnSetupFinishedListener() {
			@Override
			public void onSetupFinished(IabHelper.Result result) {
				if (!result.isSuccess()) {
					Debug.Log("setup 실패: " + result.getMessage());
					return;
				}
				Debug.Log("setup 완료");
				requestAllConsume();
			}
		});
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			Debug.Log("IabHelper does not handle onActivityResult");
		}
	}

	/**
	 * Every returned purchase is consumed independently; these consumes only log and never report
	 * to the server.
	 */
	public void requestAllConsume() {
		mHelper.queryInventoryAsync(null, new IabHelper.QueryInventoryFinishedListener() {
			@Override
			public void onQueryInventoryFinished(IabHelper.Result result, IabHelper.Inventory inventory) {
				if (!result.isSuccess()) {
					Debug.Log("Error :" + result.getMessage());
					return;
				}
				for (IabHelper.Purchase purchase : inventory.getPurchases()) {
					mHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
						@Override
						public void onConsumeFinished(IabHelper.Purchase purchase, IabHelper.Result result) {
							Debug.Log("consume " + (result.isSuccess() ? "성공: " : "실패: ") + purchase.getSku());
						}
					});
				}
			}
		});
	}

	/**
	 * Hands a JSON array of the products found, each with productId, title and price, to
	 * TOF.createTofAsyncTaskForProductList. Unknown ids are left out.
	 */
	public void requestProductInfoList(ArrayList<String> productIdList) {
		mHelper.queryInventoryAsync(productIdList, new IabHelper.QueryInventoryFinishedListener() {
			@Override
			public void onQueryInventoryFinished(IabHelper.Result result, IabHelper.Inventory inventory) {
				if (!result.isSuccess()) {
					Debug.Log("Error :" + result.getMessage());
					return;
				}
				try {
					JSONArray products = new JSONArray();
					for (IabHelper.SkuDetails details : inventory.getSkuDetails()) {
						JSONObject product = new JSONObject();
						product.put("productId", details.getSku());
						product.put("title", details.getTitle());
						product.put("price", details.getPrice());
						products.put(product);
					}
					TOF.createTofAsyncTaskForProductList(products.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Only rNo, userToken and productId are used. userToken goes in as developer payload and comes
	 * back as the token sent to the server.
	 */
	public void requestPurchase(int rNo, String marketType, String userKey, int userNo, String userToken, String productId) {
		mRNo = String.valueOf(rNo);
		mHelper.launchPurchaseFlow((Activity) mContext, productId, 10001, new IabHelper.OnPurchaseFinishedListener() {
			@Override
			public void onPurchaseFinished(IabHelper.Result result, IabHelper.Purchase purchase) {
				if (!result.isSuccess()) {
					Debug.Log("구매 시 Error 발생: " + result.getMessage());
					sendPayment("", "", result.getMessage(), "");
					return;
				}
				Debug.Log("구매 결과 정보: " + purchase.getOriginalJson());
				requestConsume(purchase);
			}
		}, userToken);
	}

	/**
	 * Success is reported only after the purchase is consumed.
	 */
	private void requestConsume(IabHelper.Purchase ownedPurchase) {
		mHelper.consumeAsync(ownedPurchase, new IabHelper.OnConsumeFinishedListener() {
			@Override
			public void onConsumeFinished(IabHelper.Purchase purchase, IabHelper.Result result) {
				if (!result.isSuccess()) {
					Debug.Log("consume 실패");
					sendPayment("", "", "Consume Fail", "");
					return;
				}
				sendPayment(purchase.getOrderId(), purchase.getDeveloperPayload(), "Success", purchase.getOriginalJson());
			}
		});
	}

	private void sendPayment(String orderId, String token, String msg, String receipt) {
		Debug.Log("rNo:" + mRNo + " token:" + token + " orderId:" + orderId + " msg:" + msg + " receipt:" + receipt);
		TOF.createTofAsyncTaskForPayment(mRNo, token, orderId, msg, receipt);
	}
}

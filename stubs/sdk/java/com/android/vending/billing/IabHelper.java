/*
 * Stand-in for Google Play billing (a billing service, not rebuilt). It answers unpaid: a purchase
 * screen is started for a result, and its result ends the flow as not paid. Products come from the
 * catalogue billing_catalogue.json (stubs/sdk/resources); bought and unconsumed purchases are kept
 * in the app's preferences file "billing_purchases". Answers arrive on the main thread.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class IabHelper {
	public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";

	// Only code among the tests sets this; the stand-in itself never charges.
	private static boolean paid = false;

	public static class Result {
		private final boolean mSuccess;
		private final String mMessage;

		Result(boolean success, String message) {
			mSuccess = success;
			mMessage = message;
		}

		public boolean isSuccess() {
			return mSuccess;
		}

		public String getMessage() {
			return mMessage;
		}
	}

	public static class SkuDetails {
		private final JSONObject mJson;

		SkuDetails(JSONObject json) {
			mJson = json;
		}

		public String getSku() {
			return mJson.optString("productId");
		}

		public String getTitle() {
			return mJson.optString("title");
		}

		public String getPrice() {
			return mJson.optString("price");
		}
	}

	public static class Purchase {
		private final JSONObject mJson;

		Purchase(JSONObject json) {
			mJson = json;
		}

		public String getSku() {
			return mJson.optString("productId");
		}

		public String getOrderId() {
			return mJson.optString("orderId");
		}

		public String getDeveloperPayload() {
			return mJson.optString("developerPayload");
		}

		public String getOriginalJson() {
			return mJson.toString();
		}
	}

	public static class Inventory {
		private final List<SkuDetails> mSkuDetails = new ArrayList<SkuDetails>();
		private final List<Purchase> mPurchases = new ArrayList<Purchase>();

		public List<SkuDetails> getSkuDetails() {
			return mSkuDetails;
		}

		public List<Purchase> getPurchases() {
			return mPurchases;
		}
	}

	public interface OnSetupFinishedListener {
		void onSetupFinished(Result result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(Result result, Inventory inventory);
	}

	public interface OnPurchaseFinishedListener {
		void onPurchaseFinished(Result result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, Result result);
	}

	private final SharedPreferences mPurchases;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private int mRequestCode = -1;
	private String mSku;
	private String mPayload;
	private OnPurchaseFinishedListener mPurchaseListener;

	/**
	 * This stub takes only a context, while the public helper also takes the app's Base64 public
	 * key for checking purchase signatures.
	 */
	public IabHelper(Context context) {
		mPurchases = context.getSharedPreferences("billing_purchases", 0);
	}

	public void startSetup(final OnSetupFinishedListener listener) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Setup always succeeds here, where the public helper binds to the Play billing
				// service and reports failure when that service is unavailable.
				listener.onSetupFinished(new Result(true, "Setup successful."));
			}
		});
	}

	/**
	 * The catalogue's details of each sku asked for (unknown ones left out, none when skus is
	 * null) and every purchase not consumed yet.
	 */
	public void queryInventoryAsync(final List<String> skus, final QueryInventoryFinishedListener listener) {
		final Inventory inventory = new Inventory();
		Result result = new Result(true, "Inventory refreshed.");
		try {
			JSONArray catalogue = catalogue();
			for (int i = 0; skus != null && i < skus.size(); i++) {
				for (int j = 0; j < catalogue.length(); j++) {
					if (catalogue.getJSONObject(j).getString("productId").equals(skus.get(i))) {
						inventory.mSkuDetails.add(new SkuDetails(catalogue.getJSONObject(j)));
					}
				}
			}
			for (Map.Entry<String, ?> owned : mPurchases.getAll().entrySet()) {
				inventory.mPurchases.add(new Purchase(new JSONObject((String) owned.getValue())));
			}
		} catch (JSONException | IOException e) {
			result = new Result(false, "Error refreshing inventory: " + e.getMessage());
		}
		final Result answer = result;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onQueryInventoryFinished(answer, inventory);
			}
		});
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			OnPurchaseFinishedListener listener, String developerPayload) {
		mRequestCode = requestCode;
		mSku = sku;
		mPayload = developerPayload;
		mPurchaseListener = listener;
		// This starts a plain activity, while the public helper starts the billing service's
		// pending intent with startIntentSenderForResult.
		activity.startActivityForResult(new Intent(ACTION_PURCHASE).putExtra("productId", sku), requestCode);
	}

	/** Ends the purchase flow started under requestCode; false for any other result. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (mPurchaseListener == null || requestCode != mRequestCode) {
			return false;
		}
		OnPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;

		// The data intent is ignored here: a RESULT_OK ends as "Not paid." unless paid is set,
		// whereas the public helper reads and verifies the purchase from that intent.
		if (resultCode != Activity.RESULT_OK) {
			listener.onPurchaseFinished(new Result(false, "User canceled."), null);
		} else if (!paid) {
			listener.onPurchaseFinished(new Result(false, "Not paid."), null);
		} else {
			try {
				JSONObject json = new JSONObject();
				json.put("orderId", "GPA." + UUID.randomUUID());
				json.put("productId", mSku);
				json.put("purchaseTime", System.currentTimeMillis());
				json.put("developerPayload", mPayload);
				mPurchases.edit().putString(mSku, json.toString()).commit();
				listener.onPurchaseFinished(new Result(true, "Success"), new Purchase(json));
			} catch (JSONException e) {
				listener.onPurchaseFinished(new Result(false, e.getMessage()), null);
			}
		}
		return true;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		final boolean owned = mPurchases.contains(purchase.getSku());
		mPurchases.edit().remove(purchase.getSku()).commit();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onConsumeFinished(purchase, new Result(owned, owned ? "Successful consume" : "Item not owned"));
			}
		});
	}

	private static JSONArray catalogue() throws IOException, JSONException {
		InputStream in = IabHelper.class.getResourceAsStream("/billing_catalogue.json");
		if (in == null) {
			throw new IOException("billing_catalogue.json not found");
		}
		try {
			return new JSONArray(new String(in.readAllBytes(), "UTF-8"));
		} finally {
			in.close();
		}
	}
}

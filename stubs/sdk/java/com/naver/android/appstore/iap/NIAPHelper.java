/*
 * Stand-in for the Naver store billing SDK's NIAPHelper (a billing service, not rebuilt). It needs
 * the Naver store app (APPSTORE_PACKAGE) on the device, and answers unpaid: the payment screen is
 * started for a result, and its result ends the payment through onFail. A paid purchase is kept in
 * the app's preferences file "niap_purchases" as owned until it is consumed. Answers arrive on the
 * main thread.
 */
package com.naver.android.appstore.iap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class NIAPHelper {
	public static final String APPSTORE_PACKAGE = "com.nhn.android.appstore";
	public static final String APPSTORE_INSTALL_URL = "http://m.nstore.naver.com/appstore/web/install.nhn";
	public static final String ACTION_PAYMENT = "com.nhn.android.appstore.iap.PAYMENT";

	// Only code among the tests sets this; the stand-in itself never charges.
	private static boolean paid = false;

	public interface OnInitializeFinishedListener {
		void onSuccess();

		void onFail(NIAPHelperErrorType result);
	}

	public interface GetPurchasesListener {
		void onSuccess(List<Purchase> purchases);

		void onFail(NIAPHelperErrorType result);
	}

	public interface ConsumeListener {
		void onSuccess(Purchase purchase);

		void onFail(NIAPHelperErrorType result);
	}

	public interface RequestPaymentListener {
		void onSuccess(Purchase purchase);

		void onFail(NIAPHelperErrorType result);

		void onCancel();
	}

	private final Context mContext;
	private final SharedPreferences mOwned;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private int mRequestCode = -1;
	private String mProductCode;
	private String mPayload;
	private RequestPaymentListener mPaymentListener;

	public NIAPHelper(Context context, String base64PublicKey) {
		mContext = context;
		mOwned = context.getSharedPreferences("niap_purchases", 0);
	}

	public void initialize(final OnInitializeFinishedListener listener) {
		boolean installed;
		try {
			mContext.getPackageManager().getPackageInfo(APPSTORE_PACKAGE, 0);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		final boolean ready = installed;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (ready) {
					listener.onSuccess();
				} else {
					listener.onFail(NIAPHelperErrorType.NEED_INSTALL_OR_UPDATE_APPSTORE);
				}
			}
		});
	}

	public void getPurchasesAsync(final GetPurchasesListener listener) {
		final List<Purchase> purchases = new ArrayList<Purchase>();
		for (Map.Entry<String, ?> owned : mOwned.getAll().entrySet()) {
			String[] fields = ((String) owned.getValue()).split("\n", 2);
			purchases.add(new Purchase(owned.getKey(), fields[0], fields[1]));
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onSuccess(purchases);
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final ConsumeListener listener) {
		final boolean owned = mOwned.contains(purchase.getProductCode());
		mOwned.edit().remove(purchase.getProductCode()).commit();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (owned) {
					listener.onSuccess(purchase);
				} else {
					listener.onFail(NIAPHelperErrorType.ITEM_NOT_OWNED);
				}
			}
		});
	}

	public void requestPayment(Activity activity, String productCode, String developerPayload, int requestCode,
			RequestPaymentListener listener) {
		mRequestCode = requestCode;
		mProductCode = productCode;
		mPayload = developerPayload;
		mPaymentListener = listener;
		activity.startActivityForResult(new Intent(ACTION_PAYMENT).putExtra("productCode", productCode), requestCode);
	}

	/** Ends the payment started under requestCode; false for any other result. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (mPaymentListener == null || requestCode != mRequestCode) {
			return false;
		}
		RequestPaymentListener listener = mPaymentListener;
		mPaymentListener = null;

		if (resultCode != Activity.RESULT_OK) {
			listener.onCancel();
		} else if (!paid) {
			listener.onFail(NIAPHelperErrorType.PAYMENT_NOT_COMPLETED);
		} else {
			String paymentSeq = UUID.randomUUID().toString();
			mOwned.edit().putString(mProductCode, paymentSeq + "\n" + mPayload).commit();
			listener.onSuccess(new Purchase(mProductCode, paymentSeq, mPayload));
		}
		return true;
	}

	/** Opens the Naver store's install page. */
	public void updateOrInstallAppstore(Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(APPSTORE_INSTALL_URL)));
	}

	public void terminate() {
		mHandler.removeCallbacksAndMessages(null);
		mPaymentListener = null;
	}
}

/*
 * Runs in-app payments through the NIAPHelper store library and reports each outcome to
 * TOF.createTofAsyncTaskForPayment. The constructor keeps the context in a static field, builds
 * the helper from the embedded public key, and at once consumes any purchases left unconsumed. A
 * payment passes from requestPurchase to requestPayment, then to the payment listener, then to
 * requestConsume on success, and ends in sendPayment. Failures and cancels go straight to
 * sendPayment with empty ids. mRNo is set before the asynchronous callbacks read it, so starting a
 * second purchase early changes the number the first one reports.
 */
package com.veldevik.games.TOF.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.veldevik.games.TOF.TOF;
import com.naver.android.appstore.iap.NIAPHelper;
import com.naver.android.appstore.iap.NIAPHelperErrorType;
import com.naver.android.appstore.iap.Purchase;

import java.util.List;

public class InApp_Nstore extends Activity {
	private String mRNo = "";
	private String mUserToken = "";

	static Context mContext;
	public static final String BASE64_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCklfxHp7cbOvQxlCtZ1uR00a0ZAMTI1JhfZvNJt/NIPKg8h+K0g8D0P7G9X88FltGbChADzvtoPCawi5lYM3X/qqiv3ReaO/741MdeoXx+0dOWM6+43dF4hUhEbkWM+tHhAb6wJqMrvn8wz9YZJU7KemxJeEN6n1uGlVqleMZR+QIDAQAB";
	private NIAPHelper mHelper = null;

	/**
	 * Later calls cast mContext to Activity to open the payment screen and the store update
	 * prompt, so the context passed here must be an Activity.
	 */
	public InApp_Nstore(Context c) {
		mContext = c;
		mHelper = new NIAPHelper(mContext, BASE64_PUBLIC_KEY);
		requestAllConsume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results the helper claims as its own are passed on to the superclass; any other
		// result is only logged.
		if (mHelper.handleActivityResult(requestCode, resultCode, data)) {
			Debug.Log("NIAP Helper handles onActivityResult");
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Debug.Log("NIAPHelper does not handle onActivityResult");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		Debug.Log("");

		if (mHelper != null) {
			Debug.Log("NIAPHelper Release");
			mHelper.terminate();
			mHelper = null;
		}
	}

	/**
	 * Initializes the helper again, then lists unconsumed purchases and starts one consume per
	 * purchase. The consumes run independently and are only logged; an empty list does nothing.
	 */
	public void requestAllConsume() {

		mHelper.initialize(new NIAPHelper.OnInitializeFinishedListener() { // mHelper
																			// 초기화
					@Override
					public void onSuccess() {
						Debug.Log("initialize 완료");
						mHelper.getPurchasesAsync(new NIAPHelper.GetPurchasesListener() {
							@Override
							public void onSuccess(List<Purchase> purchases) {// 미소비상품조회
																				// 성공
																				// 리스너
								for (Purchase purchase : purchases) {
									mHelper.consumeAsync(purchase, new NIAPHelper.ConsumeListener() {
										@Override
										public void onSuccess(Purchase purchase) {// 소비
																					// 성공
																					// 리스너
											Debug.Log("consume 성공: " + purchase.getProductCode());
										}

										@Override
										public void onFail(NIAPHelperErrorType result) {
											Debug.Log("consume 실패");
										}
									});
								}
							}

							@Override
							public void onFail(NIAPHelperErrorType result) {
								Debug.Log("Error :" + result.getErrorDetails());
							}
						});
					}

					@Override
					public void onFail(NIAPHelperErrorType result) {
						Debug.Log("initialize 실패");
						// Only this error type starts the store install or update flow; any other
						// init failure is only logged.
						if (result == NIAPHelperErrorType.NEED_INSTALL_OR_UPDATE_APPSTORE) {
							mHelper.updateOrInstallAppstore((Activity) mContext);
						}
					}
				});
	}

	public void requestPurchase(Context context, String marketType, int rNo, String userKey, int userNo,
			String userToken, String productId, int productPrice) {
		// Stored as text for the later callbacks; for example, rNo 42 becomes "42".
		mRNo = String.valueOf(rNo);
		requestPayment(productId, userToken);
	}

	public void requestPayment(final String productId, final String userToken) {

		mHelper.initialize(new NIAPHelper.OnInitializeFinishedListener() { // mHelper
																			// 초기화
					@Override
					public void onSuccess() {
						Debug.Log("initialize 완료");
						// userToken is passed as the developer payload, which requestConsume reads
						// back from the purchase as the token it reports.
						mHelper.requestPayment((Activity) mContext, productId,
								/* etc.. Developer-specified Data(optional) */
								userToken, 10002, new NIAPHelper.RequestPaymentListener() {
									@Override
									public void onSuccess(Purchase purchase) {
										Debug.Log("구매 결과 정보: " + purchase);
										requestConsume(purchase);
									}

									@Override
									public void onFail(NIAPHelperErrorType result) {
										Debug.Log("구매 시 Error 발생: " + result.getErrorDetails());
										// Failures and cancels report an empty order id, token and
										// receipt, with the reason in the message slot.
										sendPayment("", "", result.getErrorDetails(), "");
									}

									@Override
									public void onCancel() {
										Debug.Log("결제 취소");
										sendPayment("", "", "User Cancel", "");
									}
								});
					}

					@Override
					public void onFail(NIAPHelperErrorType result) {
						Debug.Log("initialize 실패");
						if (result == NIAPHelperErrorType.NEED_INSTALL_OR_UPDATE_APPSTORE) {
							mHelper.updateOrInstallAppstore((Activity) mContext);
						}
					}
				});
	}

	private void requestConsume(final Purchase ownedPurchase) {

		mHelper.consumeAsync(ownedPurchase, new NIAPHelper.ConsumeListener() {
			@Override
			public void onSuccess(Purchase purchase) {
				Debug.Log("consume 성공");
				// Success is reported only after the consume succeeds, with the payment sequence
				// as order id, the developer payload as token and the product code as receipt.
				final String orderId = purchase.getPaymentSeq();
				final String token = purchase.getDeveloperPayload();
				final String msg = "Success";
				final String receipt = purchase.getProductCode();

				sendPayment(orderId, token, msg, receipt);
			}

			@Override
			public void onFail(NIAPHelperErrorType result) {
				Debug.Log("consume 실패");
				sendPayment("", "", "Consume Fail", "");
			}
		});
	}

	private void sendPayment(final String orderId, final String token, final String msg, final String receipt) {
		Debug.Log("rNo:" + mRNo + " token:" + mUserToken + " orderId:" + orderId + " msg:" + msg + " receipt:" + receipt);
		// TOF receives the fields in the order rNo, token, orderId, msg, receipt, which differs
		// from this method's parameter order.
		TOF.createTofAsyncTaskForPayment(mRNo, token, orderId, msg, receipt);
	}

}

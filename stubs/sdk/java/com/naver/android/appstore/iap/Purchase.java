/* Stand-in for the Naver store billing SDK's Purchase (a billing service, not rebuilt). */
package com.naver.android.appstore.iap;

public class Purchase {
	private final String mProductCode;
	private final String mPaymentSeq;
	private final String mDeveloperPayload;

	Purchase(String productCode, String paymentSeq, String developerPayload) {
		mProductCode = productCode;
		mPaymentSeq = paymentSeq;
		mDeveloperPayload = developerPayload;
	}

	public String getProductCode() {
		return mProductCode;
	}

	public String getPaymentSeq() {
		return mPaymentSeq;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	@Override
	public String toString() {
		return "Purchase{productCode=" + mProductCode + ", paymentSeq=" + mPaymentSeq + "}";
	}
}

/* Stand-in for the Naver store billing SDK's NIAPHelperErrorType (a billing service, not rebuilt). */
package com.naver.android.appstore.iap;

public enum NIAPHelperErrorType {
	NEED_INSTALL_OR_UPDATE_APPSTORE("네이버 앱스토어를 설치하거나 업데이트해야 합니다."),
	PAYMENT_NOT_COMPLETED("결제가 완료되지 않았습니다."),
	ITEM_NOT_OWNED("보유하지 않은 상품입니다.");

	private final String mErrorDetails;

	NIAPHelperErrorType(String errorDetails) {
		mErrorDetails = errorDetails;
	}

	public String getErrorDetails() {
		return mErrorDetails;
	}
}

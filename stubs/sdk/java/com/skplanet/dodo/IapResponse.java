/* Stand-in for the T store billing SDK's IapResponse (a billing service, not rebuilt). */
package com.skplanet.dodo;

public class IapResponse {
	private final String mContent;

	IapResponse(String content) {
		mContent = content;
	}

	public int getContentLength() {
		return mContent.length();
	}

	public String getContentToString() {
		return mContent;
	}
}

package com.veldevik.games.TOF.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

/**
 * Started by TOF for a result, with the extra "requestCode": 10003 signs in and hands back "id";
 * 10004 (badgeNo, badgeTitle) and 10005 (imgUrl, code) post to the feed and hand back "msg". It has
 * no layout and finishes as soon as the answer is known.
 */
public class FacebookActivity extends Activity {
	private int mRequestCode = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRequestCode = getIntent().getIntExtra("requestCode", 0);
		Debug.Log("requestCode: " + mRequestCode);

		Session.openActiveSession(this, true, new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				Debug.Log("state: " + state);
				if (session.isOpened()) {
					onLogin(session);
				} else if (session.isClosed()) {
					// A failed login hands back no id, and a share says why it was not posted.
					if (mRequestCode == 10003) {
						finishWith("id", null);
					} else {
						finishWith("msg", "페이스북 로그인에 실패하여 공유하지 못했습니다.");
					}
				}
			}
		});
	}

	private void onLogin(Session session) {
		switch (mRequestCode) {
			case 10003:
				Request.newMeRequest(session, new Request.GraphUserCallback() {
					@Override
					public void onCompleted(GraphUser user, Response response) {
						finishWith("id", user != null ? user.getId() : null);
					}
				}).executeAsync();
				break;

			case 10004:
				int badgeNo = getIntent().getIntExtra("badgeNo", 0);
				String badgeTitle = getIntent().getStringExtra("badgeTitle");
				post(session, "배지 No." + badgeNo + " [" + badgeTitle + "]을(를) 획득했습니다!");
				break;

			case 10005:
				String code = getIntent().getStringExtra("code");
				String imgUrl = getIntent().getStringExtra("imgUrl");
				post(session, "내 초대 코드: " + code + "\n" + imgUrl);
				break;

			default:
				finishWith("msg", null);
				break;
		}
	}

	private void post(Session session, String message) {
		Request.newStatusUpdateRequest(session, message, new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				FacebookRequestError error = response.getError();
				if (error == null) {
					finishWith("msg", "페이스북에 공유했습니다.");
				} else {
					finishWith("msg", "페이스북 공유에 실패했습니다: " + error.getErrorMessage());
				}
			}
		}).executeAsync();
	}

	/**
	 * Hands the answer back to TOF and finishes; a null value (a failed login) hands back nothing.
	 */
	private void finishWith(String key, String value) {
		Intent data = new Intent();
		if (value != null) {
			data.putExtra(key, value);
		}
		setResult(value != null ? RESULT_OK : RESULT_CANCELED, data);
		finish();
	}
}

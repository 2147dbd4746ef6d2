/*
 * Checks how FacebookActivity's answers reach the game through TOF's static calls: the request
 * code each call starts it with, the id handed to didFinishFacebookLogin, the toast made from a
 * share's "msg", and that closeAllSession closes the Facebook session. Each test launches TOF,
 * makes the call, steps, then asserts on the activities started for a result and on the calls
 * ShadowTOF recorded.
 */
package com.veldevik.games.TOF;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Facebook login, share badge / share code, the Facebook half of sign out. */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

	@Test
	public void loginHandsTheAccountNameToTheGame() throws Exception {
		// The account name "1000042" is what the test expects back as the id from the me request.
		StartTOF.addAccount(Session.ACCOUNT_TYPE, "1000042");
		StartTOF.launch();
		TOF.showFacebookLogin();
		StartTOF.step();
		// 10003 is the sign-in code, the one for which FacebookActivity hands back "id".
		assertEquals(10003, StartTOF.started.get(0).requestCode);
		assertEquals(Arrays.asList("1000042"), ShadowTOF.last("didFinishFacebookLogin"));
	}

	@Test
	public void loginWithoutAccountHandsAnEmptyId() throws Exception {
		StartTOF.launch();
		TOF.showFacebookLogin();
		StartTOF.step();
		// With no account the session closes and FacebookActivity hands back no id, yet the game
		// is expected to get "" rather than null.
		assertEquals(Arrays.asList(""), ShadowTOF.last("didFinishFacebookLogin"));
	}

	@Test
	public void sharesShowTheReturnedMessage() throws Exception {
		StartTOF.launch();
		TOF.shareMyCode("https://example.com/code.png", "ABC123");
		StartTOF.step();
		assertEquals(10005, StartTOF.started.get(0).requestCode);
		assertEquals("ABC123", StartTOF.started.get(0).intent.getStringExtra("code"));
		// No account exists yet, so the share's login fails and the toast shows the "msg" set for
		// a closed session.
		assertEquals("페이스북 로그인에 실패하여 공유하지 못했습니다.", ShadowToast.getTextOfLatestToast());

		// Adding the account between the two shares lets the second login open, so the badge post
		// succeeds.
		StartTOF.addAccount(Session.ACCOUNT_TYPE, "1000042");
		TOF.shareBadge(3, "첫 승리");
		StartTOF.step();
		assertEquals(10004, StartTOF.started.get(1).requestCode);
		assertEquals(3, StartTOF.started.get(1).intent.getIntExtra("badgeNo", 0));
		assertEquals("페이스북에 공유했습니다.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareLeftWithoutMessageShowsNoToast() throws Exception {
		TOF tof = StartTOF.launch();
		TOF.shareBadge(3, "첫 승리");
		StartTOF.settle();
		// The request is answered with RESULT_CANCELED and no data, as finishWith does for a null
		// value; with no "msg" there is no toast.
		Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		shadowOf(tof).receiveResult(request, Activity.RESULT_CANCELED, null);
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void signOutClosesAnOpenSession() throws Exception {
		StartTOF.launch();
		TOF.closeAllSession();
		StartTOF.step();
		// Closing with no login yet leaves no active session at all; after a login the session
		// stays active but closed.
		assertNull(Session.getActiveSession());

		StartTOF.addAccount(Session.ACCOUNT_TYPE, "1000042");
		TOF.showFacebookLogin();
		StartTOF.step();
		assertTrue(Session.getActiveSession().isOpened());
		TOF.closeAllSession();
		StartTOF.step();
		assertTrue(Session.getActiveSession().isClosed());
	}
}

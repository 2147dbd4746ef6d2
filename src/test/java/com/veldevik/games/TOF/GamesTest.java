/*
 * Checks the games sign-in reached through TOF: a silent connect at launch when an account exists,
 * and otherwise the one resolution GameHelper starts, under request codes 10006 to 10009 depending
 * on the call. It also checks that the achievements screen lists released achievements, that
 * closeAllSession signs out, and that the push key is stored under "PUSH_KEY" in "PrefSpace" only
 * when an account exists. Tests add the account before or after launch to choose whether onStart's
 * connect succeeds.
 */
package com.veldevik.games.TOF;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.google.android.gms.games.Games;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Games login, achievements, sign out, push key. */
@RunWith(RobolectricTestRunner.class)
public class GamesTest {
	private static final String PLAYER = "player@example.com";

	@Test
	public void loginReportsThePlayerId() throws Exception {
		// The account is added after launch, so the launch's silent connect fails and the login's
		// own connect is the one that succeeds, starting no screen.
		StartTOF.launch();
		StartTOF.addAccount("com.google", PLAYER);
		TOF.showGPGSLogin(1);
		StartTOF.step();
		assertTrue(StartTOF.started.isEmpty());
		assertEquals(Arrays.asList(PLAYER), ShadowTOF.last("didFinishGPGSLogin"));
	}

	@Test
	public void loginWithoutAccountOpensAddAccountThenReportsEmpty() throws Exception {
		StartTOF.launch();
		TOF.showGPGSLogin(1);
		StartTOF.step();
		assertEquals(1, StartTOF.started.size());
		// GameHelper.onConnectionFailed starts the resolution, here the add-account screen, under
		// the code given to beginUserInitiatedSignIn; argument 1 gives 10006.
		assertEquals(10006, StartTOF.started.get(0).requestCode);
		assertEquals(Settings.ACTION_ADD_ACCOUNT, StartTOF.started.get(0).intent.getAction());
		assertEquals(Arrays.asList(""), ShadowTOF.last("didFinishGPGSLogin"));
	}

	@Test
	public void loginWhenSignedInStartsNothingAndSignOutEndsIt() throws Exception {
		StartTOF.addAccount("com.google", PLAYER);
		TOF tof = StartTOF.launch();
		// The account exists before launch, so onStart's connect has already signed in.
		assertTrue(tof.isSignedIn());
		TOF.showGPGSLogin(1);
		StartTOF.step();
		// beginUserInitiatedSignIn on a connected client reports success at once and starts
		// nothing.
		assertTrue(StartTOF.started.isEmpty());

		TOF.closeAllSession();
		StartTOF.step();
		// signOut disconnects and clears mConnectOnStart; neither the login nor the sign out is
		// expected to have called didFinishGPGSLogin.
		assertFalse(tof.isSignedIn());
		assertNull(ShadowTOF.last("didFinishGPGSLogin"));
	}

	@Test
	public void loginWithoutResultUsesItsOwnCode() throws Exception {
		StartTOF.launch();
		// Argument 0 gives code 10007 and no didFinishGPGSLogin call.
		TOF.showGPGSLogin(0);
		StartTOF.step();
		assertEquals(10007, StartTOF.started.get(0).requestCode);
		assertNull(ShadowTOF.last("didFinishGPGSLogin"));
	}

	@Test
	public void achievementsOpenWhenSignedIn() throws Exception {
		StartTOF.addAccount("com.google", PLAYER);
		StartTOF.launch();
		TOF.releaseGPGSAchievement("ACH_FIRST_WIN");
		TOF.showGPGSAchievement();
		StartTOF.step();
		IntentForResult screen = StartTOF.started.get(0);
		assertEquals(10008, screen.requestCode);
		// An achievement released while signed in is expected in the screen's EXTRA_UNLOCKED list.
		assertEquals(Arrays.asList("ACH_FIRST_WIN"), screen.intent.getStringArrayListExtra(Games.EXTRA_UNLOCKED));
	}

	@Test
	public void achievementsSignInFirst() throws Exception {
		StartTOF.launch();
		// The account is added after launch, so the release runs while not signed in, and starts
		// no screen.
		StartTOF.addAccount("com.google", PLAYER);
		TOF.releaseGPGSAchievement("ACH_FIRST_WIN");
		StartTOF.step();
		assertTrue(StartTOF.started.isEmpty());

		TOF.closeAllSession();
		// After signing out, showing the achievements still starts the screen under 10008 and
		// lists the earlier release.
		TOF.showGPGSAchievement();
		StartTOF.step();
		assertEquals(10008, StartTOF.started.get(0).requestCode);
		assertEquals(Arrays.asList("ACH_FIRST_WIN"),
				StartTOF.started.get(0).intent.getStringArrayListExtra(Games.EXTRA_UNLOCKED));
	}

	@Test
	public void achievementsWithoutAccountShowTheFailureToast() throws Exception {
		StartTOF.launch();
		TOF.showGPGSAchievement();
		StartTOF.step();
		// With no account the resolution goes out under 10008, the achievements code, and a
		// failure toast follows.
		assertEquals(10008, StartTOF.started.get(0).requestCode);
		assertEquals(Settings.ACTION_ADD_ACCOUNT, StartTOF.started.get(0).intent.getAction());
		assertEquals("ACHIEVEMENT FAIL!!", ShadowToast.getTextOfLatestToast());

		TOF.releaseGPGSAchievement("ACH_FIRST_WIN");
		StartTOF.step();
		// A release with no account starts its own resolution under 10009 and shows a second
		// toast, two in all.
		assertEquals(10009, StartTOF.started.get(1).requestCode);
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void pushKeyIsStoredOnceWithAnAccount() throws Exception {
		StartTOF.addAccount("com.google", PLAYER);
		TOF tof = StartTOF.launch();
		String key = TOF.getPushKey();
		assertNotEquals("", key);
		assertEquals(key, tof.getSharedPreferences("PrefSpace", 0).getString("PUSH_KEY", null));

		// A second launch keeps the stored key rather than making a new one.
		StartTOF.launch();
		assertEquals(key, TOF.getPushKey());
	}

	@Test
	public void pushKeyStaysEmptyWithoutAccount() throws Exception {
		StartTOF.launch();
		// With no account no key is made, and the game gets "".
		assertEquals("", TOF.getPushKey());
	}
}

/*
 * Checks what TOF does at start and the device facts it reports: the screen is kept on, a running
 * process named in StaticSet.checkList raises an alert that cannot be cancelled and ends the game,
 * and store and URL calls start VIEW intents. Each test launches TOF after setting up running
 * processes or installed packages.
 */
package com.veldevik.games.TOF;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Build;
import android.provider.Settings;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

/** Start, disallowed program, store pages, device facts. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startKeepsTheScreenOn() throws Exception {
		TOF tof = StartTOF.launch();
		assertTrue((tof.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
		assertTrue(StartTOF.started.isEmpty());
	}

	@Test
	public void disallowedProgramEndsTheGameAndBlocksWebView() throws Exception {
		// A running process not in the list sits beside a listed one, so only the exact match
		// triggers the alert.
		StartTOF.running("com.android.systemui");
		StartTOF.running("cn.maocai.gamekiller");
		TOF tof = StartTOF.launch();

		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(tof.getString(R.string.text1), shadowOf(alert).getMessage().toString());
		assertEquals(tof.getString(R.string.text7), alert.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertFalse(shadowOf(alert).isCancelable());

		// While the alert is up, the web view and the Facebook login start nothing: the dialog
		// count stays one and no activity starts.
		TOF.showWebView("https://example.com/event");
		TOF.showFacebookLogin();
		StartTOF.step();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertTrue(StartTOF.started.isEmpty());

		// The positive button finishes TOF and kills the process.
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		StartTOF.step();
		assertTrue(tof.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void programNotInTheListGivesNoDialog() throws Exception {
		// A name that merely starts with a listed entry does not match, since matching is exact.
		StartTOF.running("com.cih.gamecih2.helper");
		StartTOF.launch();
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
	}

	@Test
	public void storePagesOpenTheMarketOrTheUrl() throws Exception {
		StartTOF.launch();
		TOF.requestNewVersion();
		TOF.requestReview();
		// An empty URL starts nothing, so three starts come from four calls; both store calls open
		// the same market page.
		TOF.openURL("");
		TOF.openURL("https://example.com/notice");
		StartTOF.step();

		assertEquals(3, StartTOF.started.size());
		assertEquals("market://details?id=com.veldevik.games.TOF", StartTOF.started.get(0).intent.getDataString());
		assertEquals("market://details?id=com.veldevik.games.TOF", StartTOF.started.get(1).intent.getDataString());
		assertEquals("https://example.com/notice", StartTOF.started.get(2).intent.getDataString());
		assertEquals("android.intent.action.VIEW", StartTOF.started.get(2).intent.getAction());
	}

	@Test
	public void deviceFactsComeFromTheDeviceAndManifest() throws Exception {
		StartTOF.install("com.example.other");
		TOF tof = StartTOF.launch();
		// The device key is Build.SERIAL followed by ANDROID_ID; here "b2" is appended.
		Settings.Secure.putString(tof.getContentResolver(), Settings.Secure.ANDROID_ID, "b2");

		assertEquals("1.0.0", TOF.getCurVersion());
		assertEquals("MARKET", TOF.getMarketType());
		assertTrue(TOF.isInstalledApp("com.example.other"));
		// isInstalledApp needs the whole package name; a prefix of an installed one is false.
		assertFalse(TOF.isInstalledApp("com.example"));
		assertEquals(Build.SERIAL + "b2", TOF.getDeviceKey());
		assertTrue(TOF.checkMemory(512));
	}
}

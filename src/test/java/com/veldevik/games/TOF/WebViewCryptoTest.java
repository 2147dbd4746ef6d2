/*
 * Robolectric tests drive TOF through StartTOF's static helpers. The first test checks that each
 * web view request queued before a step opens its own CustomDialog, which loads that url. The
 * other two check TOF.encryption and TOF.decryption: the output is Base64 of whole 16-byte blocks
 * and decrypts back to the text, a key of the wrong length gives "error", and a different key of
 * the right length never gives back the text.
 */
package com.veldevik.games.TOF;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.util.Base64;

import com.veldevik.games.TOF.manager.CustomDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Web view and encryption. */
@RunWith(RobolectricTestRunner.class)
public class WebViewCryptoTest {
	/**
	 * This key is 32 characters; "short key" below is 9, so it is rejected.
	 */
	private static final String KEY = "0123456789abcdef0123456789abcdef";

	@Test
	public void eachUrlShowsInItsOwnWebViewDialog() throws Exception {
		StartTOF.launch();
		TOF.showWebView("https://example.com/notice");
		TOF.showWebView("https://example.com/event");
		// The shown dialogs are read only after step has let the main looper run.
		StartTOF.step();

		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		assertEquals(2, dialogs.size());
		assertTrue(dialogs.get(0) instanceof CustomDialog && dialogs.get(0).isShowing());
		assertEquals("https://example.com/notice", StartTOF.loadedUrl(dialogs.get(0)));
		assertEquals("https://example.com/event", StartTOF.loadedUrl(dialogs.get(1)));
	}

	@Test
	public void encryptionRoundTripsThroughBase64() {
		// The second text is Korean, so multi-byte UTF-8 input is round-tripped too.
		for (String text : new String[] { "user=42&score=1000", "안녕하세요, 용사님!" }) {
			String cipherText = TOF.encryption(text, KEY);
			assertNotEquals(text, cipherText);
			// The 18 bytes of the first text must come back as 32 or more, a whole number of
			// 16-byte blocks.
			assertEquals(0, Base64.decode(cipherText, Base64.DEFAULT).length % 16);
			assertEquals(text, TOF.decryption(cipherText, KEY));
		}
	}

	@Test
	public void wrongKeysNeverGiveTheText() {
		assertEquals("error", TOF.encryption("text", "short key"));
		assertEquals("error", TOF.decryption(TOF.encryption("text", KEY), "short key"));
		// For a wrong key of the right length, the test asks only that the result differs from the
		// text, whether it is garbage or "error".
		String other = TOF.decryption(TOF.encryption("secret text", KEY), "fedcba9876543210fedcba9876543210");
		assertNotEquals("secret text", other);
	}
}

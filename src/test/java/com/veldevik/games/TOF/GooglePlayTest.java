/*
 * Checks the Google Play path from TOF through InApp_Google: product details handed to
 * sendProductInfo as a JSON array, and purchase outcomes handed to sendReceipt as rNo, token,
 * orderId, msg and receipt in that order. The paid flag on IabHelper picks the purchase outcome
 * and is reset after every test.
 */
package com.veldevik.games.TOF;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.vending.billing.IabHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Google Play product info and purchase. */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayTest {

	@After
	public void unpaid() throws Exception {
		// Resetting the flag keeps a paid purchase from leaking into the next test.
		Paid.set(IabHelper.class, false);
	}

	@Test
	public void productInfoListsTheCatalogueProducts() throws Exception {
		StartTOF.launch();
		TOF.requestProductInfo("[\"gem_100\",\"unknown\",\"gem_500\"]");
		StartTOF.step();
		// "unknown" is missing from the result, since only ids the inventory knows are written;
		// the order follows the request.
		assertEquals("[{\"productId\":\"gem_100\",\"title\":\"보석 100개\",\"price\":\"₩1,100\"},"
				+ "{\"productId\":\"gem_500\",\"title\":\"보석 500개\",\"price\":\"₩5,500\"}]",
				ShadowTOF.last("sendProductInfo").get(0));
	}

	@Test
	public void malformedProductIdsSendNothing() throws Exception {
		StartTOF.launch();
		// A string that is not a JSON array sends nothing rather than a partial list.
		TOF.requestProductInfo("gem_100");
		StartTOF.step();
		assertNull(ShadowTOF.last("sendProductInfo"));
	}

	@Test
	public void productInfoWaitsForResume() throws Exception {
		StartTOF.launch();
		// While TOF is paused the answer is held back, and it arrives only after resume.
		StartTOF.tof.pause();
		TOF.requestProductInfo("[\"gem_100\"]");
		StartTOF.step();
		assertNull(ShadowTOF.last("sendProductInfo"));
		StartTOF.tof.resume();
		StartTOF.step();
		assertTrue(ShadowTOF.last("sendProductInfo").get(0).contains("gem_100"));
	}

	@Test
	public void unpaidPurchaseSendsTheReason() throws Exception {
		TOF tof = StartTOF.launch();
		TOF.requestMarket(7, "key-1", 42, "token-abc", "gem_100", 1100);
		StartTOF.step();
		// 10001 is the code launchPurchaseFlow is started with.
		assertEquals(10001, StartTOF.started.get(0).requestCode);
		assertEquals(tof.getString(R.string.purchase_toast_msg), ShadowToast.getTextOfLatestToast());
		// A failed flow sends the rNo and the flow's message with empty token, orderId and
		// receipt.
		assertEquals(Arrays.asList("7", "", "", "Not paid.", ""), ShadowTOF.last("sendReceipt"));
	}

	@Test
	public void paidPurchaseIsConsumedThenSent() throws Exception {
		TOF tof = StartTOF.launch();
		Paid.set(IabHelper.class, true);
		StartTOF.tof.pause();
		TOF.requestMarket(8, "key-1", 42, "token-abc", "gem_500", 5500);
		StartTOF.step();
		assertNull(ShadowTOF.last("sendReceipt"));
		StartTOF.tof.resume();
		StartTOF.step();

		List<String> receipt = ShadowTOF.last("sendReceipt");
		JSONObject json = new JSONObject(receipt.get(4));
		// The token comes back as the purchase's developer payload, and orderId matches the one
		// inside the receipt JSON.
		assertEquals(Arrays.asList("8", "token-abc", json.getString("orderId"), "Success"), receipt.subList(0, 4));
		assertEquals("gem_500", json.getString("productId"));
		// An empty "billing_purchases" store shows the purchase was consumed before the receipt
		// was sent.
		assertTrue(tof.getSharedPreferences("billing_purchases", 0).getAll().isEmpty());
	}
}

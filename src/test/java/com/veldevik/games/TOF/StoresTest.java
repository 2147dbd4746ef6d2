/*
 * Checks the T store and Naver store purchase helpers, made on TOF as its init makes them, handing
 * their outcomes to sendReceipt as rNo, token, orderId, msg and receipt. The paid flags on
 * IapPlugin and NIAPHelper choose success or failure and are reset after every test. Naver tests
 * also register the helper in TOF's static mInAppNstore, so that the payment screen's result under
 * 10002 reaches it, and read what the store still owns to check that purchases were consumed.
 */
package com.veldevik.games.TOF;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.naver.android.appstore.iap.NIAPHelper;
import com.naver.android.appstore.iap.NIAPHelperErrorType;
import com.naver.android.appstore.iap.Purchase;
import com.skplanet.dodo.IapPlugin;
import com.veldevik.games.TOF.manager.InApp_Nstore;
import com.veldevik.games.TOF.manager.InApp_Tstore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** T store and Naver store purchases, through the helper made on TOF as init makes it. */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {

	@After
	public void unpaid() throws Exception {
		// Both flags reset, so one store's paid state never carries into another test.
		Paid.set(IapPlugin.class, false);
		Paid.set(NIAPHelper.class, false);
	}

	@Test
	public void tstoreUnpaidShowsTheStoreMessage() throws Exception {
		TOF tof = StartTOF.launch();
		new InApp_Tstore(tof).requestPurchase(7, "TSTORE", "key-1", 42, "token-abc", "gem_100");
		StartTOF.step();
		// An unpaid T store purchase shows the store's message and sends "onResponse Error!!" with
		// every other field empty except rNo.
		assertTrue(ShadowToast.showedToast("결제가 완료되지 않았습니다."));
		assertEquals(Arrays.asList("7", "", "", "onResponse Error!!", ""), ShadowTOF.last("sendReceipt"));
	}

	@Test
	public void tstorePaidSendsTheTransaction() throws Exception {
		TOF tof = StartTOF.launch();
		Paid.set(IapPlugin.class, true);
		new InApp_Tstore(tof).requestPurchase(8, "TSTORE", "key-1", 42, "token-abc", "gem_100");
		StartTOF.step();
		List<String> receipt = ShadowTOF.last("sendReceipt");
		assertEquals(Arrays.asList("8", "token-abc"), receipt.subList(0, 2));
		// The paid order id starts with "TX", and the receipt names the product bought.
		assertTrue(receipt.get(2).startsWith("TX"));
		assertEquals("Success", receipt.get(3));
		assertTrue(receipt.get(4).contains("gem_100"));
	}

	@Test
	public void tstoreRefusedProductIsCancelled() throws Exception {
		TOF tof = StartTOF.launch();
		// An empty product id is refused, and the refusal text becomes the msg.
		new InApp_Tstore(tof).requestPurchase(9, "TSTORE", "key-1", 42, "token-abc", "");
		StartTOF.step();
		assertEquals(Arrays.asList("9", "", "", "product_id is missing", ""), ShadowTOF.last("sendReceipt"));
	}

	/** As TOF's init does for NSTORE, so that the payment screen's result (10002) reaches it. */
	private static InApp_Nstore nstore(TOF tof) throws Exception {
		InApp_Nstore helper = new InApp_Nstore(tof);
		// Without this, TOF would not pass the 10002 result on to the new helper.
		StartTOF.setStatic(TOF.class, "mInAppNstore", helper);
		return helper;
	}

	@Test
	public void nstoreUnpaidSendsTheReason() throws Exception {
		// The Naver store app must be installed, or the helper opens its install page instead of
		// paying.
		StartTOF.install(NIAPHelper.APPSTORE_PACKAGE);
		TOF tof = StartTOF.launch();
		nstore(tof).requestPurchase(tof, "NSTORE", 7, "key-1", 42, "token-abc", "gem_100", 1100);
		StartTOF.step();
		assertEquals(10002, StartTOF.started.get(0).requestCode);
		// The unpaid reason sent is the store's Korean message, not a code.
		assertEquals(Arrays.asList("7", "", "", "결제가 완료되지 않았습니다.", ""), ShadowTOF.last("sendReceipt"));
	}

	@Test
	public void nstorePaidIsConsumedThenSent() throws Exception {
		StartTOF.install(NIAPHelper.APPSTORE_PACKAGE);
		TOF tof = StartTOF.launch();
		Paid.set(NIAPHelper.class, true);
		nstore(tof).requestPurchase(tof, "NSTORE", 8, "key-1", 42, "token-abc", "gem_100", 1100);
		StartTOF.step();
		List<String> receipt = ShadowTOF.last("sendReceipt");
		assertEquals(Arrays.asList("8", "token-abc"), receipt.subList(0, 2));
		assertEquals(Arrays.asList("Success", "gem_100"), receipt.subList(3, 5));
		// Nothing is left owned, so the paid purchase was consumed before the receipt went out.
		assertTrue(owned(tof).isEmpty());
	}

	@Test
	public void nstoreWithoutStoreAppOpensItsInstallPage() throws Exception {
		TOF tof = StartTOF.launch();
		nstore(tof).requestPurchase(tof, "NSTORE", 7, "key-1", 42, "token-abc", "gem_100", 1100);
		StartTOF.step();
		// The constructor's initialize and the payment's each open it.
		assertEquals(2, StartTOF.started.size());
		for (int i = 0; i < 2; i++) {
			assertEquals(NIAPHelper.APPSTORE_INSTALL_URL, StartTOF.started.get(i).intent.getDataString());
		}
	}

	@Test
	public void nstoreLeftoverIsConsumedByTheNextHelper() throws Exception {
		StartTOF.install(NIAPHelper.APPSTORE_PACKAGE);
		TOF tof = StartTOF.launch();
		Paid.set(NIAPHelper.class, true);
		// A payment whose app ended before it could consume it.
		NIAPHelper store = new NIAPHelper(tof, InApp_Nstore.BASE64_PUBLIC_KEY);
		store.requestPayment(tof, "gem_100", "token-abc", 10002, new NIAPHelper.RequestPaymentListener() {
			@Override
			public void onSuccess(Purchase purchase) {
			}

			@Override
			public void onFail(NIAPHelperErrorType result) {
			}

			@Override
			public void onCancel() {
			}
		});
		store.handleActivityResult(10002, android.app.Activity.RESULT_OK, null);
		// One purchase is owned before any InApp_Nstore exists.
		assertEquals(1, owned(tof).size());

		// Making a new helper is enough: its constructor consumes leftovers, and owned is empty
		// afterwards.
		nstore(tof);
		StartTOF.step();
		assertTrue(owned(tof).isEmpty());
	}

	/**
	 * Reads the owned purchases through a fresh NIAPHelper; on failure the list stays empty, and
	 * settle lets the async answer land before returning.
	 */
	private static List<Purchase> owned(TOF tof) {
		final List<Purchase> owned = new ArrayList<Purchase>();
		new NIAPHelper(tof, InApp_Nstore.BASE64_PUBLIC_KEY).getPurchasesAsync(new NIAPHelper.GetPurchasesListener() {
			@Override
			public void onSuccess(List<Purchase> purchases) {
				owned.addAll(purchases);
			}

			@Override
			public void onFail(NIAPHelperErrorType result) {
			}
		});
		StartTOF.settle();
		return owned;
	}
}

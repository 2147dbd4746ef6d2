/*
 * Stand-in for the game's native (C++) side, which this project does not hold: TOF's native
 * methods land here under Robolectric (named in robolectric.properties). Each call is recorded,
 * as its name followed by its arguments, and printed.
 */
package com.veldevik.games.TOF;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@Implements(TOF.class)
public class ShadowTOF extends ShadowActivity {
	public static final List<List<String>> calls = Collections.synchronizedList(new ArrayList<List<String>>());

	private static void record(String name, Object... args) {
		List<String> call = new ArrayList<String>();
		call.add(name);
		for (Object arg : args) {
			call.add(String.valueOf(arg));
		}
		calls.add(call);
		System.out.println("  native " + name + Arrays.toString(args));
	}

	/** The last call of that name, or null. */
	public static List<String> last(String name) {
		synchronized (calls) {
			for (int i = calls.size() - 1; i >= 0; i--) {
				if (calls.get(i).get(0).equals(name)) {
					return calls.get(i).subList(1, calls.get(i).size());
				}
			}
		}
		return null;
	}

	@Implementation
	protected static void didFinishGPGSLogin(String playerId) {
		record("didFinishGPGSLogin", playerId);
	}

	@Implementation
	protected static void didFinishFacebookLogin(String id) {
		record("didFinishFacebookLogin", id);
	}

	@Implementation
	protected static void sendProductInfo(String productIdJson) {
		record("sendProductInfo", productIdJson);
	}

	@Implementation
	protected static void sendReceipt(String rNo, String token, String orderId, String msg, String receipt) {
		record("sendReceipt", rNo, token, orderId, msg, receipt);
	}

	@Implementation
	protected static void setIsIgnoreDisconnect(boolean state) {
		record("setIsIgnoreDisconnect", state);
	}
}

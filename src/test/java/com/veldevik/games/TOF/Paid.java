package com.veldevik.games.TOF;

import java.lang.reflect.Field;

/** Sets a billing stand-in (IabHelper, IapPlugin, NIAPHelper) to paid or back to unpaid. */
final class Paid {
	static void set(Class<?> standIn, boolean paid) throws Exception {
		Field field = standIn.getDeclaredField("paid");
		field.setAccessible(true);
		field.setBoolean(null, paid);
	}
}

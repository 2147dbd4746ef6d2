/*
 * Static helpers: a short toast, plus string encryption and decryption that wrap AES256Cipher and
 * turn its checked exceptions into a fixed result.
 */
package com.veldevik.games.TOF.manager;

import android.content.Context;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class Manager_Util {

	public Manager_Util() {
	}

	public static void toastShort(Context context, String msg) {
		// The toast is created with empty text, cancelled, and only then given the message and
		// shown.
		Toast toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
		toast.cancel();
		toast.setText(msg);
		toast.show();
	}

	/**
	 * Returns the result of AES256Cipher.AES_Encode. On any listed checked exception it prints the
	 * stack trace and returns the literal "error", so callers must compare against that string to
	 * detect failure. Unchecked exceptions still propagate.
	 */
	public static String encryption(String param, String key) {

		String cryptPw = "error";

		try {
			cryptPw = AES256Cipher.AES_Encode(param, key);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		return cryptPw;

	}

	/**
	 * Mirrors encryption using AES_Decode, including the "error" result on checked exceptions.
	 */
	public static String decryption(String param, String key) {

		String cryptPw = "error";
		try {
			cryptPw = AES256Cipher.AES_Decode(param, key);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}

		return cryptPw;

	}

}

package com.ixvofen.appang.point.crypt;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Base64 of a string's UTF-8 bytes, as the point module sends its form fields.
 */
public class NABase64 {

	public static String encode(String s) throws UnsupportedEncodingException {
		// NO_WRAP keeps the result on one line with no trailing newline.
		return Base64.encodeToString(s.getBytes("UTF-8"), Base64.NO_WRAP);
	}
}

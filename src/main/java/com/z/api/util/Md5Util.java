/*
 * Hashes strings or bytes with MD5 and returns the 32-character lowercase hex digest. One
 * MessageDigest, created when the class loads, serves every call, and digest() resets it after
 * each hash. Strings are encoded with the platform default charset.
 */
package com.z.api.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

public class Md5Util {
	private static HashMap<String, String> cache = new HashMap<>();
	
	protected static char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
	protected static MessageDigest digest = null;
	static {
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			System.err.println(Md5Util.class.getName() + "init fail，MessageDigest not support MD5Util。");
			e.printStackTrace();
		}
	}

	public static String md5(String s) {
		return md5(s.getBytes());
	}
	
	public static String md5(byte[] bytes) {
		digest.update(bytes);
		return toHex(digest.digest());
	}

	private static String bytesToHex(byte[] bcd, int bg, int len){
		StringBuffer s = new StringBuffer(len * 2);
		for (int i = bg; i < bg + len; i++) {
			appendHexByte(bcd[i], s);
		}
		return s.toString();
	}

	private static void appendHexByte(byte bt, StringBuffer s) {
		// High nibble first, then low; e.g. byte 0x3C gives '3' then 'c'. The masks drop the sign
		// bits a negative byte gets when widened.
		char c0 = HEX_DIGITS[(bt & 0xf0) >> 4];
		char c1 = HEX_DIGITS[bt & 0xf];
		s.append(c0);
		s.append(c1);
	}

	private static String toHex(byte[] digest){
		return bytesToHex(digest, 0, digest.length);
	}
}

/*
 * Builds an id from the type number followed by the absolute hash of a random UUID, left-padded
 * with zeros to 15 digits.
 */
package com.z.api.util;

import java.util.UUID;

public class IdUtils {
	public static String generateId(int type){
		return generatePaddedId(type, 15);
	}
	/*生成一个填充过的id号*/
	private static String generatePaddedId(int type, int len){
		UUID uuid = UUID.randomUUID();
		int hashCode = uuid.toString().hashCode();
		if (hashCode < 0){
			hashCode = -hashCode;
		}
		return type + String.format("%0" + len + "d", hashCode);
	}
}

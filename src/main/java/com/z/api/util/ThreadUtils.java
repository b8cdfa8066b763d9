/*
 * Sleeps the current thread, printing and swallowing an interruption instead of passing it on.
 */
package com.z.api.util;

public class ThreadUtils {
	public static void sleep(long time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}

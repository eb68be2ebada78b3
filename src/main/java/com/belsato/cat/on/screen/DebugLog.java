/*
 * Writes info-level messages under tag "Mouse" only when Common.DEBUG is true.
 */
package com.belsato.cat.on.screen;

import android.util.Log;

public class DebugLog {
	private static boolean enabled = Common.DEBUG;

	public static final void log(String msg) {
		if (enabled) {
			Log.i("Mouse", msg);
		}
	}
}

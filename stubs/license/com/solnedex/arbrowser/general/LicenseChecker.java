/*
 * Stand-in for the AR browser library's licence server check (ARbrowserView's periodic licence
 * task). The licence server can't be had: this stand-in ALWAYS refuses, for every key.
 */
package com.solnedex.arbrowser.general;

import android.content.Context;

import java.io.UnsupportedEncodingException;

final class LicenseChecker {

	public LicenseChecker(Context context, String apiKey, String band) {
	}

	/** Always false: the stand-in refuses every key. */
	public final boolean check() throws UnsupportedEncodingException {
		return false;
	}
}

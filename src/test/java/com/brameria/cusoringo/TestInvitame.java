package com.brameria.cusoringo;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * Robolectric's test Application (found by its "Test" prefix). Parse.initialize makes Android's
 * SSLCertificateSocketFactory the JVM-wide HTTPS default, which fails on the JVM; this puts the
 * JVM's own default back so the app's HTTPS calls reach the server stand-in.
 */
public class TestInvitame extends Invitame {
	@Override
	public void onCreate() {
		super.onCreate();
		// Runs after super.onCreate, because Parse.initialize inside it replaces the default
		// first.
		HttpsURLConnection.setDefaultSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());
	}
}

package com.brameria.cusoringo;

import com.brameria.cusoringo.utils.DatabaseUtils;

import java.lang.reflect.Field;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * Robolectric's test Application (found by its "Test" prefix). Each test's new Application stands
 * for a new process, so the in-memory coupon store starts empty. Parse.initialize makes Android's
 * SSLCertificateSocketFactory the JVM-wide HTTPS default, which fails on the JVM; this puts the
 * JVM's own default back so the app's HTTPS calls reach the server stand-in.
 */
public class TestInvitame extends Invitame {
	@Override
	public void onCreate() {
		try {
			Field instance = DatabaseUtils.class.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		super.onCreate();
		HttpsURLConnection.setDefaultSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());
	}
}

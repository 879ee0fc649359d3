package com.parse;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * Test helper: lets each Robolectric test initialise Parse again in its new Application, and
 * gives back the JVM's HTTPS socket factory, which Parse's HTTP client replaces JVM-wide.
 */
public class ParseTestReset {
    public static void reset() {
        try {
            // Can throw before the plugins are reset; the catch finishes that part.
            Parse.destroy();
        } catch (NullPointerException e) {
            // the command cache may have no connectivity notifier yet; reset the plugins anyway
            ParseCorePlugins.getInstance().reset();
            ParsePlugins.reset();
        }
        // Restored on both paths, after destroy or its fallback, so later tests' HTTPS uses the
        // JVM default.
        HttpsURLConnection.setDefaultSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());
    }
}

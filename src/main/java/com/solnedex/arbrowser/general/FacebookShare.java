package com.solnedex.arbrowser.general;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Shares on Facebook through its web feed dialog, opened in the browser for the given app id.
 */
final class FacebookShare {

	private static final String FEED_DIALOG = "https://www.facebook.com/dialog/feed";
	private static final String REDIRECT = "https://www.facebook.com/connect/login_success.html";

	private Context context;
	private String appId;

	public FacebookShare(Context context, String appId) {
		this.context = context;
		this.appId = appId;
	}

	/**
	 * Opens the feed dialog with the fields that are set; null or empty ones are left out.
	 */
	public final void share(String name, String caption, String description, String message) {
		// appendQueryParameter encodes each value, so text with spaces or & needs no escaping
		// here.
		Uri.Builder builder = Uri.parse(FEED_DIALOG).buildUpon()
				.appendQueryParameter("app_id", appId)
				.appendQueryParameter("display", "touch")
				.appendQueryParameter("redirect_uri", REDIRECT);
		String[] keys = { "name", "caption", "description", "message" };
		String[] values = { name, caption, description, message };
		for (int i = 0; i < keys.length; i++) {
			if (values[i] != null && !values[i].equals(""))
				builder.appendQueryParameter(keys[i], values[i]);
		}
		try {
			// With no app able to open the link, the error is logged instead of crashing the
			// caller.
			context.startActivity(new Intent(Intent.ACTION_VIEW, builder.build()));
		} catch (Exception e) {
			Log.e("AR Browser", "Failed to open the Facebook feed dialog", e);
		}
	}
}

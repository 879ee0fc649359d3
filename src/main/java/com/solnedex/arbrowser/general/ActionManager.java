package com.solnedex.arbrowser.general;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

/**
 * Runs the actions a POI offers: calls, web, mail, SMS, maps, media dialogs and social sharing. It
 * holds the context it is given to start activities.
 */
final class ActionManager {

	private ImageLoader2 imageLoader;
	private Context context;
	private FacebookShare facebookShare;
	private String facebookAppId = null;
	private TwitterShare twitterShare;
	private boolean isTablet;

	/**
	 * Class constructor
	 * 
	 * @param ctx
	 *            activity
	 */
	public ActionManager(Context ctx, boolean isTablet) {
		this.context = ctx;
		imageLoader = new ImageLoader2(context);
		twitterShare = new TwitterShare(ctx);
		this.isTablet = isTablet;
	}

	/**
	 * Start invoke phone calling dialog
	 * 
	 * @param phoneNumber
	 *            phone number
	 */
	public final void callPhone(String phoneNumber) {
		String phonePrefix = "tel:";
		String fullData = new StringBuilder(phonePrefix).append(phoneNumber)
				.toString();
		// ACTION_CALL dials without user confirmation. A failure, such as a missing call
		// permission or no handler, is shown.
		try {
			Intent it = new Intent(Intent.ACTION_CALL);
			it.setData(Uri.parse(fullData));
			context.startActivity(it);
		} catch (Throwable e) {
			Toast.makeText(context, "Unable to call !", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Open URL in web browser
	 */
	public final void openWeb(String url) {
		try {
			Uri webpage = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
			// SINGLE_TOP with CLEAR_TOP reuses an existing matching activity instead of stacking a
			// new one.
			intent.setFlags(
					android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP
							| android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP
					);

			context.startActivity(intent);

		} catch (Exception e) {
			Log.e("AR Browser", "Failed to invoke web", e);
		}
	}

	/**
	 * Open email sender activity
	 * 
	 * @param email
	 *            email account
	 * @param subject
	 *            email subject
	 * @param body
	 *            ebody
	 */
	public final void sendEmail(String email, String subject, String body) {
		try {
			final Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("plain/text");
			// The recipient array always carries an empty second entry. It is attached only when
			// email is non-null.
			String[] tos = { email, "" };

			if (email != null)
				intent.putExtra(Intent.EXTRA_EMAIL, tos);
			if (subject != null)
				intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			if (body != null)
				intent.putExtra(Intent.EXTRA_TEXT, body);

			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

			// A chooser is shown so the user picks the mail app; failures are swallowed.
			context.startActivity(Intent.createChooser(intent, "Send mail..."));
		} catch (Exception e) {

		}
	}

	/**
	 * Start SMS activity with initialized number
	 * 
	 * @param smsNumber
	 *            phone number
	 */
	public final void sendSms(String smsNumber) {
		String smsPrefix = "sms:";
		String fullData = new StringBuilder(smsPrefix).append(smsNumber)
				.toString();

		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(fullData));
			context.startActivity(intent);
		} catch (Throwable e) {
			Toast.makeText(context, "Unable to send SMS !", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Open Google Maps ( work only on devices with google maps installed)
	 * 
	 * @param p
	 *            target POI object
	 * @param curPos
	 *            current user location
	 */
	public final void openMaps(POI p, Location curPos) {
		// Without a current location only a toast is shown. p must be non-null when curPos is set.
		if (curPos != null) {
			Intent intent = new Intent(
					android.content.Intent.ACTION_VIEW,
					Uri.parse("http://maps.google.com/maps?saddr="
							+ curPos.getLatitude() + ","
							+ curPos.getLongitude() + "&daddr="
							+ p.getLatitude() + "," + p.getLongitude()));

			String mapsPackage = "com.google.android.apps.maps";
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

			// Targets the Google Maps activity explicitly, so no other app can handle this intent.
			intent.setClassName(mapsPackage, "com.google.android.maps.MapsActivity");

			context.startActivity(intent);
		} else
			Toast.makeText(context, "Your current location not availble !",
					Toast.LENGTH_SHORT).show();
	}

	/**
	 * Show Audio player dialog
	 * 
	 * @param resource
	 *            URL or Local resource storing audio
	 * @param layoutMode
	 *            layout mode of the dialog (0 portrait, 1 landscape left, 2 landscape right)
	 * @param messageHandler
	 *            handler receiving the message
	 */
	public final void showActionDialog(String resource,
			int layoutMode, Handler messageHandler) {

		AudioPlayerDialog audioDialog = new AudioPlayerDialog(context,
				resource, layoutMode, messageHandler, isTablet);
		audioDialog.show();
	}

	/**
	 * Show options video player
	 * 
	 * @param resource
	 *            URL or Local resource storing audio
	 * @param handler
	 *            Handler message id idifies that dialog closed
	 * @param HandlerMessageId
	 *            message id identifies that dialog closed
	 */
	public final void showOptionsDialog(String resource, Handler handler,
			int HandlerMessageId) {
		//Invoke video player
		VideoPlayerDialog videoDialog = new VideoPlayerDialog(context,
				resource, handler, HandlerMessageId, isTablet);
		videoDialog.show();
	}

	/**
	 * Loads a picture from the web and shows it in a picture dialog
	 */
	public class getPictureFromWeb extends AsyncTask {

		private ProgressDialog progressDialog;
		private String picUrl;
		private int handlerMessageId;
		private Handler handler;

		/**
		 * The second argument is stored as the message id sent back to the handler, despite its
		 * name.
		 */
		public getPictureFromWeb(String picURL, int orientationMode, Handler resumeHandler) {
			super();
			this.picUrl = picURL;
			this.handlerMessageId = orientationMode;
			this.handler = resumeHandler;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// do the work create a dialog
			progressDialog = ProgressDialog.show(context, "",
					"Loading image...", true, false);

		}

		@Override
		protected Object doInBackground(Object... params) {
			return loadBitmap();
		}

		/**
		 * Runs on the main thread, so the dialog and toast can touch UI here.
		 */
		@Override
		protected void onPostExecute(Object o) {
			Bitmap result = (Bitmap) o;

			// we do the work here in the main thread
			progressDialog.dismiss();

			if (result != null) {
				PictureDialog pictureDialog = new PictureDialog(
						context, result, handlerMessageId, handler, isTablet);
				pictureDialog.show();

			} else {
				// On failure message 0 is sent so the caller can restore its label even though no
				// dialog opens.
				handler.sendEmptyMessage(0);
				Toast.makeText(context, "Unable to load picture..!",
						Toast.LENGTH_SHORT).show();
			}

		}

		private Bitmap loadBitmap() {
			// Load picture, retrying while the loader returns nothing
			Bitmap bmp_result = null;
			// Up to 5 attempts while the loader returns null; an exception ends the retries at
			// once and returns null.
			int trys = 5;
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// Sample size 2 halves each dimension, so a 1000x800 image decodes as 500x400 with a
			// quarter of the pixels.
			opts.inSampleSize = 2;
			while (trys > 0) {
				try {
					bmp_result = imageLoader.getBitmap(picUrl, opts);
					if (bmp_result != null)
						return bmp_result;
				} catch (Exception ex) {
					return bmp_result;
				}

				--trys;
			}

			return bmp_result;
		}
	}

	/**
	 * Post facebook status
	 * 
	 * @param stName
	 *            status title
	 * @param stCaption
	 *            status caption
	 * @param stDescription
	 *            status description
	 * @param stMessage
	 *            status message
	 */
	public final void facebookShare(String stName, String stCaption,
			String stDescription, String stMessage) {

		if (facebookAppId != null) {
			// A new FacebookShare is created on each call with the current app id.
			facebookShare = new FacebookShare(context, facebookAppId);
			facebookShare.share(stName, stCaption, stDescription, stMessage);
		} else
			Toast.makeText(context, "No valid FaceBook app ID !",
					Toast.LENGTH_LONG).show();
	}

	/**
	 * Post Twitter status
	 * 
	 * @param stMessage
	 *            tatus text
	 */
	public final void twitterPost(String stMessage) {
		// Null and empty text are rejected before posting.
		if (stMessage != null && !stMessage.equals(""))
			twitterShare.postStatus(stMessage);
		else
			Toast.makeText(context, "Not valid Twitt text!",
					Toast.LENGTH_LONG).show();
	}

	/**
	 * @param facebookAppId
	 *            the facebookAppId to set
	 */
	public final void setFacebookAppId(String facebookAppId) {
		this.facebookAppId = facebookAppId;
	}

	/**
	 * Process twetter authorization callback event
	 * 
	 * @param data
	 *            intent state
	 */
	public final void handleTwitterCallback(Intent data) {
		twitterShare.handleCallback(data);
	}

	/**
	 * Setup Twitter Client Credentials
	 * 
	 * @param consumerKey
	 *            Consumer Key from twitter
	 * @param consumerSecret
	 *            Consumer secret form twitter
	 * @param scheme
	 *            Registered scheme
	 * @param host
	 *            Registered host
	 */
	public final void twitterAuthorize(String consumerKey,
			String consumerSecret, String scheme, String host) {
		twitterShare
				.setCredentials(consumerKey, consumerSecret, scheme, host);
	}
}

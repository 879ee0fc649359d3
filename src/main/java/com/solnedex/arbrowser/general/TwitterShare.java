/*
 * Posts a status to Twitter on the user's behalf, and signs in through the OAuth browser flow when
 * no access token is stored. setCredentials must run first. postStatus then either posts at once
 * with a token kept in SharedPreferences, or remembers the text in statusText, fetches a request
 * token and opens the authorization page. When the app receives the callback intent,
 * handleCallback trades the verifier for an access token, stores it and posts the remembered text
 * through PostStatusTask. The static consumer and provider carry the request token from the first
 * step to the second, so handleCallback must follow a postStatus that started sign-in.
 */
package com.solnedex.arbrowser.general;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import oauth.signpost.OAuthProvider;
import oauth.signpost.basic.DefaultOAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

final class TwitterShare {
	
	private Context context;
	private AccessToken accessToken;
	private Twitter twitter;
	/**
	 * Holds the text from the last postStatus so handleCallback can post it after the browser
	 * round trip; it belongs to this instance, so the callback must reach the same TwitterShare.
	 */
	private String statusText;
	
	/**
	 * Static, so they outlive this instance; each sign-in attempt replaces both, and
	 * handleCallback uses whichever pair was built last.
	 */
	private static CommonsHttpOAuthConsumer consumer ;
	private static OAuthProvider provider ;
	
	/**
	 * All three stay null until setCredentials; while any is null, postStatus only shows a toast.
	 */
	private String consumerKey = null;
	private String consumerSecret = null;
	private String callbackUrl = null;
	
	public TwitterShare(Context context) {
		this.context = context;
	}
	

	/***
	 * Post Status
	 * @param status
	 * 
	 */
	public final void postStatus(String status){
		
		 boolean authenticated = false;
		if(consumerKey != null && consumerSecret != null && callbackUrl != null)
		{ //Check twitter settings
			
			this.statusText = status;
			
		   
		   try{
			   // Tokens are stored under a name that includes the consumer key, so switching keys
			   // means signing in again; a missing entry reads as empty and counts as not signed
			   // in.
			   SharedPreferences settings = context.getSharedPreferences("twitter_pref"+consumerKey,Context.MODE_PRIVATE);
			   String accessTokenToken = settings.getString("accessTokenToken","");
			   String accessTokenSecret = settings.getString("accessTokenSecret","");
			   
			   if(accessTokenToken != null && accessTokenSecret != null &&
					   !"".equals(accessTokenSecret) && !"".equals(accessTokenToken))
				   accessToken = new AccessToken(accessTokenToken,accessTokenSecret);
			   else
				   accessToken = null;
			   
			   authenticated = (accessToken != null);
			   
		   }catch(Exception e) {authenticated = false;}
		   
		   if(!authenticated)
		   {
			   // Not authenticated authenticate for twitter. The request token is fetched off the
			   // UI thread, and the browser opens from onPostExecute.
			   new AsyncTask<Object, Object, String>() {
				   @Override
				   protected final String doInBackground(Object... args) {
			   try {
					
				   // Built fresh on every attempt; retrieveRequestToken keeps the request token
				   // inside consumer, which handleCallback needs later.
				   consumer = new CommonsHttpOAuthConsumer(consumerKey,consumerSecret);
					provider = new DefaultOAuthProvider("https://api.twitter.com/oauth/request_token",
							"https://api.twitter.com/oauth/access_token",
			                "https://api.twitter.com/oauth/authorize");
				
					
					// Returns the authorization page URL; callbackUrl is where the browser is sent
					// back after the user approves.
					return provider.retrieveRequestToken(consumer,callbackUrl);

				}
				catch (Exception e)
				
				{
				 
					Log.e("AR lab","Error : " + e.getMessage());
					return null;
				}
				   }

				   @Override
				   protected final void onPostExecute(String authUrl) {
					   if(authUrl != null)
						   context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(authUrl)));
					   else
						   Toast.makeText(context, "Failed to sign in to twitter !", Toast.LENGTH_LONG).show();
				   }
			   }.execute();
		   }
		   else{
			   // user is authenticated
			   twitter = (new TwitterFactory()).getInstance();
				twitter.setOAuthConsumer(consumerKey, consumerSecret);
				twitter.setOAuthAccessToken(accessToken);
				
				// Created here on the calling thread because the constructor shows the progress
				// dialog.
				new PostStatusTask(twitter,status).execute();
		   }
		   
		}
		else
		{
			Toast.makeText(context, "Not valid twitter credentials !", Toast.LENGTH_LONG).show();
		}
	}
	
	
	/**
	 * Runs one status update off the UI thread behind a modal "Posting..." dialog, then reports
	 * the outcome in a toast.
	 */
	final class PostStatusTask extends AsyncTask<Object, Object, Object>{
		
		private ProgressDialog progressDialog;
		private String status;
		private Twitter twitter;
		private TwitterShare owner;
		
		/**
		 * Must be created on the UI thread: ProgressDialog.show opens the dialog immediately, and
		 * onPostExecute dismisses it.
		 */
		public PostStatusTask(Twitter twitter, String status){
			owner = TwitterShare.this;
			this.progressDialog = ProgressDialog.show(context, "", 
	                "Posting...", true, false);
			this.twitter = twitter;
			this.status = status;
		}

		
	    @Override
	    protected final void onPreExecute() {
	        super.onPreExecute();
	          
	    }
	    @Override
	    protected final Object doInBackground(Object... args) {
	    	
	    	return sendStatus();
	    }
	    @Override
	    protected final void onPostExecute(Object result){
	    	// sendStatus returns either true or false and never null, so the cast and unboxing
	    	// hold.
	    	Boolean isDone = (Boolean) result;
	    	
	    	progressDialog.dismiss();
	    	
	    	if(isDone)
	    		Toast.makeText(owner.context, "Succsesfully posted", Toast.LENGTH_LONG).show();
	    	else
	    		Toast.makeText(owner.context, "Failed to post, twitt already exist!", Toast.LENGTH_LONG).show();
	    		
	    }
	    
	    /**
	     * Returns false when twitter4j throws a TwitterException for the update and true
	     * otherwise; other exceptions are not caught here.
	     */
	    private Boolean sendStatus(){
	    	
	    	try {
		    	StatusUpdate statusUpdate = new StatusUpdate(status);
		    	twitter.updateStatus(statusUpdate);
	    	}
	    	catch(TwitterException e)
	    	{
	    		return false;
	    	}
	    	
	    	return true;
	    }
	}
	
	/**
	 * Completes the OAuth flow from the callback intent and posts the pending status.
	 * @param intent
	 */
	public final void handleCallback(Intent intent){
		// The intent must have a data URI
		if(intent == null || intent.getData() == null)
			return ;
		
		Uri uri = intent.getData();
	    // Only URIs that begin with callbackUrl are handled, so setCredentials with a scheme must
	    // have run; other URIs are ignored.
	    if(uri != null && uri.toString().startsWith(callbackUrl)) 
	    {
	    	
	    	//Parse out the oauth_verifier
	    	final String oauthVerifier = uri.getQueryParameter("oauth_verifier");
	    	
	    	// The exchange runs off the UI thread; the token is stored and the status posted from
	    	// onPostExecute, or the failure is shown.
	    	new AsyncTask<Object, Object, AccessToken>() {
	    		@Override
	    		protected final AccessToken doInBackground(Object... args) {
	    	try{
	    		
	    		// If no sign-in was started, provider is null and the exception is caught below,
	    		// which ends in the failure toast. On success the access token and secret replace
	    		// the request token inside consumer, and the next line reads them.
	    		provider.retrieveAccessToken(consumer, oauthVerifier);
	    		return new AccessToken(consumer.getToken(), consumer.getTokenSecret());
	    	}catch(Exception e){
	    		Log.e("AR lab","Error : " + e.getMessage());
	    		return null;
	    	}
	    		}

	    		@Override
	    		protected final void onPostExecute(AccessToken token) {
	    		if(token == null) {
	    			Toast.makeText(context, "Failed to sign in to twitter !", Toast.LENGTH_LONG).show();
	    			return;
	    		}
	    		// Stored under the same per-key name that postStatus reads, so later posts skip
	    		// the browser.
	    		SharedPreferences settings = context.getSharedPreferences("twitter_pref"+consumerKey,Context.MODE_PRIVATE);
	    		SharedPreferences.Editor edit = settings.edit();
	    		edit.putString("accessTokenToken", token.getToken());
	    		edit.putString("accessTokenSecret", token.getTokenSecret());
	    		edit.commit();
	    		
	    		
	    		twitter = (new TwitterFactory()).getInstance();
	    		twitter.setOAuthConsumer(consumerKey, consumerSecret);
	    		twitter.setOAuthAccessToken(token);
	    		
	    		//Post status to twitter
	    		new PostStatusTask(twitter,statusText).execute();
	    		}
	    	}.execute();
	    }
	}

	
	/***
	 * Set twitter  credentials
	 * @param consumerKey
	 * @param consumerSecret
	 * @param callbackScheme
	 * @param callbackHost
	 */
	public final void setCredentials(String consumerKey, String consumerSecret, String callbackScheme, String callbackHost){
		
		this.consumerKey = consumerKey;
		this.consumerSecret = consumerSecret;
		
		StringBuilder builder = null;
		
		if(callbackScheme != null)
		{
			builder =  new StringBuilder(callbackScheme);
			builder.append("://");
			if(callbackHost != null)
				builder.append(callbackHost);
		}
		
		if(builder != null)
			this.callbackUrl = builder.toString();
		
	}

}

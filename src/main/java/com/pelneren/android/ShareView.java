/*
 * Shares mShareImage with a stored description on Facebook, Twitter or both, as picked in a
 * multi-choice dialog. Facebook goes first: after authorization, LoginDialogListener queues
 * message 187, and mHandler then uploads the PNG through AsyncFacebookRunner. When the upload
 * finishes or Facebook authorization fails, the Twitter step runs if its box is checked. Twitter
 * uses an access token kept in preferences; without one, askOAuth opens the browser, and
 * onNewIntent catches the callback, swaps the verifier for a token and queues message 197 to save
 * the token and tweet. The code reads mShareImage and mIntentData without assigning them, so
 * callers must set both before showShareDialog.
 */
package com.pelneren.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.belterix.android.activity.BalloonManager;
import com.belterix.android.util.AnalyticsUtil;
import com.pelneren.android.data.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import oauth.signpost.OAuthProvider;
import oauth.signpost.basic.DefaultOAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.OAuthAuthorization;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class ShareView extends Activity {
	
	//Twitter part
	protected BalloonManager mBalloonManager;
	public final String CALLBACKURL_DET = "callback://tweeterdet";
	public final String CALLBACKURL_LOG = "callback://tweeterlog"; 
	
	private Twitter twitter;
	/**
	 * provider and consumer carry the request token from askOAuth to onNewIntent, and they are
	 * mirrored into the application object so they outlive this activity instance.
	 */
	private OAuthProvider provider;
	private CommonsHttpOAuthConsumer consumer;

	//Facebook Part
	private Facebook mFacebook;
    private AsyncFacebookRunner mAsyncRunner;
    private static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";

    private CommonsHttpOAuthConsumer httpOauthConsumer;
    private OAuthProvider httpOauthprovider;

    private final static String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	private final static String TWITTER_SECRET_KEY = "YOUR_TWITTER_CONSUMER_SECRET";
	/**
	 * One private preferences file holds both the share descriptions and the Twitter access token.
	 */
	private static final String PREFS = "PREFS011";
	private static final String TWITTER_ACCESS_TOKEN = "YOUR_TWITTER_ACCESS_TOKEN";
	private static final String TWITTER_ACCESS_KEY = "YOUR_TWITTER_ACCESS_KEY";

    /**
     * Permissions requested from Facebook in authorize before the photo upload.
     */
    private static final String[] PERMISSIONS = new String[] {"publish_stream", "photo_upload" };

    private String[] networks = new String[] {"Facebook", "Twitter"};
	/**
	 * Index 0 is Facebook and 1 is Twitter, matching networks; the dialog writes it and the
	 * Facebook callbacks later read index 1 to decide whether to go on to Twitter.
	 */
	private boolean[] selections = new boolean[2];
	protected Bitmap mShareImage;
	protected String mIntentData;
	
	@Override
    protected void onStart() {
        super.onStart();
        // Analytics sessions are bracketed by onStart and onStop, so each visible period counts as
        // one session.
        AnalyticsUtil.startSession(this);
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        AnalyticsUtil.endSession(this);
    }	
	
	protected void showShareDialog(){
    	final AlertDialog.Builder builder = new AlertDialog.Builder(ShareView.this);
    	
    	builder.setTitle("Share on");
		builder.setCancelable(true);
		
		final DialogInterface.OnMultiChoiceClickListener onClick = new DialogInterface.OnMultiChoiceClickListener() {  
    	    public void onClick(DialogInterface dialog, int which, boolean isChecked) {  
    	           selections[which] = isChecked;  
    	    } 
    	};
    	
    	// Both boxes are checked again every time the dialog opens, so unchecks from an earlier
    	// dialog don't carry over.
    	selections[0] = true;
    	selections[1] = true;
    	
    	// Initially we are sharing on Facebook/Twitter
    	builder.setMultiChoiceItems(networks, selections, onClick); 
    	
    	builder.setPositiveButton("OK",
			     new DialogInterface.OnClickListener() {
			     public void onClick(DialogInterface dialog, int which) {
				    	     AnalyticsUtil.logEvent("LogMealShareOkButton");
				    	     // Facebook takes precedence: with both boxes checked, Twitter is not
				    	     // started here but only after the Facebook step completes or fails.
				    	     if(selections[0])
				    	     {
				    	    	 //Share on Facebook 
				    	    	mFacebook.authorize(ShareView.this, PERMISSIONS, new LoginDialogListener());
				    	     }
				    	   	 else if( selections[1])
				    	   	 {		
				    	   		 //Share on Twitter
				    	   		 submitToTwitter();
				    	   	 }
			    	   	 }
			     });
		builder.setNegativeButton("Cancel",
			     new DialogInterface.OnClickListener() {
			     public void onClick(DialogInterface dialog, int which) {
			     }
			     });
    	
    	builder.show();
    }
	
	//Start private class to manage facebook authentication/authorization
    private final class LoginDialogListener implements Facebook.DialogListener {
        public void onComplete(Bundle values) {
        	// Goes through the handler after 200 ms instead of calling submitToFacebook directly;
        	// code 187 is routed to submitToFacebook.
        	mHandler.sendEmptyMessageDelayed(187, 200); //Post on facebook
        }
        public void onFacebookError(FacebookError error) {
            Toast.makeText(ShareView.this, "FacebookError: " + error, Toast.LENGTH_SHORT).show();
            // A Facebook failure does not stop the Twitter share when that box is checked.
            if( selections[1])
	    	   	 {
            	submitToTwitter();
	    	   	 }
        }
        public void onError(DialogError error) {
            Toast.makeText(ShareView.this, "Facebook Procesing Error: " + error, Toast.LENGTH_SHORT).show();
            if( selections[1])
    	   	 {
            	submitToTwitter();
    	   	 }
        }
        public void onCancel() {
    		// Cancelling ends the whole chain, so Twitter is skipped here.
    		Toast.makeText(ShareView.this, "You have cancelled the sharing", Toast.LENGTH_SHORT).show();
            //Don't share if the user cancels even if twitter checkbox is checked
        }
    }
	
    private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Codes 0 and 1 pick the Twitter result toast (0 success, anything else failure); 187
			// starts the Facebook upload and 197 finishes Twitter OAuth.
			if( msg.what < 2 )	// Showing a toast about twitt
			{
				String toShow;
				if( msg.what == 0)
					toShow = "Posted to Twitter";
					else
					toShow ="Post to Twitter failed";
				Toast.makeText(ShareView.this, toShow, Toast.LENGTH_SHORT).show();
			}
			if( msg.what == 187 )
			{
				Toast.makeText(ShareView.this, "Posting on Facebook", Toast.LENGTH_SHORT).show();
				submitToFacebook();
			}
			else if(msg.what == 197) {
				initAccessTokenAndPost();
			}

		}
    };	

    /**
     * Completion callback for the Facebook photo request; the toast and the Twitter step are
     * posted with runOnUiThread so they run on the UI thread.
     */
    public class SampleUploadListener extends BaseRequestListener {
        public void onComplete(final String response, final Object state) {
        	runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(ShareView.this, "Shared on Facebook", Toast.LENGTH_SHORT).show();
					if( selections[1])		//post it to twitter
		    	   	 {		

			    		   		 submitToTwitter();
		    	   	 }
				}
			});
        }
    }	
    
    //End private class to manage facebook authentication/authorization
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mFacebook = new Facebook(FACEBOOK_APP_ID);
        mAsyncRunner = new AsyncFacebookRunner(mFacebook);
        mBalloonManager = new BalloonManager(this);
        
        // Picks up an OAuth consumer and provider saved by an earlier instance, so a browser
        // authorization started before the activity was recreated can still be completed in
        // onNewIntent.
        getConsumerProvider();
    }
    
    // Facebook authorization call up
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the result so the Facebook login flow can finish and call LoginDialogListener.
        mFacebook.authorizeCallback(requestCode, resultCode, data);
    }
	
    /**
     * After onNewIntent's token exchange, consumer holds the access token and secret; saving them
     * lets later shares skip the browser. It then configures the twitter client, hands it to the
     * application and tweets; any exception ends in a toast.
     */
    private void initAccessTokenAndPost() {
		try {
			AccessToken accessToken = new AccessToken(consumer.getToken(), consumer.getTokenSecret());
			storeAccessToken(accessToken);
			twitter = TwitterFactory.getSingleton();
			twitter.setOAuthConsumer(TWITTER_CONSUMER_KEY, TWITTER_SECRET_KEY);
			twitter.setOAuthAccessToken(accessToken);

			((MealManagerApplication) getApplication()).setTwitter(twitter);
			updateTwitter(accessToken);
		} catch ( Exception e) {
			e.printStackTrace();

			Toast.makeText(this, "Twitting error", Toast.LENGTH_SHORT).show();
		}
	}
	public void storeDescription( String descForFacebook, String descForTwitter)
	{
		SharedPreferences mPrefs = getSharedPreferences(PREFS, MODE_PRIVATE);
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString("descForFacebook", descForFacebook);
		editor.putString("descForTwitter", descForTwitter);
		editor.commit();
	}
	public String getDescription(boolean isForFacebook)
	{
		SharedPreferences mPrefs = getSharedPreferences(PREFS, MODE_PRIVATE);
		// The key is built to match storeDescription: true reads "descForFacebook", false reads
		// "descForTwitter"; an unset key gives "".
		return mPrefs.getString("descFor" +(isForFacebook ? "Facebook" : "Twitter"), "");
	}
	private void storeAccessToken(AccessToken accessToken) {
	    SharedPreferences mPrefs = getSharedPreferences(PREFS, MODE_PRIVATE);
	    SharedPreferences.Editor editor = mPrefs.edit();
	    editor.putString("accessTokenToken", accessToken.getToken());
	    editor.putString("accessTokenSecret", accessToken.getTokenSecret());
	    editor.commit();
	}

	private AccessToken getAccessToken() {
	    SharedPreferences mPrefs = getSharedPreferences(PREFS, MODE_PRIVATE);
	    String token = mPrefs.getString("accessTokenToken", "");
	    String tokenSecret = mPrefs.getString("accessTokenSecret", "");

	    // A missing or empty token or secret counts as no token, which sends submitToTwitter into
	    // the browser OAuth flow.
	    if(token == null || tokenSecret == null || "".equals(tokenSecret) || "".equals(token))
	        return null;

	    return new AccessToken(token, tokenSecret);
	}
	
	/**
	 * With a saved token it posts at once; otherwise the post waits for the OAuth round trip
	 * ending in message 197.
	 */
	private void submitToTwitter() {
		AccessToken token = getAccessToken();
		if(token == null) {
			askOAuth();
		} 
		else
		{
			twitter = new TwitterFactory().getInstance();
			twitter.setOAuthConsumer(TWITTER_CONSUMER_KEY, TWITTER_SECRET_KEY);
			twitter.setOAuthAccessToken(token);
			((MealManagerApplication) getApplication()).setTwitter(twitter);
			updateTwitter(token);
		}
	}

	/**
	 * Builds an OAuth authorization from the app keys and the given token for the image upload,
	 * then tweets through the twitter field, which the caller must have set. For description
	 * "Lunch" and uploaded URL u, the status is "Lunch u".
	 */
	private void updateTwitter( AccessToken token) {
		try
		{	
			Toast.makeText(this, "Posting on Twitter", Toast.LENGTH_SHORT).show();
			Configuration conf = 
					new ConfigurationBuilder().setOAuthConsumerKey(TWITTER_CONSUMER_KEY)
					.setOAuthConsumerSecret(TWITTER_SECRET_KEY).setOAuthAccessToken(token.getToken())
					.setOAuthAccessTokenSecret(token.getTokenSecret()).build();

			OAuthAuthorization auth = new OAuthAuthorization(conf);

			ImageUpload upload = ImageUpload.getTwitpicUploader("YOUR_TWITPIC_API_KEY",
					auth);
			
			// The bitmap goes to a fixed name in the loader's cache directory and is read back by
			// that path, so each share overwrites the last file.
			ImageLoader.getInstance(this).saveFile(mShareImage, "ASD", 40);
			
			String imageUrl = upload.upload( new File(ImageLoader.getInstance(ShareView.this).cacheDir, "ASD"));

			twitter.updateStatus(getDescription(false) + " " + imageUrl);

			Toast.makeText(this, "Tweeted", Toast.LENGTH_SHORT).show();
			
		}catch (TwitterException | IOException e) {
			e.printStackTrace();
			Toast.makeText(this, "Error during Twitter post", Toast.LENGTH_SHORT).show();
		}
	}


	/**
	 * Gets a request token whose callback is mIntentData, then opens the authorize page in the
	 * browser; the result returns to onNewIntent. Failures only show the exception message.
	 */
	private void askOAuth()
	{
		try
		{
			consumer = new CommonsHttpOAuthConsumer(TWITTER_CONSUMER_KEY, TWITTER_SECRET_KEY);

			provider = new DefaultOAuthProvider("http://twitter.com/oauth/request_token","http://twitter.com/oauth/access_token",
					"http://twitter.com/oauth/authorize");

			String authUrl=  provider.retrieveRequestToken(consumer, 
					mIntentData);
			
			// The consumer and provider are saved to the application before leaving for the
			// browser, because this activity may be destroyed while the user authorizes.
			setConsumerProvider();
			this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(authUrl)));
		}
		catch ( Exception e) {

			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onNewIntent(Intent intent)
	{
		if (intent == null  || intent.getData() == null)
		{
			return;
		}
		Uri uri = intent.getData();

		// Only URIs starting with mIntentData are OAuth callbacks; any other data is ignored.
		if (uri != null && uri.toString().startsWith(mIntentData))
		{
			String oauthVerifier = uri.getQueryParameter(oauth.signpost.OAuth.OAUTH_VERIFIER);

			try
			{
				// Uses the request token held in consumer, which onCreate may have restored from
				// the application.
				provider.retrieveAccessToken(consumer, oauthVerifier); 
				mHandler.sendEmptyMessageDelayed(197, 200);
			} catch ( Exception e ) 
			{
				e.printStackTrace();
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		

	}

	/**
	 * A null value from the application leaves the current field unchanged.
	 */
	private void getConsumerProvider() {
		OAuthProvider _provider = ((MealManagerApplication) getApplication()).getProvider();
		if ( _provider != null) {
			this.provider = _provider;
		}

		CommonsHttpOAuthConsumer _consumer = ((MealManagerApplication) getApplication()).getConsumer();
		if ( _consumer != null) {
			this.consumer = _consumer;
		}
	}

	private void setConsumerProvider() {
		
		if ( this.provider != null) {
			((MealManagerApplication) getApplication()).setProvider(this.provider);
		}

		if ( this.consumer != null) {
			((MealManagerApplication) getApplication()).setConsumer(this.consumer);
		}
	}
	
	public void submitToFacebook()
	{
		try
        {
			Bundle params = new Bundle();

			// The picture is sent as full PNG bytes under "picture" along with the Facebook
			// description as "message".
			params.putByteArray("method", "photos.upload".getBytes());
			params.putString("message", getDescription(true));
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			mShareImage.compress(Bitmap.CompressFormat.PNG, 100, baos);
			byte[] b = baos.toByteArray();
		    params.putByteArray("picture", b);
            // The request runs asynchronously, so the catch only covers building the request; the
            // outcome is reported to SampleUploadListener.
            mAsyncRunner.request("me/photos", params, "POST", new SampleUploadListener(), null);
        }catch (Exception e) {
        	e.printStackTrace();
			Toast.makeText(this, "Error during Facebook share", Toast.LENGTH_SHORT).show();
		}
	}
}

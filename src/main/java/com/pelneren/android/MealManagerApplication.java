package com.pelneren.android;

import android.app.Application;
import android.graphics.Bitmap;

import oauth.signpost.OAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import twitter4j.Twitter;

/**
 * Gives ContextHolder its context and carries state between screens: the picture from CamView to
 * LogView, and the Twitter sign-in objects across the browser round trip.
 */
public class MealManagerApplication extends Application {

	private Bitmap mBitmap;
	private Twitter mTwitter;
	private OAuthProvider mProvider;
	private CommonsHttpOAuthConsumer mConsumer;

	@Override
	public void onCreate() {
		super.onCreate();
		ContextHolder.getInstance().setContext(this);
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	public void setTwitter(Twitter twitter) {
		mTwitter = twitter;
	}

	public OAuthProvider getProvider() {
		return mProvider;
	}

	public void setProvider(OAuthProvider provider) {
		mProvider = provider;
	}

	public CommonsHttpOAuthConsumer getConsumer() {
		return mConsumer;
	}

	public void setConsumer(CommonsHttpOAuthConsumer consumer) {
		mConsumer = consumer;
	}
}

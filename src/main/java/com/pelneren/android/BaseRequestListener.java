package com.pelneren.android;

import com.belterix.android.util.Logger;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;

/**
 * A Facebook request listener whose failures are logged; subclasses take the answer.
 */
public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener {

	public void onFacebookError(FacebookError e, Object state) {
		Logger.e(BaseRequestListener.class, "Facebook request failed: " + e.getMessage());
	}
}

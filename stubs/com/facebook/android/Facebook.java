/*
 * Stand-in for the Facebook SDK's Facebook class, which no package registry serves: a sign-in
 * service that this project does not rebuild. authorize signs in at once while the device has a
 * network connection and reports a DialogError without one.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

public class Facebook {

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    private final String mAppId;
    private String mAccessToken;

    public Facebook(String appId) {
        mAppId = appId;
    }

    public void authorize(Activity activity, String[] permissions, DialogListener listener) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            listener.onError(new DialogError("No network connection"));
            return;
        }
        mAccessToken = mAppId + "|" + String.join(",", permissions);
        Bundle values = new Bundle();
        values.putString("access_token", mAccessToken);
        listener.onComplete(values);
    }

    /** The stand-in signs in without an activity of its own, so there is no result to take. */
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }

    String getAccessToken() {
        return mAccessToken;
    }
}

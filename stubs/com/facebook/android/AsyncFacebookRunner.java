/*
 * Stand-in for the Facebook SDK's AsyncFacebookRunner (see Facebook.java): answers each request
 * on a background thread from what it was sent. A photo post needs a signed-in Facebook and a
 * "picture"; the answer names the new photo and echoes its message.
 */
package com.facebook.android;

import android.os.Bundle;

import org.json.JSONObject;

public class AsyncFacebookRunner {

    public interface RequestListener {
        void onComplete(String response, Object state);

        void onFacebookError(FacebookError e, Object state);
    }

    private final Facebook mFacebook;

    public AsyncFacebookRunner(Facebook facebook) {
        mFacebook = facebook;
    }

    public void request(final String graphPath, final Bundle parameters, final String httpMethod,
            final RequestListener listener, final Object state) {
        new Thread() {
            @Override
            public void run() {
                byte[] picture = parameters.getByteArray("picture");
                if (mFacebook.getAccessToken() == null) {
                    listener.onFacebookError(new FacebookError("An active access token must be used"), state);
                } else if (!"POST".equals(httpMethod) || picture == null || picture.length == 0) {
                    listener.onFacebookError(new FacebookError("Requires upload file"), state);
                } else {
                    try {
                        JSONObject answer = new JSONObject();
                        answer.put("id", graphPath + "/" + Integer.toHexString(java.util.Arrays.hashCode(picture)));
                        answer.put("name", parameters.getString("message"));
                        listener.onComplete(answer.toString(), state);
                    } catch (org.json.JSONException e) {
                        listener.onFacebookError(new FacebookError(e.getMessage()), state);
                    }
                }
            }
        }.start();
    }
}

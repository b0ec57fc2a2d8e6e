package com.pelneren.android;

import java.io.File;

import twitter4j.TwitterException;
import twitter4j.auth.OAuthAuthorization;
import twitter4j.conf.ConfigurationBuilder;
import twitter4j.media.ImageUploadFactory;
import twitter4j.media.MediaProvider;

/**
 * Uploads a picture to Twitpic for a tweet, signed with the user's Twitter authorization.
 */
public class ImageUpload {

	private final twitter4j.media.ImageUpload mUpload;

	private ImageUpload(twitter4j.media.ImageUpload upload) {
		mUpload = upload;
	}

	public static ImageUpload getTwitpicUploader(String apiKey, OAuthAuthorization auth) {
		ImageUploadFactory factory = new ImageUploadFactory(new ConfigurationBuilder().setMediaProviderAPIKey(apiKey).build());
		return new ImageUpload(factory.getInstance(MediaProvider.TWITPIC, auth));
	}

	/**
	 * @return the URL of the uploaded picture
	 */
	public String upload(File file) throws TwitterException {
		return mUpload.upload(file);
	}
}

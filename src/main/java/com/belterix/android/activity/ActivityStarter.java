/*
 * Starts activities and carries parameters between them as one Bundle extra under a single shared
 * key. The static helpers build an Intent and start it at once. An instance is tied to one source
 * activity: it reads the Bundle that activity was started with as incoming values, and it gathers
 * outgoing values that go on the next start and are then dropped. Ints and booleans share one
 * sentinel meaning "not passed", and booleans travel as the ints 1 and 0.
 */
package com.belterix.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;

public class ActivityStarter {
	
	private static final int DEFAULT_REQUEST_CODE = 0;
	private static final String PARAMETERS_KEY = "parameters";
	
	public static void startSimple(Context source, Class<?> activityToStart){
		// Passing 0 means no flags, so the Intent keeps its default launch behaviour.
		startSimple(source, activityToStart, 0);
	}
	
	public static void startSimple(Context source, Class<?> activityToStart, int flags){
		Intent i = new Intent(source, activityToStart);
        // A value of 0 skips setFlags entirely rather than clearing flags.
        if(flags != 0) i.setFlags(flags);
        source.startActivity(i);		
	}
	
	public static void startWithExtra(Activity sourceActivity, Class<?> activityToStart, Bundle bundle){
		// Uses request code 0, the same as DEFAULT_REQUEST_CODE, so the caller's onActivityResult
		// still fires.
		startWithExtra(sourceActivity, activityToStart, bundle, 0);
	}
	
	public static void startWithExtra(Activity sourceActivity, Class<?> activityToStart, Bundle bundle, int requestCode){
        Intent intent = new Intent(sourceActivity, activityToStart);
        // The bundle goes under the same key the constructor reads, so a target that builds an
        // ActivityStarter sees it as its incoming parameters.
        intent.putExtra(PARAMETERS_KEY, bundle);
        sourceActivity.startActivityForResult(intent, requestCode);		
	}
	
	public static void startForResult(Activity sourceActivity, Class<?> activityToStart) {
        Intent intent = new Intent(sourceActivity, activityToStart);
        sourceActivity.startActivityForResult(intent, DEFAULT_REQUEST_CODE);		
	}
	
	public abstract static class Action {
		public abstract void run(Activity activity);
	}
	
	/**
	 * toString returns name(), so each bundle key is the constant's name, for example "NUMBER".
	 */
	public enum Key {
		ENTITY, NUMBER, BOOLEAN, BOOLEAN2, LIST, CATEGORY, SECOND_PARAMETER;
		
		public String toString(){
			return name();
		}
	}
	
	private Activity mSourceActivity;
	
	private Bundle mIncomingParameters = new Bundle();
	
	private Bundle mOutcomingParameters = new Bundle();
	
	/**
	 * Used as the getInt default to detect a missing key, so a real Integer.MIN_VALUE that was
	 * passed also reads back as null.
	 */
	private static final int ERROR_VALUE = Integer.MIN_VALUE;
	
	public ActivityStarter(Activity sourceActivity) {
		mSourceActivity = sourceActivity;
		// Without the extra, incoming stays an empty Bundle, so the getters return null instead of
		// failing on a null Bundle.
		Bundle parameters = mSourceActivity.getIntent().getBundleExtra(PARAMETERS_KEY);
		if(parameters != null) {
			mIncomingParameters = parameters;
		}
	}
	
	public void start(Class<?> activityToStart){
		mSourceActivity.startActivity(createIntent(activityToStart));
	}
	
	public void startForResult(Class<?> activityToStart){
		startForResult(activityToStart, DEFAULT_REQUEST_CODE);
	}
	
	public void startForResult(Class<?> activityToStart, int requestCode){
		mSourceActivity.startActivityForResult(createIntent(activityToStart), requestCode);
	}

	/**
	 * If parameters are available to pass, pass them. Then reset parameters.
	 * @param activityToStart The class of the activity to start
	 * @return The intent to start.
	 */
	private Intent createIntent(Class<?> activityToStart) {
		Intent intent = new Intent(mSourceActivity, activityToStart);
		// Only a non-empty Bundle is attached. Swapping in a fresh Bundle afterwards keeps values
		// put for this start from riding along on the next one, while this Intent keeps the old
		// object.
		if(mOutcomingParameters.size() != 0) {
			intent.putExtra(PARAMETERS_KEY, mOutcomingParameters);
			mOutcomingParameters = new Bundle();
		}
		return intent;
	}
	
	/**
	 * Put a serializable
	 */
	public void putSerializable(Key key, Serializable value) {
		mOutcomingParameters.putSerializable(key.toString(), value);
	}
	
	/**
	 * Get a serializable
	 */
	public Serializable getSerializable(Key key) {
		return mIncomingParameters.getSerializable(key.toString());
	}
	
	/**
	 * Put an int
	 */
	public void putInt(Key key, int value) {
		mOutcomingParameters.putInt(key.toString(), value);
	}
	
	/**
	 * Get an int, or null if none was passed
	 */
	public Integer getInt(Key key) {
		// A missing key returns the sentinel, for example getInt(NUMBER) with nothing passed gives
		// MIN_VALUE and so null.
		int value = mIncomingParameters.getInt(key.toString(), ERROR_VALUE);
		return (value == ERROR_VALUE) ? null : Integer.valueOf(value);
	}
	
	/**
	 * Put a boolean, stored as an int
	 */
	public void putBoolean(Key key, boolean value) {
		// Stored as an int so getBoolean can use the same int sentinel for "not passed".
		int i = value ? 1 : 0;
		mOutcomingParameters.putInt(key.toString(), i);
	}
	
	/**
	 * Get a boolean, or null if none was passed
	 */
	public Boolean getBoolean(Key key) {
		int value = mIncomingParameters.getInt(key.toString(), ERROR_VALUE);
		// Only 1 reads as true. Any other stored int, such as 0 or a value put by putInt under the
		// same key, reads as false.
		return (value == ERROR_VALUE) ? null : Boolean.valueOf(value == 1);
	}

}

/*
 * Static wrapper over the app's default SharedPreferences. Keys are the Preference constant names,
 * and each constant carries a typed default. setContext must run before any getter or set, since
 * they all use the stored SharedPreferences. set chooses the editor method from the value's
 * runtime type, and it can detach the one registered change listener for the duration of a write.
 */
package com.belterix.android.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Preferences {

	public enum Preference {
		useAnimations(true),
		preload(true),
		useHybridLoading(true),
		useMetricSystem(false), 
		disableRemindersOnWorkout(true), 
		userDownloadedExternalContext(false),
		databaseWasJustImported(false),
		/**
		 * A null default makes getString return null when the key is absent.
		 */
		facebookAccessToken(null),
		/**
		 * This default is an Integer, so set stores it with putInt.
		 */
		facebookAccessTokenTimestamp(0),
		twitterToken(null),
		twitterSecret(null),
		databaseWasSyncedFromDaCloud(false), 
		appWasJustUpdated(false)
		;

		private Object mDefaultValue;

		private Preference(Object defaultValue) {
			mDefaultValue = defaultValue;
		}

		public Object getDefaultValue(){
			return mDefaultValue;
		}

		public String toString(){
			return name();
		}
	}
	private static Context mContext;
	private static SharedPreferences mSharedPreferences;
	private static SharedPreferences.OnSharedPreferenceChangeListener mPreferenceChangeListener;


	public static void setContext(Context context){
		mContext = context;
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
	}

	public static boolean hasContext(){
		return (mContext != null);
	}

	/**
	 * Valid only for preferences whose default is a Boolean. A String or null default fails on the
	 * cast or on unboxing.
	 */
	public static boolean getBoolean(Preference preference) {
		return mSharedPreferences.getBoolean(preference.toString(),
				(Boolean) preference.getDefaultValue());
	}

	public static String getString(Preference preference) {
		return mSharedPreferences.getString(preference.toString(),
				(String) preference.getDefaultValue());
	}

	public static int getInt(Preference preference) {
		// getInt and getLong fall back to 0, not to the enum's default.
		return mSharedPreferences.getInt(preference.toString(),0);
	}
	
	public static long getLong(Preference preference) {
		return mSharedPreferences.getLong(preference.toString(),0);
	}

	public static void set(Preference preference, Object value){
		set(preference, value, false);
	}
	
	public static void set(Preference preference, Object value, boolean doNotNotifyListeners){
		// The listener is unregistered around the commit, so this write does not trigger its
		// callback.
		if(doNotNotifyListeners) {
			mSharedPreferences.unregisterOnSharedPreferenceChangeListener(mPreferenceChangeListener);
		}
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		// A value of any other type, including null, matches no branch, and the commit then writes
		// nothing for this key.
		if(value instanceof Boolean){
			editor.putBoolean(preference.toString(), (Boolean) value);
		}else if(value instanceof String){
			editor.putString(preference.toString(), (String) value);
		}else if(value instanceof Integer){
			editor.putInt(preference.toString(), (Integer) value);
		}else if(value instanceof Long) {
			editor.putLong(preference.toString(), (Long) value);
		}
		editor.commit();
		if(doNotNotifyListeners) {
			mSharedPreferences.registerOnSharedPreferenceChangeListener(mPreferenceChangeListener);
		}
	}

	public static void setAllDefaults() {
		// Preferences with a null default are skipped by set, so values already stored for them,
		// such as the tokens, are kept.
		for(Preference preference : Preference.values()){
			set(preference, preference.getDefaultValue());
		}
	}

	public static void setOnPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener){
		// Only the first listener is kept and later calls are ignored. The static field also holds
		// a strong reference, which SharedPreferences does not keep itself.
		if(mPreferenceChangeListener == null){
			mPreferenceChangeListener = listener;
			mSharedPreferences.registerOnSharedPreferenceChangeListener(mPreferenceChangeListener);
		}
	}
}

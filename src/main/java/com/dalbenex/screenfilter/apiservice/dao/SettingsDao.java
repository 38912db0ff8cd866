/*
 * Stores Settings in the app's default SharedPreferences, one key per field, and rebuilds a fresh
 * Settings from them. save writes all twelve values through one editor and commits them
 * synchronously. get reads each key with the matching Settings default, so on a first run or with
 * a missing key the default is used. The filter state is stored by its enum name and restored with
 * valueOf.
 */
package com.dalbenex.screenfilter.apiservice.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dalbenex.screenfilter.apiservice.Settings;

public class SettingsDao {

	private Context context;
	/**
	 * These key strings are the stored format; renaming one leaves values saved earlier unread,
	 * and the default is returned instead.
	 */
	private static final String BRIGHTNESS = "brightness";
	private static final String INTENSITY = "intensity";
	private static final String COLOR = "color";
	private static final String START_TIME = "start_time";
	private static final String END_TIME = "end_time";
	private static final String GRADUATION = "graduation";
	private static final String FILTER_STATE = "filter_state";
	private static final String SHOW_NOTIFICATION = "show_notification";
	private static final String SYSTEM_BRIGHTNESS = "system_brightness";
	private static final String IS_FIRTS_RUN = "is_first_run";
	private static final String PROFILE_ID = "profile_id";
	private static final String CONTACT_EMAIL = "contact_email";
	
	public SettingsDao(Context context) {
		this.context = context;
	}

	public void save(Settings settings) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = pref.edit();
		edit.putInt(BRIGHTNESS, settings.getBrightness());
		edit.putInt(INTENSITY, settings.getIntensity());
		edit.putInt(COLOR, settings.getColor());
		// The morning time is stored under start_time and the evening time under end_time.
		edit.putInt(START_TIME, settings.getMorningTime());
		edit.putInt(END_TIME, settings.getEveningTime());
		edit.putInt(GRADUATION, settings.getGraduation());
		// Requires a non-null filter state, since name() is called on it.
		edit.putString(FILTER_STATE, settings.getFilterState().name());
		edit.putBoolean(SHOW_NOTIFICATION, settings.isShowNotifiaction());
		edit.putInt(SYSTEM_BRIGHTNESS, settings.getSystemBrighntess());
		edit.putBoolean(IS_FIRTS_RUN, settings.isFirstStart());
		edit.putString(PROFILE_ID, settings.getProfileId());
		edit.putString(CONTACT_EMAIL, settings.getContactEmail());
		// commit writes on the calling thread before returning, and its boolean result is not
		// checked.
		edit.commit();
	}

	public Settings get() {
		// Each call builds a new Settings, so the caller gets an independent object rather than a
		// shared one.
		Settings settings = new Settings();
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		
		int brightness = pref.getInt(BRIGHTNESS, Settings.DEFAULT_BRIGHTNESS);
		settings.setBrightness(brightness);
		
		int intensity = pref.getInt(INTENSITY, Settings.DEFAULT_INTENSITY);
		settings.setIntensity(intensity);
	
		int color = pref.getInt(COLOR, Settings.DEFAULT_COLOR);
		settings.setColor(color);
		
		int morningTime = pref.getInt(START_TIME, Settings.DEFAULT_START_TIME);
		settings.setMorningTime(morningTime);

		int eveningTime = pref.getInt(END_TIME, Settings.DEFAULT_END_TIME);
		settings.setEveningTime(eveningTime);
		
		int graduation = pref.getInt(GRADUATION, Settings.DEFAULT_GRADUATION);
		settings.setGraduation(graduation);
		
		int systemBrighntess = pref.getInt(SYSTEM_BRIGHTNESS, Settings.DEFAULT_SYSTEM_BRIGHTNESS);
		settings.setSystemBrighntess(systemBrighntess);
		
		String filterState = pref.getString(FILTER_STATE, Settings.DEFAULT_FILTER_STATE.name());
		// valueOf throws IllegalArgumentException if the stored name no longer matches a constant
		// of Settings.STATE.
		settings.setFilterState(Settings.STATE.valueOf(filterState));
		
		boolean showNotificatopn = pref.getBoolean(SHOW_NOTIFICATION, Settings.DEFAULT_SHOW_NOTIFICATION);
		settings.setShowNotifiaction(showNotificatopn);
		
		boolean isFirstRun = pref.getBoolean(IS_FIRTS_RUN, Settings.DEFAULT_IS_FIRST_RUN);
		settings.setFirstStart(isFirstRun);

		String profileId = pref.getString(PROFILE_ID, Settings.DEFAULT_PROFILE_ID);
		settings.setProfileId(profileId);

		settings.setContactEmail(pref.getString(CONTACT_EMAIL, ""));
		
		return settings;
	}
}

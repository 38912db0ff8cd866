/*
 * Plain mutable holder for filter and app preferences, passed between AppService and its
 * SettingsDao, with public DEFAULT_ values for each setting. Settings never applies those defaults
 * itself: a new instance starts with its field initializers or with Java's zero, false and null
 * values.
 */
package com.dalbenex.screenfilter.apiservice;

import android.graphics.Color;

public class Settings {

	public static enum STATE {
		ON,
		PAUSED,
		OFF;
	}

	/**
	 * These DEFAULT_ fields are static but not final, so any code can reassign them at runtime.
	 */
	public static STATE DEFAULT_FILTER_STATE = STATE.OFF;
	public static boolean DEFAULT_SHOW_NOTIFICATION = true;
	public static int DEFAULT_INTENSITY = 99;
	public static int DEFAULT_BRIGHTNESS = 50;
	/**
	 * Color.parseColor turns the six-digit hex form into a packed ARGB int with full alpha.
	 */
	public static int DEFAULT_COLOR = Color.parseColor("#D60000");
	public static int DEFAULT_START_TIME = 12;
	public static int DEFAULT_END_TIME = 18;
	public static int DEFAULT_GRADUATION = 120;
	public static int DEFAULT_SYSTEM_BRIGHTNESS = 100;
	public static boolean DEFAULT_IS_FIRST_RUN = true;
	public static String DEFAULT_PROFILE_ID = "";
	
	/**
	 * Without initializers these start as false, 0 or null; filterState stays null until set, and
	 * AppService.save treats null as not OFF.
	 */
	private boolean showNotifiaction;
	private int color;
	private int eveningTime;
	private int morningTime;
	private int graduation;
	private STATE filterState;
	private String profileId;
	private int systemBrighntess;

	/**
	 * Unlike DEFAULT_BRIGHTNESS and DEFAULT_INTENSITY, a fresh instance starts both of these at 0.
	 */
	private int brightness = 0;
	private int intensity = 0;
	private String contactEmail = "";
	
	/**
	 * Starts true, matching DEFAULT_IS_FIRST_RUN, so a fresh instance reads as a first start.
	 */
	private boolean isFirstStart = true;

	
	public boolean isFirstStart() {
		return isFirstStart;
	}

	public void setFirstStart(boolean isFirstStart) {
		this.isFirstStart = isFirstStart;
	}

	public int getSystemBrighntess() {
		return systemBrighntess;
	}

	public void setSystemBrighntess(int systemBrighntess) {
		this.systemBrighntess = systemBrighntess;
	}

	public String getContactEmail() { return contactEmail; }

	public void setContactEmail(String contactEmail) { this.contactEmail = contactEmail; }

	public boolean isShowNotifiaction() {
		return showNotifiaction;
	}

	public void setShowNotifiaction(boolean showNotifiaction) {
		this.showNotifiaction = showNotifiaction;
	}

	public String getProfileId() {
		return profileId;
	}

	public void setProfileId(String profileId) {
		this.profileId = profileId;
	}

	public STATE getFilterState() {
		return filterState;
	}

	public void setFilterState(STATE filterState) {
		this.filterState = filterState;
	}

	public int getGraduation() {
		return graduation;
	}

	public void setGraduation(int graduation) {
		this.graduation = graduation;
	}

	public int getMorningTime() {
		return morningTime;
	}

	public void setMorningTime(int morningTime) {
		this.morningTime = morningTime;
	}

	public int getEveningTime() {
		return eveningTime;
	}

	public void setEveningTime(int eveningTime) {
		this.eveningTime = eveningTime;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getIntensity() {
		return intensity;
	}

	public void setIntensity(int intensity) {
		this.intensity = intensity;
	}

	public int getBrightness() {
		return brightness;
	}

	public void setBrightness(int brightness) {
		this.brightness = brightness;
	}
	
}

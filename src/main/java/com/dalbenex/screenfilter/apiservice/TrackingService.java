/*
 * Sends screen views and events to Google Analytics through one app-wide TrackingService.
 * initialize creates it and configures the GoogleAnalytics instance, and getInstance throws until
 * then. Every track method goes through getTracker, which builds and caches one Tracker per
 * TrackerId, and every send is skipped while disabled is true. The AppItem overloads turn an item
 * into a screen path, or into category and action names, and delegate to the String overloads.
 */
package com.dalbenex.screenfilter.apiservice;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TrackingService {

	
	/**
	 * These are passed as labels; the senders lowercase every label, and these are already
	 * lowercase.
	 */
	public static final String TRACK_EVENT_FILTER_COLOR = "filter_color";
	public static final String TRACK_EVENT_FILTER_EVENING_TIME = "filter_evening_time";
	public static final String TRACK_EVENT_FILTER_MORNING_TIME = "filter_morning_time";
	public static final String TRACK_EVENT_FILTER_GRADUCATION = "filter_graduation";
	public static final String TRACK_EVENT_FILTER_PREVIEW = "filter_preview";
	public static final String TRACK_EVENT_STOP_FILTER_BUTTON = "stop_filter_button";
	public static final String TRACK_EVENT_START_FILTER_BUTTON = "start_filter_button";
	public static final String TRACK_EVENT_PAUSE_FILTER_BUTTON = "pause_filter_button";
	public static final String TRACK_EVENT_SETTINGS_NOTIFICATION_OFF = "settings_notification_off";
	public static final String TRACK_EVENT_SETTINGS_NOTIFICATION_ON = "settings_notification_on";
	public static final String TRACK_EVENT_FILTER_NOTIFICATION_START = "notification_start_filter";
	public static final String TRACK_EVENT_FILTER_NOTIFICATION_PAUSE = "notification_pause_filter";
	public static final String TRACK_EVENT_LM_SCIENCE = "left_menu_science";
	public static final String TRACK_EVENT_LM_SHARE = "left_menu_share";
	public static final String TRACK_EVENT_LM_FEEDBACK = "left_menu_feedback";
	public static final String TRACK_EVENT_LM_EYE_CARE_PLUS = "left_menu_eye_care_plus";
	public static final String TRACK_EVENT_LM_RATE = "left_menu_rate";
	public static final String TRACK_EVENT_LM_POLICY = "left_menu_policy";
	public static final String TRACK_EVENT_LM_TERMOFUSE = "left_menu_termofuse";
	public static final String TRACK_EVENT_LM_FITNESS = "left_menu_fitness";
	public static final String TRACK_EVENT_LM_ABOUT = "left_menu_about";
	public static final String TRACK_EVENT_LM_SETTING = "left_menu_setting";
	public static final String TRACK_EVENT_MARSHMALLOW_DEVICE = "marshmallow_device";
	public static final String TRACK_EVENT_OVERLAY_PERMISSION_ACCEPTED = "overlay_permission_accepted";
	public static final String TRACK_EVENT_OVERLAY_PERMISSION_DENIED = "overlay_permission_denied";
	public static final String TRACK_EVENT_SETTING_MARSHMALLOW_ACCEPTED = "setting_permission_accepted";
	public static final String TRACK_EVENT_SETTING_MARSHMALLOW_DENIED = "setting_permission_denied";
			
			

	private static TrackingService INSTANCE = null;
	/**
	 * With dry run off, hits are sent rather than only processed locally; LOG_LEVEL goes to the
	 * SDK logger as is.
	 */
	private static final boolean DRY_RUN = false;
	private static final int LOG_LEVEL = 2;

	/**
	 * Only the first call creates the instance; later calls, even with another Context, are
	 * ignored.
	 */
	public static void initialize(Context context){
		if (INSTANCE == null) {
			INSTANCE = new TrackingService(context);
		}
	}

	public static TrackingService getInstance(){
		if (INSTANCE == null) {
			throw new IllegalStateException("service not initialized");
		}
		return INSTANCE;
	}


	private final Context context;
	private final GoogleAnalytics analytics;
	/**
	 * Filled lazily by getTracker and read only inside synchronized methods.
	 */
	private Map<TrackerId, Tracker> trackers = new HashMap<TrackerId, Tracker>();
	/**
	 * Defaults to false, so tracking is on until setDisabled(true) is called.
	 */
	private boolean disabled;

	private TrackingService(Context context){

		this.context = context;

		analytics = GoogleAnalytics.getInstance(context);
		analytics.setDryRun(DRY_RUN);
		analytics.getLogger().setLogLevel(LOG_LEVEL);
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	public synchronized Tracker getTracker(){
		return getTracker(TrackerId.APP);
	}

	public synchronized Tracker getTracker(final TrackerId trackerId){

		// Builds and configures a tracker on the first request for this id; later calls reuse the
		// cached one, so the settings below apply to every hit it sends.
		if(!trackers.containsKey(trackerId)){

			final Tracker tracker = analytics.newTracker(trackerId.getProperty());

			tracker.setLanguage(Locale.getDefault().getLanguage());

			tracker.enableAdvertisingIdCollection(true);
			tracker.setAnonymizeIp(true);

			trackers.put(trackerId, tracker);
		}

		return trackers.get(trackerId);
	}

	public synchronized void trackScreen(final AppItem appItem){
		// MAIN_PAGE and MENU have no path, so for them this sends a screen name of null.
		trackScreen(appItem.getPath());
	}

	/**
	 * Appends the extension after a slash: SCIENCE with extension x gives /science/x. For items
	 * without a path the text becomes null/x.
	 */
	public synchronized void trackScreen(final AppItem appItem, final String extension){
		trackScreen(appItem.getPath() + "/" + extension);
	}

	public synchronized void trackScreen(final String path){
		if (!disabled) {
			final Tracker tracker = getTracker();
			tracker.setScreenName(path);
			tracker.send(new HitBuilders.ScreenViewBuilder().build());
			// Clears the screen name on the shared tracker after the hit so it is not carried into
			// later hits.
			tracker.setScreenName(null);
		}
	}
	
	/**
	 * Category is the item's Type name and action is its constant name: MENU with
	 * left_menu_science sends category left_menu, action menu and label left_menu_science.
	 */
	public synchronized void trackEvent(final AppItem appItem, final String event){
		trackEvent(appItem.getType().name(), appItem.name(), event);
	}

	public synchronized void trackValue(final AppItem appItem, final String event, final int value){
		trackValue(appItem.getType().name(), appItem.name(), event, value);
	}

	public synchronized void trackColor(final AppItem appItem, final String event, final String value){
		trackColor(appItem.getType().name(), appItem.name(), event, value);
	}

	/**
	 * Each argument is lowercased with the default locale, so while tracking is enabled a null
	 * category, action or label throws NullPointerException.
	 */
	public synchronized void trackEvent(final String category, final String action, final String label){

		if (!disabled) {
			final Tracker tracker = getTracker();
			tracker.send(new HitBuilders.EventBuilder()
					.setCategory(category.toLowerCase())
					.setAction(action.toLowerCase())
					.setLabel(label.toLowerCase())
					.build());
		}

	}

	/**
	 * Same as trackEvent, but also attaches the int as the event value.
	 */
	public synchronized void trackValue(final String category, final String action, final String label, final int value){

		if (!disabled) {
			final Tracker tracker = getTracker();
			tracker.send(new HitBuilders.EventBuilder()
					.setCategory(category.toLowerCase())
					.setAction(action.toLowerCase())
					.setLabel(label.toLowerCase())
					.setValue(value)
					.build());
		}

	}

	/**
	 * The value is stored as an extra hit parameter keyed by the label as given, not lowercased,
	 * while the label field itself is lowercased.
	 */
	public synchronized void trackColor(final String category, final String action, final String label, final String value){

		if (!disabled) {
			final Tracker tracker = getTracker();
			tracker.send(new HitBuilders.EventBuilder()
					.setCategory(category.toLowerCase())
					.setAction(action.toLowerCase())
					.setLabel(label.toLowerCase())
					.set(label,value)
					.build());
		}

	}
}

/*
 * Holds one app-wide AppService that reads and writes Settings through a SettingsDao. On each save
 * it also brings the notification, the filter hours and the filter layer in line with the saved
 * values. initialize must run before getInstance, and only its first call creates the instance.
 */
package com.dalbenex.screenfilter.apiservice;

import android.content.Context;

import com.dalbenex.screenfilter.apiservice.dao.SettingsDao;
import com.dalbenex.screenfilter.apiservice.notification.NotificationService;
import com.dalbenex.screenfilter.apiservice.services.FilterInitializer;
import com.dalbenex.screenfilter.apiservice.services.LayerService;

public class AppService {

	private static AppService INSTANCE = null;

	public static void initialize(Context context) {
		if(INSTANCE == null) {
			INSTANCE = new AppService(context);
		}
	}
	
	public static AppService getInstance() {
		if(INSTANCE == null) {
			throw new IllegalStateException("service not initialized");
		}
		return INSTANCE;
	}
	
	private final Context context;
	private final SettingsDao settingsDao;
	
	private AppService(Context context) {
		this.context = context;
		this.settingsDao = new SettingsDao(context);
	}
	
	public Settings getSettings() {
		return settingsDao.get();
	}
	
	public void save(Settings settings) {
		settingsDao.save(settings);

		// The notification shows for ON and PAUSED; a null state also passes this test because it
		// is not OFF.
		if(settings.isShowNotifiaction() && settings.getFilterState() != Settings.STATE.OFF) {
			NotificationService.createOrUpdateNotification(context);
		}
		else {
			NotificationService.closeNotifiation(context);
		}

		FilterInitializer.updateHours(context);
		// Only ON starts the layer; PAUSED and OFF leave LayerService untouched in this method.
		if(settings.getFilterState() == Settings.STATE.ON) {
			LayerService.getInstance().startFilter();
		}
		
	}
	
	
}

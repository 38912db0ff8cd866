/*
 * Applies the action broadcast by UpdateFilterStateService. While MainActivity is open, it toggles
 * the state between ON and PAUSED through that activity. Otherwise it either pauses the overlay
 * through LayerService and saves PAUSED, or saves ON. Each branch records a tracking event under
 * the main page.
 */
package com.dalbenex.screenfilter.apiservice.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalbenex.screenfilter.MainActivity;
import com.dalbenex.screenfilter.apiservice.AppItem;
import com.dalbenex.screenfilter.apiservice.AppService;
import com.dalbenex.screenfilter.apiservice.Settings;
import com.dalbenex.screenfilter.apiservice.TrackingService;
import com.dalbenex.screenfilter.apiservice.services.LayerService;

public class UpdateStateReceiver extends BroadcastReceiver {

	public static final String UPDATE_MAIN = "UPDATE_MAIN";
	public static final String REMOVE_FILTER = "REMOVE_FILTER";
	public static final String START_FILTER= "START_FILTER";
	
    @Override
    public void onReceive(Context context, Intent intent) {
    	AppService appService = AppService.getInstance();
		Settings settings = appService.getSettings();

    	// Any action other than UPDATE_MAIN or REMOVE_FILTER falls to the last branch and is
    	// handled as START_FILTER.
    	if (UPDATE_MAIN.equals(intent.getAction())) {
    		// Only ON leads to a pause; PAUSED or OFF both switch to ON.
    		if (settings.getFilterState() == Settings.STATE.ON) {
                MainActivity.getInstance().updateOnOffState(Settings.STATE.PAUSED);
                TrackingService.getInstance().trackEvent(AppItem.MAIN_PAGE, "notification_pause_filter");
            } else {
                MainActivity.getInstance().updateOnOffState(Settings.STATE.ON);
                TrackingService.getInstance().trackEvent(AppItem.MAIN_PAGE, "notification_start_filter");
            }
    	} else if (REMOVE_FILTER.equals(intent.getAction())) {
    		TrackingService.getInstance().trackEvent(AppItem.MAIN_PAGE, "notification_pause_filter");
    		// The overlay is paused first, and then the state is saved as PAUSED rather than OFF,
    		// the same state the UPDATE_MAIN branch sets.
    		LayerService.getInstance().pauseFilter();
    		settings.setFilterState(Settings.STATE.PAUSED);
    		appService.save(settings);
    	} else {
    		TrackingService.getInstance().trackEvent(AppItem.MAIN_PAGE, "notification_start_filter");
    		settings.setFilterState(Settings.STATE.ON);
    		appService.save(settings);
    	}
    }
    
    
    
}

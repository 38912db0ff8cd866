/*
 * Runs when the notification is tapped and turns the tap into one broadcast for
 * UpdateStateReceiver. It sends UPDATE_MAIN when MainActivity has an instance. Otherwise it sends
 * REMOVE_FILTER if the filter is ON, and START_FILTER in any other state.
 */
package com.dalbenex.screenfilter.apiservice.notification;

import android.app.IntentService;
import android.content.Intent;

import com.dalbenex.screenfilter.MainActivity;
import com.dalbenex.screenfilter.apiservice.AppService;
import com.dalbenex.screenfilter.apiservice.Settings;

public class UpdateFilterStateService extends IntentService {

	
	public UpdateFilterStateService() {
		// IntentService needs a name for its worker thread, and the class's simple name is used.
		super(UpdateFilterStateService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		AppService appService = AppService.getInstance();
		Settings settings = appService.getSettings();
		// The intent carries only an action, with no component or extras, so any receiver
		// registered for that action gets it.
		Intent i = new Intent();
	    if (MainActivity.getInstance() !=null) {
	    	i.setAction(UpdateStateReceiver.UPDATE_MAIN);
    	} else if (settings.getFilterState() == Settings.STATE.ON) {
    	    i.setAction(UpdateStateReceiver.REMOVE_FILTER);
    	} else {
    		i.setAction(UpdateStateReceiver.START_FILTER);
    	}
    	this.sendBroadcast(i);	    
	}

}

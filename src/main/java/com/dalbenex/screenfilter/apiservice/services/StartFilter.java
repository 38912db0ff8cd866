/*
 * Receives the daily evening alarm from FilterInitializer and starts LayerService, whose
 * onStartCommand adds the overlay and schedules it.
 */
package com.dalbenex.screenfilter.apiservice.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StartFilter extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent i) {
        context.startService(new Intent(context, LayerService.class));
    }
}

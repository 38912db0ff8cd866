/*
 * Keeps one daily alarm that broadcasts to StartFilter at the evening hour from settings, so the
 * overlay service is started each evening, and brings it back after boot. initialize starts the
 * filter and registers the alarm only when none exists, updateHours re-registers it with the
 * current evening hour only when one exists, and cancelAll removes it. All three find the alarm
 * through the same request code and an explicit StartFilter intent, so a FLAG_NO_CREATE lookup
 * that returns null is how each one learns that no alarm is set.
 */
package com.dalbenex.screenfilter.apiservice.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalbenex.screenfilter.apiservice.AppService;
import com.dalbenex.screenfilter.apiservice.Settings;

import java.util.Calendar;

public class FilterInitializer extends BroadcastReceiver {

    /**
     * Shared by every lookup and registration below; a PendingIntent matches only with the same
     * code and intent, so changing it in one place would leave an existing alarm unreachable.
     */
    private static int START_REQUEST_CODE = 1337;

    /**
     * Does nothing when no alarm is registered, because FLAG_NO_CREATE returns null instead of
     * creating a PendingIntent.
     */
    public static void cancelAll(Context c) {
        AlarmManager alarmMgr = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(c, StartFilter.class);
        PendingIntent startFilterReminder = PendingIntent.getBroadcast(c, START_REQUEST_CODE, intent, PendingIntent.FLAG_NO_CREATE);
        if (startFilterReminder != null) {
            alarmMgr.cancel(startFilterReminder);
            // Cancelled too, so updateHours no longer finds it and initialize registers it anew.
            startFilterReminder.cancel();
        }
    }

    /**
     * Calling this again never stacks alarms or moves an existing one. startFilter throws
     * IllegalStateException while LayerService has no bound instance; that is caught and ignored,
     * so the alarm is still registered.
     */
    public static void initialize(Context c) {
        Settings settings = AppService.getInstance().getSettings();
        AlarmManager alarmMgr = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);

        try {
            LayerService.getInstance().startFilter();
        } catch (Exception e) {
        }
        // start filter
        Intent intent = new Intent(c, StartFilter.class);
        PendingIntent startFilterReminder = PendingIntent.getBroadcast(c, START_REQUEST_CODE, intent, PendingIntent.FLAG_NO_CREATE);

        if (startFilterReminder == null) {
            // The trigger is today at the evening hour, on the minute; once that hour has passed,
            // the time lies in the past and AlarmManager delivers a past repeating alarm right
            // away.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, settings.getEveningTime());
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);

            // Start the filter every 24h at the evening time
            PendingIntent statusReminderBroadcast = PendingIntent.getBroadcast(c, START_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmMgr.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, statusReminderBroadcast);
        }
    }

    /**
     * Moves an existing alarm to the evening hour now in settings, for example after it was
     * changed; with no alarm registered it does nothing, so it cannot switch the schedule on.
     */
    public static void updateHours(Context c) {
        AlarmManager alarmMgr = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        Settings appSettings = AppService.getInstance().getSettings();

        // start filter
        Intent intent = new Intent(c, StartFilter.class);
        PendingIntent startFilterReminder = PendingIntent.getBroadcast(c, START_REQUEST_CODE, intent, PendingIntent.FLAG_NO_CREATE);

        if (startFilterReminder != null) {
            alarmMgr.cancel(startFilterReminder);
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, appSettings.getEveningTime());
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);

            // Start the filter every 24h at the evening time
            PendingIntent statusReminderBroadcast = PendingIntent.getBroadcast(c, START_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmMgr.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, statusReminderBroadcast);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Alarms do not survive a reboot, so for any filter state other than OFF the service is
        // started and the alarm is registered again.
        if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
            if (!AppService.getInstance().getSettings().getFilterState().equals(Settings.STATE.OFF)) {
                context.startService(new Intent(context, LayerService.class));
                initialize(context);
            }
        }
    }
}

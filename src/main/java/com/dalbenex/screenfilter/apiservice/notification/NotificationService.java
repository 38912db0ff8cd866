/*
 * Builds the app's ongoing status notification from the current filter state and posts it only
 * outside the daytime window. One static builder is created on the first call. Later calls only
 * refresh its big text and content text, so what was set at creation, such as the tap intent,
 * icons and colour, stays. Tapping the notification starts UpdateFilterStateService. notify and
 * closeNotifiation share NOTIFICATION_ID, so cancelling removes what was posted.
 */
package com.dalbenex.screenfilter.apiservice.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.dalbenex.screenfilter.R;
import com.dalbenex.screenfilter.apiservice.AppService;
import com.dalbenex.screenfilter.apiservice.Settings;

import java.util.Calendar;

public class NotificationService {

	public static final String QUICK_ON_OFF = "quick_on_off";
	public static final int NOTIFICATION_ID = 1337;

	/**
	 * Holds the latest build result even when it was not posted, so getNotification can return one
	 * that is not on screen, or null before the first call.
	 */
	private static Notification notification;
	public static NotificationCompat.Builder builder = null;
	
	public static Notification getNotification() {
		return notification;
	}
	
	public static void createOrUpdateNotification(Context context) {
		Settings settings = AppService.getInstance().getSettings();
		
    	//Create Pending Intent.
    	Intent updateServiceIntent = new Intent(context, UpdateFilterStateService.class);
    	// Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse and update the same
    	// PendingIntent.
    	PendingIntent pendUpdateService = PendingIntent.getService(context, 0, updateServiceIntent,PendingIntent.FLAG_UPDATE_CURRENT);

    	String state = null;
    	String desc = null;
		// A state outside these three cases leaves both state and desc null.
		switch (settings.getFilterState()) {
		case PAUSED:
			state = context.getResources().getString(R.string.notification_paused_state);
			desc = context.getResources().getString(R.string.notification_paused_state_big_text);
			break;
		case ON:
			state = context.getResources().getString(R.string.notification_on_state);
			desc = context.getResources().getString(R.string.notification_on_state_big_text);
			break;
		case OFF:
			state = context.getResources().getString(R.string.notification_off_state);
			desc = context.getResources().getString(R.string.notification_off_state_big_text);
			break;
		default:
			break;
		}

		NotificationCompat.BigTextStyle descText = new NotificationCompat.BigTextStyle();
		descText.setBigContentTitle(context.getResources().getString(R.string.app_name));
		descText.bigText(desc);
		
		if (builder == null) {
	    	// Minimum priority, secret lock-screen visibility, no sound or vibration, and ongoing
	    	// without auto-cancel make a silent entry that stays after it is tapped.
	    	builder = new NotificationCompat.Builder(context).
		        setStyle(descText).
				setContentTitle(context.getResources().getString(R.string.app_name)).
				setContentText(state).
				setColor(ContextCompat.getColor(context,R.color.notification_background)).
				setPriority(Notification.PRIORITY_MIN).
				setLargeIcon(BitmapFactory.decodeResource(context.getResources(),R.drawable.notification_icon)).
				setSmallIcon(R.drawable.ic_notification).
				setContentIntent(pendUpdateService).
				setVisibility(Notification.VISIBILITY_SECRET).
				setOngoing(true).
				setVibrate(null).
				setSound(null).
				setAutoCancel(false);
		} else {
			builder.setStyle(descText).
			setContentText(state);
		}
		notification = builder.build();
		
		// Posted only at night. With morning 7 and evening 21, hours 6, 21 and 22 post the
		// notification, while hour 12 only rebuilds it.
		int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		if (currentHour < settings.getMorningTime() || currentHour >= settings.getEveningTime()) {
			notify(context, notification);
		}
	
    }
	
	public static void closeNotifiation(Context context) {
	    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	    // Uses the same id as notify, so it removes the notification that was posted.
	    manager.cancel(NOTIFICATION_ID);
	}
	
	private static void notify(Context context, Notification notification) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    	manager.notify(NOTIFICATION_ID, notification);
	}

}

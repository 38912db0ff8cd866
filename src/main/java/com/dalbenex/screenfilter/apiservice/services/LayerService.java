/*
 * Foreground service that lays a full-screen, untouchable, colored view over other windows and
 * sets system brightness, fading the color in after the evening hour and out before the morning
 * hour. Other code reaches it through a static INSTANCE, which is filled once initialize binds and
 * the binder returns the running object. scheduleFilter runs the evening ramp in five-minute steps
 * on one Handler and posts decreaseIntensity for the morning. That fade ends in stopFilter, which
 * removes the view, restores brightness and stops the service. Clearing the shared Handler cancels
 * every pending step.
 */
package com.dalbenex.screenfilter.apiservice.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.dalbenex.screenfilter.Utils.Utills;
import com.dalbenex.screenfilter.apiservice.AppService;
import com.dalbenex.screenfilter.apiservice.Settings;
import com.dalbenex.screenfilter.apiservice.notification.NotificationService;

import java.util.Calendar;

public class LayerService extends Service {
    /**
     * Set only in onServiceConnected; it is static so receivers and FilterInitializer can reach
     * the running service.
     */
    private static LayerService INSTANCE;
    /**
     * Context from the last initialize call; startFilter, stopFilter and onCreate use it to start,
     * unbind and post the notification.
     */
    private static Context mContext;
    /**
     * Created only while no instance is known, then reused for later binds and for the unbind in
     * stopFilter.
     */
    private static ServiceConnection connection;
    /**
     * Five minutes in milliseconds, the step between intensity updates in both ramps.
     */
    private static int FIVE_MIN_INTERVAL = 300000;
    /**
     * Set when a client binds; stopFilter unbinds only while it is true, so a second stop does not
     * unbind again.
     */
    private static boolean isBound = false;
    /**
     * Null while no overlay is attached; onStartCommand adds one only then, and stopFilter resets
     * it.
     */
    public LinearLayout linearLayout;
    private WindowManager wm;
    private WindowManager.LayoutParams layoutParams;
    private Handler handler = new Handler();

    private AppService appService;
    private Settings settings;
    private final IBinder mBinder = new LocalBinder();

    /**
     * Handler delays count uptime, which stops during deep sleep, so this reruns scheduleFilter
     * when the screen turns on to bring intensity up to the current time.
     */
    BroadcastReceiver screenStateListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                LayerService.getInstance().scheduleFilter();
            }
        }
    };

    /**
     * Binds with BIND_AUTO_CREATE, creating the service if needed. INSTANCE is filled later, in
     * onServiceConnected, so getInstance still throws right after this returns. Each call binds
     * again with the same connection.
     */
    public static void initialize(Context context) {
        mContext = context;
        if (INSTANCE == null) {
            connection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName className, IBinder service) {
                    // Bound to LayerService, cast the IBinder and get the LayerService instance
                    LocalBinder binder = (LocalBinder) service;
                    LayerService.INSTANCE = binder.getService();
                }

                @Override
                public void onServiceDisconnected(ComponentName className) {
                }
            };
        }
        Intent intent = new Intent(context, LayerService.class);
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    public static LayerService getInstance() {
        if (INSTANCE == null) {
            throw new IllegalStateException("service not initialized");
        }
        return INSTANCE;
    }

    @Override
    public IBinder onBind(Intent intent) {
        isBound = true;
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind, not onBind, for a later bind.
        return true;
    }

    /**
     * Each start reloads settings, adds the overlay when it is missing, binds to itself when no
     * instance is known and reschedules; START_STICKY asks the system to recreate the service
     * after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        appService = AppService.getInstance();
        settings = appService.getSettings();
        if (linearLayout == null) {
            addLayer();
        }
        if (INSTANCE == null) {
            initialize(this);
        }
        scheduleFilter();
        return Service.START_STICKY;
    }

    /**
     * The screen-on receiver is registered here and unregistered in onDestroy; startForeground
     * keeps the service running under the notification built just before it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler();
        appService = AppService.getInstance();
        settings = appService.getSettings();
        registerReceiver(screenStateListener, new IntentFilter(Intent.ACTION_SCREEN_ON));

        // Update notification message
        NotificationService.createOrUpdateNotification(mContext);
        startForeground(NotificationService.NOTIFICATION_ID, NotificationService.getNotification());
    }

    /**
     * Alpha comes from the intensity setting and RGB from the color setting. Brightness is a
     * percentage scaled to 0-255, so 40 gives (int) (0.4 * 255) = 102.
     */
    public void addLayer() {
        wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        linearLayout = new LinearLayout(this);
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        linearLayout.setBackgroundColor(Color.argb(settings.getIntensity(), Color.red(settings.getColor()), Color.green(settings.getColor()), Color.blue(settings.getColor())));
        layoutParams.format = PixelFormat.TRANSPARENT;
        wm.addView(linearLayout, layoutParams);
        // set default brightness
        android.provider.Settings.System.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, (int) ((settings.getBrightness() / 100f) * 255));
    }

    /**
     * When Utills.isFilterRunning reports true, the service is started again, which runs
     * onStartCommand and restores the overlay; otherwise only the schedule is refreshed. With no
     * overlay it also binds again through initialize.
     */
    public void startFilter() {
        if (Utills.isFilterRunning()) {
            mContext.startService(new Intent(mContext, LayerService.class));
        } else {
            scheduleFilter();
        }
        if (linearLayout == null) {
            initialize(mContext);
        }
    }

    /**
     * Tears down in order: overlay view, brightness back to the stored system value, foreground
     * state and notification, then the service itself. Failures in the first two steps are ignored
     * so the rest still runs.
     */
    public void stopFilter() {
        try {
            wm.removeViewImmediate(linearLayout);
        } catch (Exception e) {
        }
        try {
            android.provider.Settings.System.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, settings.getSystemBrighntess());
        } catch (Exception e) {
        }
        // Cleared so that a later onStartCommand attaches a fresh overlay.
        linearLayout = null;
        stopForeground(true);
        // close notification and stop service
        NotificationService.closeNotifiation(mContext);
        stopSelf();
        // clear callbacks
        handler.removeCallbacksAndMessages(null);
        if (isBound) {
            isBound = false;
            mContext.unbindService(connection);
        }
    }

    /**
     * The view stays attached but becomes transparent and brightness returns to the stored system
     * value; the service keeps running, and errors such as a missing overlay are ignored.
     */
    public void pauseFilter() {
        // The ramp and fade tasks would paint the overlay again; starting reschedules them.
        handler.removeCallbacksAndMessages(null);
        if (Utills.isFilterRunning()) {
            try {
                android.provider.Settings.System.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, settings.getSystemBrighntess());
                linearLayout.setBackgroundColor(Color.TRANSPARENT);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Morning fade: every five minutes the intensity is scaled by the minutes left before the
     * morning hour, divided by the graduation.
     */
    public void decreaseIntensity() {
        final Settings settings = AppService.getInstance().getSettings();
        handler.post(new Runnable() {

            @Override
            public void run() {
                int morningTime = settings.getMorningTime();

                Calendar calendar = Calendar.getInstance();
                int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
                // Minutes left until morning: with morning 7 at 6:40 this is (7-6-1)*60+60-40 =
                // 20. With graduation 60 the intensity becomes one third; at 6:00 it is still
                // full. Outside that window the filter stops.
                double diff = (morningTime - currentHour - 1) * 60 + 60 - calendar.get(Calendar.MINUTE);
                // At or after the morning hour diff is zero or below, so this branch ends the
                // night by stopping the filter.
                if (diff > 0 && diff <= settings.getGraduation()) {
                    int intensity = (int) (settings.getIntensity() * (diff / settings.getGraduation()));
                    if (linearLayout != null) {
                        linearLayout.setBackgroundColor(Color.argb(intensity, Color.red(settings.getColor()), Color.green(settings.getColor()), Color.blue(settings.getColor())));
                    }
                    handler.postDelayed(this, FIVE_MIN_INTERVAL);
                } else {

                    stopFilter();
                }
            }
        });
    }

    /**
     * Returns false only when both hold: minutes until morning within the graduation, and minutes
     * past evening within it. With morning 7, evening 21 and graduation 60, 06:30 gives 30 and
     * -870, so false; 23:00 gives -960 and 120, so true.
     */
    private boolean isStabilPeriod() {
        boolean stabPeriod = true;
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int min = now.get(Calendar.MINUTE);
        int morningTime = settings.getMorningTime();
        int eveningTime = settings.getEveningTime();
        double diffM = (morningTime - hour) * 60 - min;
        if (diffM <= settings.getGraduation() && (hour - eveningTime) * 60 + min <= settings.getGraduation()) {
            stabPeriod = false;
        }
        return stabPeriod;
    }

    /**
     * onServiceConnected casts the IBinder it receives to this type to get the running service.
     */
    public class LocalBinder extends Binder {
        public LayerService getService() {
            // Return this instance of LayerService so clients can call public methods
            return LayerService.this;
        }
    }

    /**
     * Cancels all pending steps and reloads settings; only in state ON is a task posted, so any
     * other state leaves nothing scheduled. appService must already be set by onCreate or
     * onStartCommand.
     */
    public void scheduleFilter() {
        // clear current schedules
        handler.removeCallbacksAndMessages(null);
        settings = appService.getSettings();
        // check if filter is enabled
        if (settings.getFilterState() == Settings.STATE.ON) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (Utills.isFilterRunning()) {
                        android.provider.Settings.System.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, (int) ((settings.getBrightness() / 100f) * 255));
                    }
                    int eveningTime = settings.getEveningTime();
                    Calendar calendar = Calendar.getInstance();
                    int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
                    // Minutes past evening: evening 21 at 21:30 gives 30, and with graduation 60
                    // the intensity is half; it starts from 0 at 21:00 and is full at 22:00.
                    // Before the evening hour the value is negative and the ramp is skipped.
                    double diff = (currentHour - eveningTime) * 60 + calendar.get(Calendar.MINUTE);
                    // Before the evening hour diff is negative, so this branch also handles
                    // daytime and the hours after the ramp.
                    if (diff >= 0 && diff <= settings.getGraduation()) {
                        int intensity = (int) (settings.getIntensity() * (diff / settings.getGraduation()));
                        if (linearLayout != null) {
                            linearLayout.setBackgroundColor(Color.argb(intensity, Color.red(settings.getColor()), Color.green(settings.getColor()), Color.blue(settings.getColor())));
                        }
                        handler.postDelayed(this, FIVE_MIN_INTERVAL);
                    } else {
                        // Full intensity is painted only when isStabilPeriod allows it; in either
                        // case one delayed task starts the morning fade.
                        if (linearLayout != null && isStabilPeriod()) {
                            linearLayout.setBackgroundColor(Color.argb(settings.getIntensity(), Color.red(settings.getColor()), Color.green(settings.getColor()), Color.blue(settings.getColor())));
                        }
                        // Calendar is lenient, so DAY_OF_MONTH plus one rolls into the next month
                        // at a month's end.
                        Calendar startDecreaseCalendar = Calendar.getInstance();
                        if (currentHour >= eveningTime) {
                            // the morning is on the next day
                            startDecreaseCalendar.set(Calendar.DAY_OF_MONTH, startDecreaseCalendar.get(Calendar.DAY_OF_MONTH) + 1);
                        }
                        // Morning 7 with graduation 75 gives hour 7-2=5 and minute (60-15)%60=45,
                        // so 05:45. Seconds keep their current value.
                        startDecreaseCalendar.set(Calendar.HOUR_OF_DAY, settings.getMorningTime() - (int) Math.ceil(settings.getGraduation() / 60.0));
                        startDecreaseCalendar.set(Calendar.MINUTE, (60 - settings.getGraduation() % 60) % 60);
                        // Negative once the fade start has passed today, for example 06:30 against
                        // a 06:00 start; the Handler then runs the task at once.
                        long initialDelay = startDecreaseCalendar.getTimeInMillis() - calendar.getTimeInMillis();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                decreaseIntensity();
                            }
                        }, initialDelay);
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration made in onCreate.
        unregisterReceiver(screenStateListener);
    }
}

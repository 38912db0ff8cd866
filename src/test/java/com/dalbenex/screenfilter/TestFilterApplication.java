/*
 * Extends FilterApplication for tests. Before the app's own onCreate, it resets static singletons
 * and fields by reflection and writes fixed system settings. It routes binds and starts of
 * LayerService to a single service built with Robolectric. Static helpers let tests grant access,
 * shift the clock by replacing the default time zone, run the next queued main-looper task, and
 * read the hits the tracker recorded.
 */
package com.dalbenex.screenfilter;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;

import com.dalbenex.screenfilter.Utils.ResourceService;
import com.dalbenex.screenfilter.Utils.TypeFaceService;
import com.dalbenex.screenfilter.apiservice.AppService;
import com.dalbenex.screenfilter.apiservice.TrackingService;
import com.dalbenex.screenfilter.apiservice.dao.DataService;
import com.dalbenex.screenfilter.apiservice.notification.NotificationService;
import com.dalbenex.screenfilter.apiservice.services.LayerService;

import android.app.AppOpsManager;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * FilterApplication with the part of the host that Robolectric leaves out: LayerService is
 * created when it is bound, its binder is handed over, and start intents reach it. Before the
 * app starts, the singletons a previous test left behind are cleared.
 */
public class TestFilterApplication extends FilterApplication {

    /**
     * Captured when the class loads, before any test moves the zone, and restored in onCreate so
     * each application begins in the device's zone.
     */
    private static final TimeZone DEVICE_TIME_ZONE = TimeZone.getDefault();

    /**
     * Null until LayerService is first bound or started; afterwards every bind and start reuses
     * it.
     */
    private ServiceController<LayerService> layerService;

    @Override
    public void onCreate() {
        // Static fields are not cleared when a new application is created, so they are nulled
        // before super.onCreate builds fresh instances.
        for (Class<?> type : new Class<?>[]{ResourceService.class, TypeFaceService.class, AppService.class,
                TrackingService.class, DataService.class, LayerService.class}) {
            set(type, "INSTANCE", null);
        }
        set(LayerService.class, "isBound", false);
        set(MainActivity.class, "instance", null);
        NotificationService.builder = null;
        MyGoalActivity.selectedGoals.clear();
        TimeZone.setDefault(DEVICE_TIME_ZONE);
        // A device always has a screen brightness and an id.
        android.provider.Settings.System.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, 200);
        android.provider.Settings.Secure.putString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "0123456789abcdef");
        super.onCreate();
    }

    /**
     * Sets a static field by reflection, accessible even when private. A missing field becomes an
     * AssertionError, so renaming one of these fields fails every test at startup.
     */
    private static void set(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Only explicit intents naming LayerService match; intents with no component never do.
     */
    private boolean isLayerService(Intent intent) {
        return intent.getComponent() != null && LayerService.class.getName().equals(intent.getComponent().getClassName());
    }

    /** The one LayerService of this process, created the first time it is bound or started. */
    private ServiceController<LayerService> layerService(Intent intent) {
        if (layerService == null) {
            // Only create runs here: the first intent builds the service, and later intents reuse
            // it unchanged.
            layerService = Robolectric.buildService(LayerService.class, intent).create();
        }
        return layerService;
    }

    @Override
    public boolean bindService(Intent service, ServiceConnection connection, int flags) {
        if (!isLayerService(service)) {
            return super.bindService(service, connection, flags);
        }
        // The connection is told synchronously, so the caller holds the binder before bindService
        // returns.
        connection.onServiceConnected(service.getComponent(), layerService(service).get().onBind(service));
        return true;
    }

    @Override
    public void unbindService(ServiceConnection connection) {
        // Calls onUnbind with a null intent whichever connection is passed, and does nothing if
        // the service was never created.
        if (layerService != null) {
            layerService.get().onUnbind(null);
        }
    }

    @Override
    public ComponentName startService(Intent service) {
        if (!isLayerService(service)) {
            return super.startService(service);
        }
        // Each start is delivered with flags 0 and start id 1.
        layerService(service).withIntent(service).startCommand(0, 1);
        return service.getComponent();
    }

    /** Delivers the LayerService start intents that other contexts than this one recorded. */
    public static void deliverStartedServices() {
        TestFilterApplication app = (TestFilterApplication) RuntimeEnvironment.getApplication();
        // Drains the application's queue of started services, delivering LayerService intents and
        // discarding the rest.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (app.isLayerService(intent)) {
                app.startService(intent);
            }
        }
    }

    /** Grants or denies the overlay and write-settings access, as the system screens would. */
    public static void grantAccess(boolean overlay, boolean writeSettings) {
        ShadowSettings.setCanDrawOverlays(overlay);
        AppOpsManager appOps = (AppOpsManager) RuntimeEnvironment.getApplication().getSystemService(APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), RuntimeEnvironment.getApplication().getPackageName(),
                writeSettings ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    /** Moves the device's clock, through its time zone, so that the local time is hour:minute now. */
    public static void atLocalTime(int hour, int minute) {
        // Time of day in UTC is currentTimeMillis() modulo a day. For example, at 10:00 UTC and a
        // target of 22:30, the offset is 22:30 minus 10:00 plus 10 s, which is 12:30:10. useOffset
        // turns that into minus 11:29:50, and the local time becomes 22:30:10. The extra 10 s puts
        // the clock just past the minute.
        useOffset((hour * 60 + minute) * 60 * 1000L - System.currentTimeMillis() % DAY + 10000);
    }

    /** Moves the device's clock, through its time zone, on by the given milliseconds. */
    public static void moveClock(long millis) {
        // Builds on the current zone's raw offset, so repeated moves add up.
        useOffset(TimeZone.getDefault().getRawOffset() + millis);
    }

    private static final long DAY = 24 * 60 * 60 * 1000L;

    /** Makes the device's time zone this offset from UTC, taken within one day. */
    private static void useOffset(long offset) {
        // Reduces the offset into 0 to one day even when it is negative, then maps values past
        // half a day to negative ones. Every zone therefore lies within 12 hours of UTC, and the
        // int cast cannot overflow.
        long inDay = (offset % DAY + DAY) % DAY;
        TimeZone.setDefault(new SimpleTimeZone((int) (inDay > DAY / 2 ? inDay - DAY : inDay), "test"));
    }

    /** Runs the main looper's next task at the time it was posted for, the clock moved on as far. */
    public static void runNextTask() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Delay from now, in uptime, to the next task the main looper has scheduled.
        long delay = looper.getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
        // The wall clock moves by the same delay as the looper's clock, so code that reads both
        // sees the same time pass.
        moveClock(delay);
        looper.idleFor(delay, TimeUnit.MILLISECONDS);
    }

    /** The labels of the events the app tracked, in order. */
    public static List<String> trackedEvents() {
        List<String> labels = new ArrayList<>();
        // Only hits of type "event" count; screen views are skipped.
        for (Map<String, String> hit : TrackingService.getInstance().getTracker().hits) {
            if ("event".equals(hit.get("type"))) {
                labels.add(hit.get("label"));
            }
        }
        return labels;
    }

    /** The last hit the app sent to the analytics stand-in. */
    public static Map<String, String> lastHit() {
        List<Map<String, String>> hits = TrackingService.getInstance().getTracker().hits;
        // Throws when nothing has been tracked yet.
        return hits.get(hits.size() - 1);
    }
}

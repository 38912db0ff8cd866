/*
 * Robolectric tests of the running filter away from the main screen. Each test fixes the local
 * clock, saves settings through AppService, and checks the overlay's alpha, the scheduled alarm
 * and what a tap on the notification does. Every expected alpha follows from the setUp values:
 * intensity 80, morning 7, evening 21 and a 60-minute ramp, so m minutes into the ramp give
 * 80*m/60. Time moves only through TestFilterApplication's clock helpers and by idling or running
 * queued tasks; the assertions show each queued task is the next five-minute step.
 */
package com.dalbenex.screenfilter;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.dalbenex.screenfilter.apiservice.AppService;
import com.dalbenex.screenfilter.apiservice.Settings;
import com.dalbenex.screenfilter.apiservice.notification.UpdateFilterStateService;
import com.dalbenex.screenfilter.apiservice.services.LayerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * LayerService, the notification, the daily alarm and boot, as the system runs them.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterServiceTest {

    private Application app;
    private Settings settings;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Grants both overlay and write-settings access, so saving ON can attach the overlay.
        TestFilterApplication.grantAccess(true, true);
        settings = AppService.getInstance().getSettings();
        settings.setIntensity(80);
        settings.setMorningTime(7);
        settings.setEveningTime(21);
        settings.setGraduation(60);
    }

    /**
     * Saves through the same AppService path as the app, then drains the main looper so work
     * posted by the save has run before the caller asserts.
     */
    private void save(Settings.STATE state) {
        settings.setFilterState(state);
        AppService.getInstance().save(settings);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Alpha channel of the overlay's background; it fails with a NullPointerException when no
     * overlay exists.
     */
    private int overlayAlpha() {
        return Color.alpha(MainScreenTest.overlayColour());
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void eveningRampFollowsMinutesPastEveningAndScreenOnReschedules() {
        // Half an hour into the evening ramp: 80*30/60 = 40.
        TestFilterApplication.atLocalTime(21, 30);
        save(Settings.STATE.ON);
        assertEquals(80 * 30 / 60, overlayAlpha());

        TestFilterApplication.atLocalTime(21, 45);
        // Screen-on makes the filter recompute from the new clock: 80*45/60 = 60.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ShadowLooper.idleMainLooper();
        assertEquals(80 * 45 / 60, overlayAlpha());
    }

    @Test
    public void beforeMorningTheFilterFadesAndThenStops() {
        TestFilterApplication.atLocalTime(6, 40);
        save(Settings.STATE.ON);
        // 20 minutes before morning, with a 60-minute graduation.
        assertEquals(80 * 20 / 60, overlayAlpha());

        // Ten minutes past morning; idling five minutes lets the pending step run, and that step
        // removes the overlay from the window manager.
        TestFilterApplication.atLocalTime(7, 10);
        ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
        assertNull(LayerService.getInstance().linearLayout);
        assertTrue(MainScreenTest.windowViews().isEmpty());
    }

    /**
     * Sends the posted notification's content intent and checks that it starts
     * UpdateFilterStateService. Robolectric only records started services, so the service's intent
     * handling is run here directly; the final idle applies the posted overlay change.
     */
    private void tapNotification() throws Exception {
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1337);
        notification.contentIntent.send();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UpdateFilterStateService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(UpdateFilterStateService.class, started).create().handleIntent();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void notificationTapPausesOrStartsWithoutTheMainScreen() throws Exception {
        // 23:00 is past the ramp's end at 22:00, so ON means the full intensity of 80.
        TestFilterApplication.atLocalTime(23, 0);
        save(Settings.STATE.ON);
        tapNotification();
        assertEquals(Settings.STATE.PAUSED, AppService.getInstance().getSettings().getFilterState());
        assertEquals(Color.TRANSPARENT, MainScreenTest.overlayColour());
        // The pause is the first event tracked in this test.
        assertEquals("notification_pause_filter", TestFilterApplication.trackedEvents().get(0));

        tapNotification();
        assertEquals(Settings.STATE.ON, AppService.getInstance().getSettings().getFilterState());
        assertEquals(80, overlayAlpha());
    }

    @Test
    public void notificationTapGoesThroughTheMainScreenWhenItExists() throws Exception {
        // Same two taps, but with a live MainActivity the state change also reaches its play
        // button: visible while paused, gone while on.
        TestFilterApplication.atLocalTime(23, 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.floatingPlayButton).performClick();
        ShadowLooper.idleMainLooper();
        tapNotification();
        assertEquals(Settings.STATE.PAUSED, AppService.getInstance().getSettings().getFilterState());
        assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.floatingPlayButton).getVisibility());
        tapNotification();
        assertEquals(Settings.STATE.ON, AppService.getInstance().getSettings().getFilterState());
        assertEquals(android.view.View.GONE, main.findViewById(R.id.floatingPlayButton).getVisibility());
    }

    /**
     * Hour and minute with no zero padding, so 20:00 reads "20:0" and 5:45 reads "5:45".
     */
    private String localTime() {
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.HOUR_OF_DAY) + ":" + now.get(Calendar.MINUTE);
    }

    @Test
    public void theEveningAlarmOfNewHoursStartsTheRampFromZeroToFull() {
        // Noon lies outside both ramps; the second save, with evening 20, must still leave exactly
        // one alarm rather than one per save.
        TestFilterApplication.atLocalTime(12, 0);
        save(Settings.STATE.ON);
        com.dalbenex.screenfilter.apiservice.services.FilterInitializer.initialize(app);
        settings.setEveningTime(20);
        save(Settings.STATE.ON);
        assertEquals(1, alarms().getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // Moves the clock to the alarm's trigger time, which must be exactly 20:00.
        TestFilterApplication.moveClock(alarm.getTriggerAtMs() - System.currentTimeMillis());
        assertEquals("20:0", localTime());

        alarms().fireAlarm(alarm);
        ShadowLooper.idleMainLooper();
        assertEquals(0, overlayAlpha());
        TestFilterApplication.runNextTask();
        // The first queued step is five minutes into the ramp: 80*5/60 = 6.
        assertEquals(80 * 5 / 60, overlayAlpha());
        // Eleven more steps make twelve, 12*5 = 60 minutes, ending at 21:00 with the full 80.
        for (int step = 2; step <= 12; step++) {
            TestFilterApplication.runNextTask();
        }
        assertEquals("21:0", localTime());
        assertEquals(80, overlayAlpha());
    }

    @Test
    public void theMorningFadeStartsAtFullIntensityAndStopsAtTheMorningHour() {
        // Each pass saves its own graduation; with 75 minutes the fade starts at 5:45 instead of
        // 6:00.
        for (int graduation : new int[]{60, 75}) {
            TestFilterApplication.atLocalTime(23, 0);
            settings.setGraduation(graduation);
            save(Settings.STATE.ON);
            assertEquals(80, overlayAlpha());
            // From 23:00 the next task is the start of the morning fade, 7:00 minus the
            // graduation, still at full intensity.
            TestFilterApplication.runNextTask();
            assertEquals(graduation == 60 ? "6:0" : "5:45", localTime());
            assertEquals(80, overlayAlpha());
            // Five minutes into the fade: 60 gives 80*55/60 = 73, and 75 gives 80*70/75 = 74 after
            // integer division.
            TestFilterApplication.runNextTask();
            assertEquals(80 * (graduation - 5) / graduation, overlayAlpha());
            // Steps until the service drops the overlay, which must happen at 7:00.
            while (LayerService.getInstance().linearLayout != null) {
                TestFilterApplication.runNextTask();
            }
            assertEquals("7:0", localTime());
        }
    }

    @Test
    public void aPauseInTheRampHoldsAndPlayBringsTheRampBack() throws Exception {
        TestFilterApplication.atLocalTime(21, 0);
        save(Settings.STATE.ON);
        // One step to 21:05 before the pause.
        TestFilterApplication.runNextTask();
        tapNotification();
        assertEquals(Settings.STATE.PAUSED, AppService.getInstance().getSettings().getFilterState());
        // Clock and looper both move five minutes while paused, and the overlay must stay
        // transparent.
        TestFilterApplication.moveClock(TimeUnit.MINUTES.toMillis(5));
        ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
        assertEquals(Color.TRANSPARENT, MainScreenTest.overlayColour());

        // Play resumes at the ramp's current position, 21:10: 80*10/60 = 13, then one step to
        // 21:15: 80*15/60 = 20.
        tapNotification();
        assertEquals(80 * 10 / 60, overlayAlpha());
        TestFilterApplication.runNextTask();
        assertEquals(80 * 15 / 60, overlayAlpha());
    }

    @Test
    public void bootRegistersTheAlarmAgainUnlessOff() {
        TestFilterApplication.atLocalTime(23, 0);
        // With state OFF, boot must neither register an alarm nor attach an overlay.
        save(Settings.STATE.OFF);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        // Services started by the boot receiver run only when the helper delivers them.
        TestFilterApplication.deliverStartedServices();
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertNull(LayerService.getInstance().linearLayout);

        // PAUSED is not OFF, so boot registers one alarm and attaches the overlay again.
        save(Settings.STATE.PAUSED);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        TestFilterApplication.deliverStartedServices();
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertTrue(MainScreenTest.windowViews().contains(LayerService.getInstance().linearLayout));
    }
}

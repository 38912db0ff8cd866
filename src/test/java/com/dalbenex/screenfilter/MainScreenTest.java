/*
 * Robolectric tests that drive MainActivity through touches, clicks and listener calls. They then
 * read back what AppService saved, the overlay LayerService keeps in the window manager, the
 * system brightness, alarms and notifications. Each test starts from a freshly built and drawn
 * main screen at 22:30 local time. Where a widget gives no accessor, its private state (a
 * listener, a padding, a paint) is read by reflection. The static helpers windowViews and
 * overlayColour are also used by the service tests in the same package.
 */
package com.dalbenex.screenfilter;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalbenex.screenfilter.apiservice.AppService;
import com.dalbenex.screenfilter.apiservice.Settings;
import com.dalbenex.screenfilter.apiservice.services.LayerService;
import com.dalbenex.screenfilter.apiservice.services.StartFilter;
import com.dalbenex.screenfilter.componenets.ColorChart;
import com.dalbenex.screenfilter.componenets.DiagonallyTriangle;
import com.db.chart.model.ChartSet;
import com.db.chart.view.LineChartView;
import com.triggertrap.seekarc.SeekArc;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import org.florescu.android.rangeseekbar.RangeSeekBar;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private MainActivity activity;

    @Before
    public void openMainScreen() {
        // The clock is fixed before the activity is built, so anything the screen works out from
        // the time while opening uses 22:30.
        TestFilterApplication.atLocalTime(22, 30);
        // setup runs create, start, resume and makes the window visible, so views are measured and
        // laid out before the draw below.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        // One software draw of the whole window into a bitmap of its size, so every view's onDraw
        // has run before a test touches or reads it.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /**
     * The settings AppService holds now; every change made on the screen is expected to land here.
     */
    private Settings saved() {
        return AppService.getInstance().getSettings();
    }

    private ColorChart colorChart() {
        // The chart is reached as the first child of colorChartLayout rather than by an id of its
        // own.
        return (ColorChart) ((ViewGroup) activity.findViewById(R.id.colorChartLayout)).getChildAt(0);
    }

    /** Touches the screen at this point of the view. */
    private void touch(View view, int action, float x, float y) {
        // The activity's dispatchTouchEvent takes window coordinates, so the view-local point is
        // shifted by the view's position in the window.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + x, at[1] + y, 0);
        activity.dispatchTouchEvent(event);
        // Recycled after dispatch because obtain takes the event from a shared pool.
        event.recycle();
    }

    @Test
    public void touchOnColourRingSavesColourAndRecoloursPreview() {
        ColorChart chart = colorChart();
        // Intensity is read first to prove that a colour touch leaves it unchanged.
        int intensity = saved().getIntensity();
        // Straight right of the centre is 90 degrees clockwise from 12 o'clock: the second segment.
        touch(chart, MotionEvent.ACTION_DOWN, chart.getWidth() / 2f + chart.getRadius(), chart.getHeight() / 2f);
        touch(chart, MotionEvent.ACTION_UP, chart.getWidth() / 2f + chart.getRadius(), chart.getHeight() / 2f);
        assertEquals(intensity, saved().getIntensity());

        // Index 1 in the colour map's iteration order is the second ring segment, so both the
        // saved colour and the tracked name are taken from that position.
        List<Integer> colours = new ArrayList<>(chart.getColorMap().values());
        List<String> names = new ArrayList<>(chart.getColorMap().keySet());
        assertEquals(colours.get(1).intValue(), saved().getColor());
        assertEquals(colours.get(1), chart.getColor());
        TextView preview = activity.findViewById(R.id.preview);
        // The preview text uses #73736b only when the chosen colour is #FFEB3C and white for every
        // other colour, whichever colour segment 1 holds.
        int textColour = colours.get(1) == Color.parseColor("#FFEB3C") ? Color.parseColor("#73736b") : Color.WHITE;
        assertEquals(textColour, preview.getCurrentTextColor());
        assertEquals("filter_color", TestFilterApplication.trackedEvents().get(0));
        // lastHit maps the event's parameter name to the chosen colour's key in the map.
        assertEquals(names.get(1), TestFilterApplication.lastHit().get("filter_color"));
        // The intensity ring now shows light_filter_circle_<colour>, a ring of that colour.
        Bitmap ring = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.progressDrawableIntencity)).getDrawable()).getBitmap();
        // A pixel five pixels above the bottom centre lies on the ring and must carry the new
        // colour.
        assertEquals(colours.get(1).intValue(), ring.getPixel(ring.getWidth() / 2, ring.getHeight() - 5));
    }

    /**
     * The angle runs clockwise from 12 o'clock and the point sits 6 pixels inside the arc's bounds
     * in that direction. At 90 degrees sin is 1 and cos 0, so x = width - 6 and y = height / 2.
     */
    private void drag(SeekArc arc, float angle, Runnable whileDragging) {
        float cx = arc.getWidth() / 2f;
        float cy = arc.getHeight() / 2f;
        double radians = Math.toRadians(angle);
        float x = cx + (float) (Math.sin(radians) * (cx - 6));
        float y = cy - (float) (Math.cos(radians) * (cy - 6));
        touch(arc, MotionEvent.ACTION_DOWN, x, y);
        // Runs the caller's checks between down and up, while the thumb is still held.
        whileDragging.run();
        touch(arc, MotionEvent.ACTION_UP, x, y);
    }

    @Test
    public void draggingTheArcsShowsRedValuesAndSavesOnRelease() {
        final ColorChart chart = colorChart();
        final int red = activity.getResources().getColor(R.color.red);
        final int normal = activity.getResources().getColor(R.color.chart_text_color);
        SeekArc intensity = activity.findViewById(R.id.seekArcIntencity);
        drag(intensity, 90, new Runnable() {
            @Override
            public void run() {
                // While the thumb is held, the value text is red and the live value already reads
                // 25.
                assertEquals(red, chart.getIntensityTextColor());
                assertEquals(25, chart.getIntensity());
            }
        });
        // Release restores the normal text colour and leaves 25 saved.
        assertEquals(normal, chart.getIntensityTextColor());
        assertEquals(25, saved().getIntensity());

        SeekArc dim = activity.findViewById(R.id.seekArcDim);
        // 108 degrees on the dim arc gives a brightness of 70.
        drag(dim, 108, new Runnable() {
            @Override
            public void run() {
                assertEquals(red, chart.getDimTextColor());
            }
        });
        assertEquals(normal, chart.getDimTextColor());
        assertEquals(70, chart.getBrightness());
        assertEquals(70, saved().getBrightness());
        // Dragging the dim arc does not touch the saved intensity.
        assertEquals(25, saved().getIntensity());
    }

    /** Releases the schedule bar's thumbs at these hours: the bar then tells its listener. */
    private RangeSeekBar<Integer> releaseSchedule(int morning, int evening) throws Exception {
        // Setting the selected values in code does not notify the listener, so the private
        // listener field is read and called with the new values, as a finished thumb drag would.
        // The returned bar shows any thumb the screen moved back.
        @SuppressWarnings("unchecked")
        RangeSeekBar<Integer> bar = activity.findViewById(R.id.setTimeSeekbar);
        bar.setSelectedMinValue(morning);
        bar.setSelectedMaxValue(evening);
        Field listener = RangeSeekBar.class.getDeclaredField("listener");
        listener.setAccessible(true);
        ((RangeSeekBar.OnRangeSeekBarChangeListener<Integer>) listener.get(bar))
                .onRangeSeekBarValuesChanged(bar, bar.getSelectedMinValue(), bar.getSelectedMaxValue());
        return bar;
    }

    @Test
    public void scheduleSavesHoursWithItsRules() throws Exception {
        // Both hours are accepted as given, and both hour events are tracked, in any order.
        releaseSchedule(7, 21);
        assertEquals(7, saved().getMorningTime());
        assertEquals(21, saved().getEveningTime());
        assertTrue(TestFilterApplication.trackedEvents().containsAll(Arrays.asList("filter_morning_time", "filter_evening_time")));

        // Equal hours push evening one hour later.
        RangeSeekBar<Integer> bar = releaseSchedule(9, 9);
        assertEquals(9, saved().getMorningTime());
        assertEquals(10, saved().getEveningTime());
        assertEquals(10, bar.getSelectedMaxValue().intValue());

        // The default graduation of 120 minutes needs two hours before morning and after evening.
        bar = releaseSchedule(1, 10);
        // Morning 1 leaves one hour before it, so morning falls back to the saved 9 and the min
        // thumb moves back with it.
        assertEquals(9, saved().getMorningTime());
        assertEquals(9, bar.getSelectedMinValue().intValue());
        // Evening 23 leaves one hour after it, so evening falls back to the saved 10.
        bar = releaseSchedule(9, 23);
        assertEquals(10, saved().getEveningTime());
        assertEquals(10, bar.getSelectedMaxValue().intValue());
        // Morning onto evening 22: the pushed evening 23 leaves no room, so both snap back.
        releaseSchedule(9, 22);
        bar = releaseSchedule(22, 22);
        // Both hours return to the 9 and 22 saved by the release before, and so do both thumbs.
        assertEquals(9, saved().getMorningTime());
        assertEquals(22, saved().getEveningTime());
        assertEquals(9, bar.getSelectedMinValue().intValue());
        assertEquals(22, bar.getSelectedMaxValue().intValue());
    }

    /** Drags the schedule bar's thumb that stands at this hour to the bar's right end. */
    private void dragThumbToTheEnd(RangeSeekBar<Integer> bar, int hour) throws Exception {
        // The private padding is the inset of the value track at each end. A thumb's x is that
        // inset plus the track width times the hour's fraction of the absolute range, so an hour
        // halfway through the range lands at the middle of the bar.
        Field padding = RangeSeekBar.class.getDeclaredField("padding");
        padding.setAccessible(true);
        float inset = padding.getFloat(bar);
        float x = inset + (bar.getWidth() - 2 * inset) * (hour - bar.getAbsoluteMinValue()) / (bar.getAbsoluteMaxValue() - bar.getAbsoluteMinValue());
        float y = bar.getHeight() / 2f;
        touch(bar, MotionEvent.ACTION_DOWN, x, y);
        // Moving to the bar's full width goes past the track's end, so the thumb stops at the
        // highest value it may take.
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth(), y);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth(), y);
    }

    @Test
    @Config(qualifiers = "h640dp")
    public void bothThumbsAtTheEndKeepTheHoursWithinTheDayForThePreview() throws Exception {
        ((SeekBar) activity.findViewById(R.id.graduationSeekBar)).setProgress(20);
        RangeSeekBar<Integer> bar = activity.findViewById(R.id.setTimeSeekbar);
        // Evening is dragged first so it already stands at the end when the morning thumb follows.
        dragThumbToTheEnd(bar, saved().getEveningTime());
        dragThumbToTheEnd(bar, saved().getMorningTime());
        // Clicking preview builds the chart from the hours just saved.
        activity.findViewById(R.id.preview).performClick();
        // The morning thumb stops one hour below the evening thumb, giving 23 and 24.
        assertEquals(23, saved().getMorningTime());
        assertEquals(24, saved().getEveningTime());
        // The last of the 24 chart values is 2, the level the preview test shows from morning to
        // evening, so morning 23 to evening 24 is charted at the end of the same day.
        assertEquals(2, ((LineChartView) activity.findViewById(R.id.previewChart)).getData().get(0).getValue(23), 0);
    }

    @Test
    public void graduationIsSavedOnEveryChangeAndStepsBackWhenItDoesNotFit() throws Exception {
        SeekBar graduation = activity.findViewById(R.id.graduationSeekBar);
        // setProgress goes through the bar's change listener, so the value is saved and the
        // minutes label updated without any touch.
        graduation.setProgress(45);
        assertEquals(45, saved().getGraduation());
        assertEquals("45 " + activity.getString(R.string.minutes),
                ((TextView) activity.findViewById(R.id.minGraduation)).getText().toString());

        // Morning 1: 95 minutes round to two hours, more than the one before morning.
        releaseSchedule(1, 20);
        graduation.setProgress(95);
        // The stepped-back value, 95 - 60 = 35, is both saved and written back into the bar.
        assertEquals(35, saved().getGraduation());
        assertEquals(35, graduation.getProgress());
        // Evening 23: only one hour is left after it.
        releaseSchedule(5, 23);
        graduation.setProgress(100);
        // Likewise 100 - 60 = 40 for the one hour after evening 23.
        assertEquals(40, saved().getGraduation());
        // Evening 24 leaves no hour: 40 minutes step back to the bar's 0, and 0 is kept.
        graduation.setProgress(20);
        // Equal hours 23 push evening to 24, the rule the schedule test checks.
        releaseSchedule(23, 23);
        graduation.setProgress(40);
        assertEquals(0, saved().getGraduation());
        // The label shows the stepped-back 0, not the 40 that was set.
        assertEquals("0 " + activity.getString(R.string.minutes),
                ((TextView) activity.findViewById(R.id.minGraduation)).getText().toString());
    }

    /**
     * System brightness on the 0..255 scale the filter writes.
     */
    private static int screenBrightness() throws Exception {
        return android.provider.Settings.System.getInt(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.System.SCREEN_BRIGHTNESS);
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.ALARM_SERVICE));
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
    }

    /**
     * Views currently added through the window manager; the overlay counts as attached only while
     * it is in this list.
     */
    static List<View> windowViews() {
        return ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.WINDOW_SERVICE))).getViews();
    }

    /**
     * Background colour of the overlay's layout; it throws when no overlay exists, since
     * linearLayout is then null.
     */
    static int overlayColour() {
        return ((ColorDrawable) LayerService.getInstance().linearLayout.getBackground()).getColor();
    }

    @Test
    public void startWithAccessRunsTheFilter() throws Exception {
        // Both kinds of access are granted, so play starts the filter at once without permission
        // screens.
        TestFilterApplication.grantAccess(true, true);
        activity.findViewById(R.id.floatingPlayButton).performClick();
        // Idles the main looper so work posted by the start has run before the checks.
        shadowOf(activity.getMainLooper()).idle();

        Settings settings = saved();
        assertEquals(Settings.STATE.ON, settings.getFilterState());
        LinearLayout overlay = LayerService.getInstance().linearLayout;
        assertTrue(windowViews().contains(overlay));
        int colour = settings.getColor();
        // The overlay is the saved colour's RGB with the intensity as its alpha.
        assertEquals(Color.argb(settings.getIntensity(), Color.red(colour), Color.green(colour), Color.blue(colour)), overlayColour());
        // The brightness percent is scaled to 0..255 and truncated, e.g. 70 gives (int) (0.7 *
        // 255) = 178.
        assertEquals((int) (settings.getBrightness() / 100f * 255), screenBrightness());

        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // The daily alarm starts StartFilter, repeats every day and fires on the evening hour at
        // minute 0.
        assertEquals(StartFilter.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        java.util.Calendar trigger = java.util.Calendar.getInstance();
        trigger.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(settings.getEveningTime(), trigger.get(java.util.Calendar.HOUR_OF_DAY));
        assertEquals(0, trigger.get(java.util.Calendar.MINUTE));

        android.app.Notification shown = shadowOf(notifications()).getNotification(1337);
        assertEquals(activity.getString(R.string.notification_on_state), shadowOf(shown).getContentText().toString());
        // A running filter hides play and shows stop.
        assertEquals(View.GONE, activity.findViewById(R.id.floatingPlayButton).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.stopButton).getVisibility());
    }

    @Test
    public void startWithoutAccessOpensBothPermissionScreensAndTheirResultsDecide() {
        // Neither kind of access is granted, so play opens both permission screens and the state
        // stays OFF.
        TestFilterApplication.grantAccess(false, false);
        activity.findViewById(R.id.floatingPlayButton).performClick();
        // The most recent request comes first.
        android.content.Intent settingsScreen = shadowOf(activity).getNextStartedActivityForResult().intent;
        android.content.Intent overlayScreen = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlayScreen.getAction());
        assertEquals(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS, settingsScreen.getAction());
        // The overlay screen is opened for this app's own package URI.
        assertEquals("package:com.dalbenex.screenfilter", overlayScreen.getDataString());
        assertEquals(Settings.STATE.OFF, saved().getFilterState());

        // Both granted: the overlay screen's result starts the filter.
        TestFilterApplication.grantAccess(true, true);
        shadowOf(activity).receiveResult(settingsScreen, android.app.Activity.RESULT_OK, null);
        shadowOf(activity).receiveResult(overlayScreen, android.app.Activity.RESULT_OK, null);
        assertEquals(Settings.STATE.ON, saved().getFilterState());
        assertTrue(LayerService.getInstance().linearLayout != null);

        // Write settings denied: the filter turns off.
        TestFilterApplication.grantAccess(true, false);
        shadowOf(activity).receiveResult(settingsScreen, android.app.Activity.RESULT_CANCELED, null);
        assertEquals(Settings.STATE.OFF, saved().getFilterState());
        // Overlay denied: off as well.
        activity.findViewById(R.id.floatingPlayButton).performClick();
        // The filter was started again just before, so this denial turns a started filter off.
        TestFilterApplication.grantAccess(false, true);
        shadowOf(activity).receiveResult(overlayScreen, android.app.Activity.RESULT_CANCELED, null);
        assertEquals(Settings.STATE.OFF, saved().getFilterState());
        // The denial is the second-to-last tracked event: one more event follows it.
        assertEquals("overlay_permission_denied", TestFilterApplication.trackedEvents().get(TestFilterApplication.trackedEvents().size() - 2));
    }

    @Test
    public void stopButtonPausesThenStops() throws Exception {
        TestFilterApplication.grantAccess(true, true);
        activity.findViewById(R.id.floatingPlayButton).performClick();
        shadowOf(activity.getMainLooper()).idle();
        LinearLayout overlay = LayerService.getInstance().linearLayout;
        View play = activity.findViewById(R.id.floatingPlayButton);
        View stop = activity.findViewById(R.id.stopButton);

        // The first stop only pauses: the overlay stays attached but transparent, and both buttons
        // stay on screen so either can come next.
        stop.performClick();
        assertEquals(Settings.STATE.PAUSED, saved().getFilterState());
        assertEquals(Color.TRANSPARENT, overlayColour());
        assertEquals(200, screenBrightness());
        assertEquals(View.VISIBLE, play.getVisibility());
        assertEquals(View.VISIBLE, stop.getVisibility());

        // The second stop turns the filter off: the overlay leaves the window manager, the daily
        // alarm is cancelled and all notifications are removed.
        stop.performClick();
        assertEquals(Settings.STATE.OFF, saved().getFilterState());
        assertTrue(LayerService.getInstance().linearLayout == null);
        assertTrue(!windowViews().contains(overlay));
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        assertEquals(View.VISIBLE, play.getVisibility());
        assertEquals(View.GONE, stop.getVisibility());
    }

    @Test
    public void openingTheScreenShowsTheButtonsOfTheSavedState() {
        // PAUSED is saved before a new activity is built, so the buttons come from the saved state
        // when the screen opens.
        Settings settings = saved();
        settings.setFilterState(Settings.STATE.PAUSED);
        AppService.getInstance().save(settings);
        MainActivity reopened = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.floatingPlayButton).getVisibility());
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.stopButton).getVisibility());
    }

    @Test
    public void startAfterStopSetsTheDailyAlarmAgain() throws Exception {
        TestFilterApplication.grantAccess(true, true);
        View play = activity.findViewById(R.id.floatingPlayButton);
        View stop = activity.findViewById(R.id.stopButton);
        // Play, then two stops: on, paused, off.
        play.performClick();
        stop.performClick();
        stop.performClick();
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        // New hours while off set no alarm.
        releaseSchedule(8, 20);
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        // Play from off registers exactly one alarm again.
        play.performClick();
        assertEquals(1, alarms().getScheduledAlarms().size());
    }

    @Test
    public void previewShowsTheHourlyScheduleAndPausesARunningFilter() {
        TestFilterApplication.grantAccess(true, true);
        activity.findViewById(R.id.floatingPlayButton).performClick();
        shadowOf(activity.getMainLooper()).idle();
        Settings settings = saved();

        ViewGroup mainLayout = activity.findViewById(R.id.mainLayout);
        // Previewing a running filter makes the overlay transparent while the preview plays.
        activity.findViewById(R.id.preview).performClick();
        assertEquals(Color.TRANSPARENT, overlayColour());
        // The preview's triangle is added as the last child of mainLayout.
        DiagonallyTriangle triangle = (DiagonallyTriangle) mainLayout.getChildAt(mainLayout.getChildCount() - 1);
        LineChartView chart = activity.findViewById(R.id.previewChart);
        assertEquals(View.VISIBLE, chart.getVisibility());
        ChartSet hours = chart.getData().get(0);
        assertEquals(24, hours.size());
        // Morning 12, evening 18 and a two-hour graduation: 8 and 5 before morning, 2 from
        // morning to evening, 5 and 8 after evening, 10 elsewhere.
        float[] expected = {10, 10, 10, 10, 10, 10, 10, 10, 10, 8, 5, 2, 2, 2, 2, 2, 2, 2, 5, 8, 10, 10, 10, 10};
        for (int i = 0; i < 24; i++) {
            assertEquals(expected[i], hours.getValue(i), 0);
        }
        // Colours are compared with alpha forced to 0xFF because the triangle's paint alpha is set
        // separately, to the intensity.
        assertEquals(settings.getColor() | 0xFF000000, paintColour(triangle) | 0xFF000000);
        assertEquals(settings.getIntensity(), paintAlpha(triangle));

        // Slide up, the sweep with the intensity going down, up and down to 0, then slide down.
        ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
        // Ten idle seconds cover the whole sequence; afterwards the triangle is gone, the chart
        // hidden and the overlay back at its running colour.
        assertEquals(0, paintAlpha(triangle));
        assertEquals(-1, mainLayout.indexOfChild(triangle));
        assertEquals(View.GONE, chart.getVisibility());
        int colour = settings.getColor();
        assertEquals(Color.argb(settings.getIntensity(), Color.red(colour), Color.green(colour), Color.blue(colour)), overlayColour());
    }

    /**
     * The triangle has no accessor for its paint, so the private field is read by reflection; a
     * failed lookup becomes an AssertionError, so callers need no throws clause.
     */
    private static android.graphics.Paint paint(DiagonallyTriangle triangle) {
        try {
            Field paint = DiagonallyTriangle.class.getDeclaredField("paint");
            paint.setAccessible(true);
            return (android.graphics.Paint) paint.get(triangle);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static int paintAlpha(DiagonallyTriangle triangle) {
        return paint(triangle).getAlpha();
    }

    private static int paintColour(DiagonallyTriangle triangle) {
        return paint(triangle).getColor();
    }
}

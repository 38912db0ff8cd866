/*
 * Starts the app as the launcher does, by resolving the package's launch intent and building
 * whichever activity it names. Checks both the first-start goal screen and the hand-over to
 * MainActivity once first start is over. ServerJobsTest reuses launch to begin from the goal
 * screen.
 */
package com.dalbenex.screenfilter;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dalbenex.screenfilter.apiservice.AppService;
import com.dalbenex.screenfilter.apiservice.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: the app runs from its launcher intent, as a tap on its icon does.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    static Activity launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the launch intent, so the test follows whatever the manifest
        // declares. forName throws if it is missing, and asSubclass throws if it is not an
        // Activity.
        Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, launcher).setup().get();
    }

    @Test
    public void firstStartShowsGoalsAndLaterStartsReachMainActivity() throws Exception {
        Activity goals = launch();
        RecyclerView goalList = goals.findViewById(R.id.goalList);
        String[] expected = goals.getResources().getStringArray(R.array.my_goals);
        assertEquals(expected.length, goalList.getAdapter().getItemCount());
        // Each goal row is a ToggleButton itself, labelled with its my_goals entry.
        ToggleButton first = (ToggleButton) goalList.getChildAt(0);
        assertEquals(expected[0], first.getText().toString());
        System.out.println("First start: " + goals.getClass().getSimpleName() + " shows " + goalList.getChildCount() + " goals");

        Settings settings = AppService.getInstance().getSettings();
        // The flag is saved through AppService, so the next launch reads first start as over.
        settings.setFirstStart(false);
        AppService.getInstance().save(settings);

        Activity later = launch();
        // A later launch finishes its activity at once and starts MainActivity.
        assertTrue(later.isFinishing());
        Intent next = shadowOf(later).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TextView title = main.findViewById(R.id.toolbarText);
        assertEquals(main.getString(R.string.app_name), title.getText().toString());
        System.out.println("Later start: MainActivity shows \"" + title.getText() + "\"");
    }
}

/*
 * Runs ApiServer in this process on a port the system picks and points the app at it through a
 * system property. Then checks that picked goals and feedback reach the server, and that invalid
 * input sends nothing. Replies come back on other threads and their callbacks are posted to the
 * main looper. Tests therefore poll with awaitReply, which idles the looper until a condition
 * holds. Checks that nothing arrived sleep briefly first. Each test starts its own server and
 * stops it afterwards.
 */
package com.dalbenex.screenfilter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.dalbenex.screenfilter.apiservice.AppService;
import com.dalbenex.screenfilter.apiservice.Settings;
import com.dalbenex.screenfilter.social.FeedbackActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Goals and feedback posted to the API stand-in, running in-process on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 makes the system choose a free port; getPort gives the one chosen.
        server = new ApiServer(0);
        System.setProperty("screenfilter.api.url", "http://127.0.0.1:" + server.getPort() + "/");
    }

    @After
    public void stopServer() {
        server.stop();
        // Clearing the property keeps later tests from reading the address of a server that has
        // stopped.
        System.clearProperty("screenfilter.api.url");
    }

    /** Waits for the server's answer, then runs the callback Retrofit posted to the main looper. */
    private static void awaitReply(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Checks the condition first, then fails once 10 seconds have passed, otherwise runs
        // posted callbacks and sleeps 20 ms before checking again.
        for (long end = System.currentTimeMillis() + 10000; !done.call(); Thread.sleep(20)) {
            assertTrue("no reply from the server", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void pickedGoalsArePostedAndTheProfileIdIsSaved() throws Exception {
        Activity goals = StartTest.launch();
        RecyclerView list = goals.findViewById(R.id.goalList);
        // Picks the first and third goals, so the server must receive the items at indexes 0 and 2
        // of my_goals, in that order.
        list.getChildAt(0).performClick();
        list.getChildAt(2).performClick();
        goals.findViewById(R.id.nextButton).performClick();

        assertEquals(MainActivity.class.getName(), shadowOf(goals).getNextStartedActivity().getComponent().getClassName());
        assertTrue(goals.isFinishing());
        // The first-start flag is cleared before the server answers; the profile id stays empty
        // until the reply's callback runs.
        assertFalse(AppService.getInstance().getSettings().isFirstStart());
        awaitReply(() -> !AppService.getInstance().getSettings().getProfileId().isEmpty());
        String[] all = goals.getResources().getStringArray(R.array.my_goals);
        assertEquals(Arrays.asList(all[0], all[2]), server.getGoals(AppService.getInstance().getSettings().getProfileId()));
    }

    @Test
    public void nextWithoutGoalsAsksForOneAndPostsNothing() throws Exception {
        Activity goals = StartTest.launch();
        RecyclerView list = goals.findViewById(R.id.goalList);
        // A goal toggled on and off again is no longer picked.
        list.getChildAt(1).performClick();
        list.getChildAt(1).performClick();
        goals.findViewById(R.id.nextButton).performClick();
        assertEquals("Please select at least one option", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(goals).getNextStartedActivity());
        // Gives a request that should not have been sent time to arrive before checking that none
        // did.
        Thread.sleep(200);
        assertEquals(null, server.getGoals("profile-1"));
    }

    /**
     * Opens a fresh feedback screen, fills in the text and email fields, and presses the send menu
     * item. Returns the screen so callers can check whether it finished.
     */
    private FeedbackActivity send(String text, String email) {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText textField = activity.findViewById(R.id.feedbackEdittext);
        // Robolectric does not track the focused view by itself: the field being typed in has it.
        textField.requestFocus();
        shadowOf(activity).setCurrentFocus(textField);
        textField.setText(text);
        ((EditText) activity.findViewById(R.id.feedbackMailEdittext)).setText(email);
        shadowOf(activity).clickMenuItem(R.id.sendFeedback);
        return activity;
    }

    @Test
    public void feedbackWithoutEmailIsPostedAndTheScreenCloses() throws Exception {
        FeedbackActivity activity = send("Too warm", "");
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.social_feedback_send_text), ShadowToast.getTextOfLatestToast());
        awaitReply(() -> server.getFeedback().size() == 1);
        // Each posted entry maps a form field name to its values; feedback text, version and app
        // key travel together.
        Map<String, List<String>> posted = server.getFeedback().get(0);
        assertEquals("Too warm", posted.get("feedback").get(0));
        assertEquals("1.0", posted.get("version").get(0));
        assertEquals("screenfilter", posted.get("appKey").get(0));
    }

    @Test
    public void feedbackWithEmailIsPostedAndTheEmailIsPrefilledNextTime() throws Exception {
        assertTrue(send("Works well", "reader@mail.example").isFinishing());
        awaitReply(() -> server.getFeedback().size() == 1);
        assertEquals("reader@mail.example", server.getFeedback().get(0).get("email").get(0));

        // A new feedback screen fills the email field with the address saved by the earlier send.
        FeedbackActivity again = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        assertEquals("reader@mail.example", ((EditText) again.findViewById(R.id.feedbackMailEdittext)).getText().toString());
    }

    @Test
    public void invalidEmailEmptyTextAndNoConnectionPostNothing() throws Exception {
        // An invalid address is refused before sending, with a toast, and the screen stays open.
        assertFalse(send("Hello", "not-an-email").isFinishing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.social_correct_e_mail_toast), ShadowToast.getTextOfLatestToast());

        assertFalse(send("", "").isFinishing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.social_feedback_check_text), ShadowToast.getTextOfLatestToast());

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is read by the app as no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(send("Hello", "").isFinishing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.social_no_internet_con), ShadowToast.getTextOfLatestToast());

        Thread.sleep(200);
        assertTrue(server.getFeedback().isEmpty());
    }
}

/*
 * Drives the app's screens under Robolectric and checks where each tap or link leads: the drawer
 * entries, the rate action, deep links into the science section, settings, about, the science
 * lists and one article. Each test builds an activity through its lifecycle, acts on its views,
 * then reads the next started intent from the activity's shadow and the hits that the tracker
 * recorded through TestFilterApplication. Helpers register installed packages, so that links
 * depending on them can be compared before and after. They also idle the main looper, so list rows
 * exist before they are read.
 */
package com.dalbenex.screenfilter;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbenex.screenfilter.Utils.TypeFaceService;
import com.dalbenex.screenfilter.Utils.WebViewActivity;
import com.dalbenex.screenfilter.apiservice.AppService;
import com.dalbenex.screenfilter.apiservice.Article;
import com.dalbenex.screenfilter.apiservice.ArticleCategory;
import com.dalbenex.screenfilter.apiservice.TrackingService;
import com.dalbenex.screenfilter.science.CategoryActivity;
import com.dalbenex.screenfilter.science.DescriptionActivity;
import com.dalbenex.screenfilter.science.ScienceActivity;
import com.dalbenex.screenfilter.social.FeedbackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The drawer, deep links and the other screens, each opened from where the app opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Registers a package with only its name set with the shadow package manager, so app code
     * asking whether that package is installed finds it from then on.
     */
    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Finds the drawer row whose label equals the given string resource and clicks it. Returns the
     * label of the last tracked event, a space, then what was started: the short class name for an
     * explicit intent, otherwise the data URI. The settings row, for example, gives
     * "left_menu_setting .SettingsActivity". Only rows currently attached to the recycler view are
     * searched. If none matches, it throws an AssertionError naming the label.
     */
    private static String clickDrawerItem(MainActivity main, int name) {
        RecyclerView items = main.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_recycler_view);
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView label = items.getChildAt(i).findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_name);
            if (label != null && label.getText().toString().equals(main.getString(name))) {
                items.getChildAt(i).performClick();
                // getNextStartedActivity takes the intent off the shadow's queue, so each call
                // sees the intent from the next click and not one already read.
                Intent started = shadowOf(main).getNextStartedActivity();
                List<String> events = TestFilterApplication.trackedEvents();
                // getShortClassName drops the package prefix when the class lies under it, which
                // is why the expected class names begin with a dot.
                return events.get(events.size() - 1) + " " + (started.getComponent() != null
                        ? started.getComponent().getShortClassName() : started.getDataString());
            }
        }
        throw new AssertionError("no drawer item " + main.getString(name));
    }

    @Test
    public void drawerItemsOpenTheirScreensAndLinks() {
        // setup() runs the activity through create, start, resume and making it visible, so the
        // drawer's rows are laid out before they are searched.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("left_menu_science .science.CategoryActivity", clickDrawerItem(main, R.string.drawer_item_science));
        assertEquals("left_menu_setting .SettingsActivity", clickDrawerItem(main, R.string.drawer_item_settings));
        assertEquals("left_menu_feedback .social.FeedbackActivity", clickDrawerItem(main, R.string.drawer_item_feedback));
        assertEquals("left_menu_about .AboutActivity", clickDrawerItem(main, R.string.drawer_item_about));
        assertEquals("left_menu_rate market://details?id=com.dalbenex.screenfilter", clickDrawerItem(main, R.string.drawer_item_rate));

        String ref = "&utm_source=com.dalbenex.screenfilter&utm_campaign=screenfilter_app&utm_medium=menu_action&utm_content=improve_vision";
        // While the companion package is not installed, the eye-care entry opens its store web
        // page with the referrer parameters in ref appended.
        assertEquals("left_menu_eye_care_plus https://play.google.com/store/apps/details?id=com.dalbenex.eyecareplus" + ref,
                clickDrawerItem(main, R.string.drawer_item_eye_care));
        install("com.dalbenex.eyecareplus");
        // Once the package is installed, the same entry opens the app's own scheme instead, with
        // the same referrer suffix.
        assertEquals("left_menu_eye_care_plus eyecareplus://app/" + ref, clickDrawerItem(main, R.string.drawer_item_eye_care));
    }

    @Test
    public void rateFallsBackToTheWebPageWithoutAStoreApp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String web = "http://play.google.com/store/apps/details?id=com.dalbenex.screenfilter";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // With checkActivities on, starting an intent that nothing resolves throws. Only the web
        // page has a resolver here, so the store URI fails and rateApp has to start the web URL
        // instead.
        shadowOf(main.getApplication()).checkActivities(true);
        main.rateApp();
        assertEquals(web, shadowOf(main).getNextStartedActivity().getDataString());
    }

    /**
     * Launches MainActivity with a VIEW intent for the link and, if given, a referrer extra.
     * Returns the activity it started, with a "mainFinished" extra added here to record whether
     * MainActivity was finishing. That extra is set by this helper and is never sent by the app.
     */
    private static Intent openLink(String link, String referrer) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        if (referrer != null) {
            view.putExtra(Intent.EXTRA_REFERRER, Uri.parse(referrer));
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, view).setup().get();
        Intent started = shadowOf(main).getNextStartedActivity();
        started.putExtra("mainFinished", main.isFinishing());
        return started;
    }

    @Test
    public void deepLinksOpenTheScienceScreens() {
        Intent category = openLink("screenfilter://app/science/filter", null);
        assertEquals(CategoryActivity.class.getName(), category.getComponent().getClassName());
        assertSame(ArticleCategory.FILTER, category.getSerializableExtra("category"));
        // Without a referrer, MainActivity stays open behind the category screen.
        assertFalse(category.getBooleanExtra("mainFinished", true));

        Intent article = openLink("http://www.company.example/screenfilterapp/science/filter/background", "https://www.google.com");
        assertEquals(DescriptionActivity.class.getName(), article.getComponent().getClassName());
        assertSame(Article.BACKGROUND, article.getSerializableExtra("article"));
        assertSame(ArticleCategory.FILTER, article.getSerializableExtra("category"));
        // With a referrer, as in both finishing cases here, MainActivity finishes after handing
        // over to the screen the link names.
        assertTrue(article.getBooleanExtra("mainFinished", false));

        assertTrue(openLink("screenfilter://app/science/filter", "android-app://com.google.android.googlequicksearchbox")
                .getBooleanExtra("mainFinished", false));

        // An unknown category or article, or no name after the section, leaves the main screen.
        for (String link : new String[]{"screenfilter://app/science/unknown", "screenfilter://app/science",
                "http://www.company.example/screenfilterapp/science/filter/unknown"}) {
            MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
            assertNull(shadowOf(main).getNextStartedActivity());
            assertFalse(main.isFinishing());
        }

        // The app crawler turns tracking off: the screens it opens send nothing.
        openLink("screenfilter://app/science/filter", "android-app://com.google.appcrawler");
        // Hits counted after the crawler-referred launch: building a category screen afterwards
        // must not add to this count.
        int hits = TrackingService.getInstance().getTracker().hits.size();
        Robolectric.buildActivity(CategoryActivity.class).setup();
        assertEquals(hits, TrackingService.getInstance().getTracker().hits.size());
    }

    @Test
    public void settingsSwitchSavesAndTracksAndTheLinkReturnsToMain() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SwitchCompat notification = settings.findViewById(R.id.notificationSwitch);
        // A fresh settings object has notifications on, so the first click turns them off.
        assertTrue(notification.isChecked());
        notification.performClick();
        assertFalse(AppService.getInstance().getSettings().isShowNotifiaction());
        // Each toggle saves the setting at once and sends an event whose label names the new
        // state.
        assertEquals("settings_notification_off", TestFilterApplication.lastHit().get("label"));
        notification.performClick();
        assertTrue(AppService.getInstance().getSettings().isShowNotifiaction());
        assertEquals("settings_notification_on", TestFilterApplication.lastHit().get("label"));

        settings.findViewById(R.id.changeFilterConfigurations).performClick();
        Intent main = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The flags equal CLEAR_TOP exactly, so no other flag may be added to this intent.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void aboutShowsVersionAndTitleSpansAndOpensLinks() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The version label is "v " followed by the version name, the same "1.0" that feedback
        // posts.
        assertEquals("v 1.0", ((TextView) about.findViewById(R.id.appVersion)).getText().toString());
        Spanned title = (Spanned) ((TextView) about.findViewById(R.id.aboutTextTitle)).getText();
        // The title's fonts are Typeface objects used directly as spans: light text ends at offset
        // 95 and bold text starts at 96, with one character between them in neither span.
        Object[] spans = title.getSpans(0, title.length(), android.graphics.Typeface.class);
        assertEquals(2, spans.length);
        assertSame(TypeFaceService.getInstance().getRobotoLight(), spans[0]);
        assertEquals(95, title.getSpanEnd(spans[0]));
        assertSame(TypeFaceService.getInstance().getRobotoBold(), spans[1]);
        assertEquals(96, title.getSpanStart(spans[1]));

        about.findViewById(R.id.facebook_share_icon).performClick();
        assertEquals("https://www.facebook.com/examplepage?fref=ts", shadowOf(about).getNextStartedActivity().getDataString());
        about.findViewById(R.id.twitter_share_icon).performClick();
        assertEquals("https://twitter.com/ExampleAccount", shadowOf(about).getNextStartedActivity().getDataString());
        about.findViewById(R.id.gplus_share_icon).performClick();
        // The third share icon starts nothing at all.
        assertNull(shadowOf(about).getNextStartedActivity());
        // With both social apps installed, the two icons switch from web pages to the apps' own
        // URI schemes.
        install("com.facebook.katana");
        install("com.twitter.android");
        about.findViewById(R.id.facebook_share_icon).performClick();
        assertEquals("fb://facewebmodal/f?href=https://www.facebook.com/examplepage?fref=ts", shadowOf(about).getNextStartedActivity().getDataString());
        about.findViewById(R.id.twitter_share_icon).performClick();
        assertEquals("twitter://user?user_id=1000000001", shadowOf(about).getNextStartedActivity().getDataString());

        about.findViewById(R.id.privacyPolicy).performClick();
        Intent page = shadowOf(about).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // Building the web screen from the intent the privacy link started checks both ends: its
        // toolbar title and the URL its WebView loaded.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        assertEquals(about.getString(R.string.drawer_item_privacy), ((TextView) web.findViewById(R.id.toolbarText)).getText().toString());
        assertEquals(AboutActivity.PRIVACY_POLICY, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        about.findViewById(R.id.termsOfUse).performClick();
        // For the terms link only the URL passed in the "webViewUrl" extra is checked.
        assertEquals(AboutActivity.TERMS_OF_USE_URL, shadowOf(about).getNextStartedActivity().getStringExtra("webViewUrl"));
    }

    /**
     * Idles the main looper first, so pending adapter and layout work has run. The position counts
     * laid-out child views, not adapter items.
     */
    private static View row(ListView list, int position) {
        ShadowLooper.idleMainLooper();
        return list.getChildAt(position);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void scienceListsCategoryAndArticlesAndTracksScreens() {
        ScienceActivity science = Robolectric.buildActivity(ScienceActivity.class).setup().get();
        // Opening the science screen sends a screen hit with its path.
        assertEquals("/science", TestFilterApplication.lastHit().get("screen"));
        View categoryRow = row((ListView) science.findViewById(R.id.list), 0);
        assertEquals(science.getString(R.string.science_category_filter), text(categoryRow, R.id.title));
        categoryRow.performClick();
        Intent opened = shadowOf(science).getNextStartedActivity();
        assertSame(ArticleCategory.FILTER, opened.getSerializableExtra("category"));

        CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class, opened).setup().get();
        ListView articles = category.findViewById(R.id.list);
        // The filter category lists three articles; the second row's title and the third row's
        // article are checked.
        assertEquals(3, articles.getAdapter().getCount());
        assertEquals(category.getString(R.string.science_article_key_points_about_blue_light_title), text(row(articles, 1), R.id.title));
        row(articles, 2).performClick();
        assertSame(Article.BLUE_LIGHT_FILTERS, shadowOf(category).getNextStartedActivity().getSerializableExtra("article"));

        // The last hit is still the category's screen view, so clicking the article row sent no
        // later hit. The article screen itself is only started, never built.
        Map<String, String> screen = TestFilterApplication.lastHit();
        assertEquals("screenview", screen.get("type"));
        assertEquals("/science/filter", screen.get("screen"));
    }

    /**
     * Runs on a 320 by 240 dp screen; the scrolls below move by the height of whichever card is
     * first on screen at the time.
     */
    @Test
    @Config(qualifiers = "w320dp-h240dp")
    public void articleShowsItsCardsAndTheToolbarFollowsTheChapter() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DescriptionActivity.class)
                .putExtra("article", Article.BACKGROUND).putExtra("category", ArticleCategory.FILTER);
        DescriptionActivity article = Robolectric.buildActivity(DescriptionActivity.class, open).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView cards = article.findViewById(R.id.scrollable);
        TextView toolbar = article.findViewById(R.id.toolbarText);
        assertEquals(article.getString(R.string.science_article_background_title), toolbar.getText().toString());
        // Three cards: the article's short description, then one card per chapter.
        assertEquals(3, cards.getAdapter().getItemCount());
        assertEquals(article.getString(R.string.science_article_background_short_desc), text(cards.getChildAt(0), R.id.title));
        assertEquals(article.getString(R.string.science_article_background_chapter_0_title), text(cards.getChildAt(1), R.id.title));
        assertEquals("The body clock follows daylight. Bright light late in the evening tells it that the day goes on.",
                text(cards.getChildAt(1), R.id.description).trim());

        // After one card height the toolbar shows chapter 0's title. After another, with the first
        // visible child re-read, it shows chapter 1's.
        cards.scrollBy(0, cards.getChildAt(0).getHeight());
        assertEquals(article.getString(R.string.science_article_background_chapter_0_title), toolbar.getText().toString());
        cards.scrollBy(0, cards.getChildAt(0).getHeight());
        assertEquals(article.getString(R.string.science_article_background_chapter_1_title), toolbar.getText().toString());
        // Building the article screen tracked it under the category path plus the article name.
        assertEquals("/science/filter/background", TestFilterApplication.lastHit().get("screen"));
    }
}

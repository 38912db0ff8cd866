/*
 * Main screen of a screen color filter. It sends ACTION_VIEW deep links to the science category or
 * article screens, builds a navigation drawer, and binds the color chart, intensity and dim arcs,
 * the schedule range bar and the graduation bar to a shared Settings object, which AppService
 * saves. The play and stop buttons go through updateOnOffState, which records ON, PAUSED or OFF
 * and drives LayerService and FilterInitializer. On Android M and later it first asks for overlay
 * and write-settings permissions, and onActivityResult handles the answers. Tapping the preview
 * runs showChart, which pauses a running filter, animates a 24-hour schedule chart, then resumes
 * the filter.
 */
package com.dalbenex.screenfilter;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.db.chart.Tools;
import com.db.chart.model.LineSet;
import com.db.chart.view.AxisController;
import com.db.chart.view.LineChartView;
import com.dalbenex.screenfilter.Utils.ResourceService;
import com.dalbenex.screenfilter.Utils.TypeFaceService;
import com.dalbenex.screenfilter.Utils.Utills;
import com.dalbenex.screenfilter.apiservice.AppItem;
import com.dalbenex.screenfilter.apiservice.AppService;
import com.dalbenex.screenfilter.apiservice.Article;
import com.dalbenex.screenfilter.apiservice.ArticleCategory;
import com.dalbenex.screenfilter.apiservice.Settings;
import com.dalbenex.screenfilter.apiservice.TrackingService;
import com.dalbenex.screenfilter.apiservice.services.FilterInitializer;
import com.dalbenex.screenfilter.apiservice.services.LayerService;
import com.dalbenex.screenfilter.componenets.ColorChart;
import com.dalbenex.screenfilter.componenets.DiagonallyTriangle;
import com.dalbenex.screenfilter.science.CategoryActivity;
import com.dalbenex.screenfilter.science.DescriptionActivity;
import com.dalbenex.screenfilter.social.FeedbackActivity;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AndroidAppUri;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.triggertrap.seekarc.SeekArc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.florescu.android.rangeseekbar.RangeSeekBar;

public class MainActivity extends Activity {

    /**
     * Drawer item identifiers. onItemClick switches on these values, so each must stay distinct
     * from the others.
     */
    public static final int LEFT_MENU_SETTINGS = 1;
    public static final int LEFT_MENU_SEND_FEEDBACK = 2;
    public static final int LEFT_MENU_RATE = 3;
    public static final int LEFT_MENU_ABOUT = 4;
    public static final int LEFT_MENU_EYE_CARE = 5;
    public static final int LEFT_MENU_SCIENCE = 6;
    /**
     * Deep-link URI given to the App Indexing view action, which onStart begins and onStop ends.
     */
    public static final String APP_INDEX_URL_PREFIX = "android-app://com.dalbenex.screenfilter/screenfilter/app";
    /**
     * updateOnOffState passes these request codes to startActivityForResult, and onActivityResult
     * matches them to tell the overlay permission result from the write-settings result.
     */
    public static int OVERLAY_PERMISSION_REQ_CODE = 1234;
    public static int SETTING_PERMISSION_REQ_CODE = 1235;
    /**
     * Percentage points subtracted from the dim arc's starting progress after it is derived from
     * the system brightness in onCreate.
     */
    private static final int MIN_DIM = 30;
    /**
     * Set in onStart and cleared in onDestroy, so getInstance returns null before the first
     * onStart and after destruction.
     */
    private static MainActivity instance;
    private TextView preview;
    private AppService appService;
    private Settings settings;
    private FloatingActionButton floatingPlayButton;
    private Button stopButton;
    private ResourceService resourceService = ResourceService.getInstance();
    /**
     * A mutable copy of the intensity ring image for the selected color, with the localized label
     * drawn on it. It is replaced on every color selection, together with its canvas.
     */
    private Bitmap intencityBitmap;
    private Canvas intecityCanvas;
    private ColorChart colorChart;
    private AccountHeader headerResult = null;
    private Drawer drawerResult = null;
    private Toolbar toolbar;
    private String activityTitle;
    private Uri activityUri;
    private GoogleApiClient client;
    private boolean finishMain;
    /**
     * The intensity captured when showChart starts, handed to the DiagonallyTriangle as its
     * starting alpha.
     */
    private int animValueIntencity;

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String action = intent.getAction();
        Uri data = intent.getData();

        // For http links the "/screenfilterapp" prefix length is cut off the path without checking
        // the prefix itself. The "screenfilter" scheme uses the path as is. After "/science/", the
        // rest is upper-cased and split on "/". Example: "/science/abc/def" becomes "ABC/DEF",
        // splits into two parts and needs enum constants ABC and DEF. One part opens
        // CategoryActivity; more than one opens DescriptionActivity with both extras.
        try {
            if (Intent.ACTION_VIEW.equals(action)) {
                String scheme = data.getScheme();
                if ("http".equals(scheme)) {
                    String prefix = "/screenfilterapp";
                    String path = data.getPath();
                    // A path shorter than the prefix makes substring throw
                    // IndexOutOfBoundsException, which the catch below absorbs.
                    String appItemPath = path.substring(prefix.length());
                    if (appItemPath.startsWith("/science")) {
                        String id = appItemPath.substring("/science/".length()).toUpperCase();
                        String[] idSplitted = id.split("[/]");
                        // split drops trailing empty strings, so "ABC/" still yields one part and
                        // opens the category screen.
                        if (idSplitted.length == 1) {
                            String categoryName = idSplitted[0];
                            ArticleCategory category = ArticleCategory.valueOf(categoryName);
                            Intent articleIntent = new Intent(this, CategoryActivity.class);
                            articleIntent.putExtra("category", category);
                            startActivity(articleIntent);
                            finishMain = true;
                        } else {
                            String categoryName = idSplitted[0];
                            String articleName = idSplitted[1];
                            ArticleCategory category = ArticleCategory.valueOf(categoryName);
                            Article article = Article.valueOf(articleName);
                            Intent articleIntent = new Intent(this, DescriptionActivity.class);
                            articleIntent.putExtra("article", article);
                            articleIntent.putExtra("category", category);
                            startActivity(articleIntent);
                            finishMain = true;
                        }
                    }
                } else if ("screenfilter".equals(scheme)) {
                    String appItemPath = data.getPath();
                    if (appItemPath.startsWith("/science")) {
                        String id = appItemPath.substring("/science/".length()).toUpperCase();
                        String[] idSplitted = id.split("[/]");
                        if (idSplitted.length == 1) {
                            ArticleCategory category = ArticleCategory.valueOf(idSplitted[0]);
                            Intent articleIntent = new Intent(this, CategoryActivity.class);
                            articleIntent.putExtra("category", category);
                            startActivity(articleIntent);
                            finishMain = true;
                        } else {
                            String categoryName = idSplitted[0];
                            String articleName = idSplitted[1];
                            ArticleCategory category = ArticleCategory.valueOf(categoryName);
                            Article article = Article.valueOf(articleName);
                            Intent articleIntent = new Intent(this, DescriptionActivity.class);
                            articleIntent.putExtra("article", article);
                            articleIntent.putExtra("category", category);
                            startActivity(articleIntent);
                            finishMain = true;
                        }
                    }
                }
            }
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            // An unknown category or article, or no name after "/science", opens no science
            // screen; the main screen shows.
        }

        // The referrer decides what happens after routing. Links from Google search over http or
        // https, or from the Google search app, finish this activity behind the science screen
        // that was started. The Google app crawler instead turns tracking off. Any other referrer
        // leaves the main screen under the started screen.
        Uri referrer = getReferrer();
        if (referrer != null) {
            if ((referrer.getScheme().equals("http")) || (referrer.getScheme().equals("https"))) {
                String host = referrer.getHost();
                if (host.startsWith("www.google")) {
                    if (finishMain) {
                        finish();
                    }
                }
            } else if (referrer.getScheme().equals("android-app")) {
                String referrerPackage = AndroidAppUri.newAndroidAppUri(referrer).getPackageName();
                if ("com.google.android.googlequicksearchbox".equals(referrerPackage)) {
                    if (finishMain) {
                        finish();
                    }
                } else if ("com.google.appcrawler".equals(referrerPackage)) {
                    TrackingService.getInstance().setDisabled(true);
                }
            }
        }

        // finish() does not return early, so the rest of setup still runs even on a finishing
        // activity.
        setContentView(R.layout.activity_main);
        Configuration config = getResources().getConfiguration();
        Utills.setOrientation(config, this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        final Typeface rMedium = TypeFaceService.getInstance().getRobotoMedium();
        TextView toolbarText = (TextView) findViewById(R.id.toolbarText);
        toolbarText.setText(getResources().getString(R.string.app_name));
        toolbarText.setTypeface(TypeFaceService.getInstance().getNotoRegular());

        // The header is built with the saved state so it can restore after recreation. In the
        // drawer, withSelectedItem(-1) and withSelectable(false) leave every item unhighlighted,
        // and each item carries one of the LEFT_MENU identifiers.
        headerResult = new AccountHeaderBuilder()
                .withActivity(this)
                .withHeaderBackground(R.drawable.blue_light_filter_left_banner)
                .withSavedInstance(savedInstanceState)
                .build();

        //create the drawer and remember the `Drawer` result object
        drawerResult = new DrawerBuilder()
                .withActivity(this)
                .withActionBarDrawerToggle(true)
                .withSelectedItem(-1)
                .withToolbar(toolbar)
                .withAccountHeader(headerResult)
                .withTranslucentStatusBar(false)
                .addDrawerItems(
                        new SecondaryDrawerItem().withSelectable(false).withName(R.string.drawer_item_science).withIdentifier(LEFT_MENU_SCIENCE).withTypeface(rMedium).withIcon(R.drawable.science),
                        new SecondaryDrawerItem().withSelectable(false).withName(R.string.drawer_item_settings).withIdentifier(LEFT_MENU_SETTINGS).withTypeface(rMedium).withIcon(R.drawable.drawer_item_icon_settings),
                        new DividerDrawerItem(),
                        new SecondaryDrawerItem().withSelectable(false).withName(R.string.drawer_item_feedback).withIdentifier(LEFT_MENU_SEND_FEEDBACK).withTypeface(rMedium).withIcon(R.drawable.drawer_item_icon_feedback),
                        new SecondaryDrawerItem().withSelectable(false).withName(R.string.drawer_item_rate).withIdentifier(LEFT_MENU_RATE).withTypeface(rMedium).withIcon(R.drawable.drawer_item_icon_rate),
                        new DividerDrawerItem(),
                        new SecondaryDrawerItem().withSelectable(false).withName(R.string.drawer_item_eye_care).withIdentifier(LEFT_MENU_EYE_CARE).withTypeface(rMedium).withIcon(R.drawable.drawer_item_icon_eye_care),
                        new SecondaryDrawerItem().withSelectable(false).withName(R.string.drawer_item_about).withIdentifier(LEFT_MENU_ABOUT).withTypeface(rMedium).withIcon(R.drawable.drawer_item_icon_about)
                ) // add the items we want to use with our Drawer
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        // getIdentifier returns a long, cast to int for the switch. Dividers carry
                        // no LEFT_MENU identifier, so a click on one falls through every case.
                        // Returning false leaves the click unconsumed, so the drawer library
                        // applies its default handling.
                        switch ((int) drawerItem.getIdentifier()) {
                            case LEFT_MENU_SEND_FEEDBACK:
                                Intent actionIntent = new Intent(getApplicationContext(), FeedbackActivity.class);
                                TrackingService.getInstance().trackEvent(AppItem.MAIN_PAGE, "left_menu_feedback");
                                startActivity(actionIntent);
                                break;
                            case LEFT_MENU_RATE:
                                TrackingService.getInstance().trackEvent(AppItem.MAIN_PAGE, "left_menu_rate");
                                rateApp();
                                break;
                            case LEFT_MENU_SETTINGS:
                                TrackingService.getInstance().trackEvent(AppItem.MAIN_PAGE, "left_menu_setting");
                                startActivity(new Intent(MainActivity.this, SettingsActivity.class));
                                break;
                            case LEFT_MENU_ABOUT:
                                TrackingService.getInstance().trackEvent(AppItem.MAIN_PAGE, "left_menu_about");
                                startActivity(new Intent(MainActivity.this, AboutActivity.class));
                                break;
                            case LEFT_MENU_EYE_CARE:
                                TrackingService.getInstance().trackEvent(AppItem.MAIN_PAGE, "left_menu_eye_care_plus");
                                // The campaign query string is appended to either target URI. If
                                // getPackageInfo finds the named package, its own scheme URI is
                                // opened. NameNotFoundException means the package is absent, and
                                // its Google Play web page opens instead.
                                String ref = "&utm_source=com.dalbenex.screenfilter&utm_campaign=screenfilter_app&utm_medium=menu_action&utm_content=improve_vision";
                                Uri eyecareuri;
                                try {
                                    getPackageManager().getPackageInfo("com.dalbenex.eyecareplus", 0);
                                    eyecareuri = Uri.parse("eyecareplus://app/" + ref);
                                } catch (PackageManager.NameNotFoundException e) {
                                    eyecareuri = Uri.parse("https://play.google.com/store/apps/details?id=com.dalbenex.eyecareplus" + ref);
                                }
                                startActivity(new Intent(Intent.ACTION_VIEW, eyecareuri));
                                break;
                            case LEFT_MENU_SCIENCE:
                                TrackingService.getInstance().trackEvent(AppItem.MAIN_PAGE, "left_menu_science");
                                startActivity(new Intent(MainActivity.this, CategoryActivity.class));
                                break;
                        }
                        return false;
                    }
                })
                .build();

        // settings is a field, not a captured local. Every listener below therefore mutates and
        // saves whichever object the field holds at call time. onResume, the stop button and
        // updateOnOffState replace that object from AppService.
        appService = AppService.getInstance();
        settings = appService.getSettings();

        final LinearLayout colorChartLayout = (LinearLayout) findViewById(R.id.colorChartLayout);
        Display display = getWindowManager().getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);
        int y = size.y;

        // Centered in its layout. The iteration order of its color map later pairs color names
        // with color values.
        colorChart = new ColorChart(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        colorChartLayout.addView(colorChart, params);

        final SeekArc seekArcIntencity = (SeekArc) findViewById(R.id.seekArcIntencity);

        final ImageView progressDrawableIntencity = (ImageView) findViewById(R.id.progressDrawableIntencity);
        final ImageView progressDrawableDim = (ImageView) findViewById(R.id.progressDrawableDim);

        final SeekArc seekArcDim = (SeekArc) findViewById(R.id.seekArcDim);
        // Each bringToFront moves a view to the top of its parent's drawing order. Among siblings,
        // the later calls end up drawn above the earlier ones.
        seekArcDim.bringToFront();

        seekArcIntencity.bringToFront();

        colorChartLayout.bringToFront();
        colorChart.bringToFront();

        // Stays 0 when the system setting cannot be read, which puts the dim arc at 100 - 30 = 70.
        int brightness = 0;

        try {
            brightness = android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS);
            // Settings are saved here only when the brightness read succeeds.
            appService.save(settings);
        } catch (android.provider.Settings.SettingNotFoundException e) {
        }

        // Converts system brightness (0 to 255) into a dim percentage, then subtracts MIN_DIM.
        // Example: brightness 102 gives 153 * 100 / 255.0 = 60, minus 30 is 30. Both progresses
        // are set before the listeners are attached below, so these startup values do not pass
        // through them into Settings or the chart.
        seekArcDim.setProgress((int) ((255 - brightness) * 100 / 255.0 - MIN_DIM));
        seekArcIntencity.setProgress(settings.getIntensity());

        // Values and keys of the same map are copied in its iteration order, so chartColors.get(i)
        // is the color named colorNames.get(i). The saved color's position picks the ring image
        // named "light_filter_circle_" plus that color's name.
        final List<Integer> chartColors = new ArrayList<Integer>(colorChart.getColorMap().values());
        final List<String> colorNames = new ArrayList<String>(colorChart.getColorMap().keySet());
        intencityBitmap = resourceService.getBitmap("light_filter_circle_" + colorNames.get(chartColors.indexOf(settings.getColor())));

        // Canvas can only draw on a mutable bitmap, so the image is copied as ARGB_8888 before the
        // label is painted on it. The loaded resource bitmap stays untouched.
        intencityBitmap = intencityBitmap.copy(Bitmap.Config.ARGB_8888, true);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#73736b"));
        // The dimension in pixels divided by density gives its dp value, which is then used as a
        // pixel size. Example: 24 px at density 2 gives 12.
        final int textSize = (int) (getResources().getDimension(R.dimen.seek_arc_text_size) / getResources().getDisplayMetrics().density);
        paint.setTextSize(textSize);
        paint.setTypeface(TypeFaceService.getInstance().getBebas());
        intecityCanvas = new Canvas(intencityBitmap);
        RectF oval = new RectF();
        // The oval starts textSize pixels below the bitmap's top, leaving room for glyphs that
        // rise outward from the arc.
        oval.set(0, textSize, intencityBitmap.getWidth(), intencityBitmap.getHeight());
        Path intenityPath = new Path();
        // Angles are in degrees, measured clockwise from the 3 o'clock position. Example: start
        // -140 with sweep 30 spans -140 to -110, the upper left of the ring. The Russian locale
        // uses a wider arc that starts further left.
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("ru")) {
            intenityPath.addArc(oval, -150, 50);
        } else {
            intenityPath.addArc(oval, -140, 30);
        }
        // With zero offsets the label starts at the beginning of the arc.
        intecityCanvas.drawTextOnPath(getResources().getString(R.string.intensity), intenityPath, 0, 0, paint);
        progressDrawableIntencity.setImageBitmap(intencityBitmap);

        Bitmap dimBitmap = resourceService.getBitmap("light_filter_circle_dim");
        dimBitmap = dimBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas dimCanvas = new Canvas(dimBitmap);
        oval.set(0, textSize, dimBitmap.getWidth(), dimBitmap.getHeight());
        Path dimPath = new Path();
        // The dim label sits at the upper right instead: -70 to -40, or -80 to -50 for Russian.
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("ru")) {
            dimPath.addArc(oval, -80, 30);
        } else {
            dimPath.addArc(oval, -70, 30);
        }
        dimCanvas.drawTextOnPath(getResources().getString(R.string.brightness), dimPath, 0, 0, paint);
        progressDrawableDim.setImageBitmap(dimBitmap);

        preview = (TextView) findViewById(R.id.preview);
        preview.setText(getResources().getString(R.string.preview));
        // SRC_ATOP keeps the background drawable's shape and paints it in the filter color. One
        // yellow value gets dark gray text; every other color gets white text. showChart applies
        // the same rule to its chart line and labels.
        preview.getBackground().setColorFilter(settings.getColor(), PorterDuff.Mode.SRC_ATOP);
        if (settings.getColor() == Color.parseColor("#FFEB3C")) {
            preview.setTextColor(Color.parseColor("#73736b"));
        } else {
            preview.setTextColor(Color.parseColor("#ffffff"));
        }

        colorChart.setCustomEventListener(new ColorChart.OnColorSelectedListener() {

            @Override
            public void onColorSelected(int index) {
                // Rebuilds the intensity ring for the picked color with the same steps as
                // onCreate. It then tints the preview and stores and saves the color. The index
                // comes from the chart and addresses both lists.
                intencityBitmap = resourceService.getBitmap("light_filter_circle_" + colorNames.get(index));
                intencityBitmap = intencityBitmap.copy(Bitmap.Config.ARGB_8888, true);
                intecityCanvas = new Canvas(intencityBitmap);
                RectF oval = new RectF();
                oval.set(0, textSize, intencityBitmap.getWidth(), intencityBitmap.getHeight());
                Path intenityPath = new Path();
                if (Locale.getDefault().getLanguage().equalsIgnoreCase("ru")) {
                    intenityPath.addArc(oval, -150, 50);
                } else {
                    intenityPath.addArc(oval, -140, 30);
                }
                intecityCanvas.drawTextOnPath(getResources().getString(R.string.intensity), intenityPath, 0, 0, paint);
                progressDrawableIntencity.setImageBitmap(intencityBitmap);
                // Requests a redraw of the ring with the new bitmap.
                progressDrawableIntencity.postInvalidate();
                preview.getBackground().setColorFilter(chartColors.get(index), PorterDuff.Mode.SRC_ATOP);
                // The Integer from the list is unboxed to compare against the int from parseColor,
                // so this compares values rather than references.
                if (chartColors.get(index) == Color.parseColor("#FFEB3C")) {
                    preview.setTextColor(Color.parseColor("#73736b"));
                } else {
                    preview.setTextColor(Color.parseColor("#ffffff"));
                }
                settings.setColor(chartColors.get(index));
                appService.save(settings);
                TrackingService.getInstance().trackColor(AppItem.MENU, "filter_color", colorNames.get(index));
            }
        });

        // While dragging, the chart's intensity label turns red and Settings takes each progress,
        // but nothing is saved. Saving happens when the touch ends, and the label returns to its
        // normal color at the same time.
        seekArcIntencity.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekArc seekArc) {
                colorChart.setIntensityTextColor(getResources().getColor(R.color.chart_text_color));
                colorChart.invalidate();
                appService.save(settings);
            }

            @Override
            public void onStartTrackingTouch(SeekArc seekArc) {
            }

            @Override
            public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
                colorChart.setIntensityTextColor(getResources().getColor(R.color.red));
                colorChart.setIntensity(seekArc.getProgress());
                settings.setIntensity(seekArc.getProgress());
                colorChart.invalidate();
            }
        });

        // Dim progress is inverted into brightness before it reaches the chart and Settings.
        // Example: progress 30 stores brightness 70. As with intensity, it is saved only when the
        // touch ends.
        seekArcDim.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekArc seekArc) {
                colorChart.setDimTextColor(getResources().getColor(R.color.chart_text_color));
                colorChart.invalidate();
                appService.save(settings);
            }

            @Override
            public void onStartTrackingTouch(SeekArc seekArc) {
            }

            @Override
            public void onProgressChanged(SeekArc seekArc, int progress,
                                          boolean fromUser) {
                colorChart.setDimTextColor(getResources().getColor(R.color.red));
                colorChart.setBrightness(100 - seekArc.getProgress());
                settings.setBrightness(100 - seekArc.getProgress());
                colorChart.setBrightness(100 - seekArc.getProgress());
                colorChart.invalidate();
            }
        });
        TextView setTimeText = (TextView) findViewById(R.id.setTimeText);
        setTimeText.setTypeface(TypeFaceService.getInstance().getBebas());

        RelativeLayout seekBarsLayout = (RelativeLayout) findViewById(R.id.seekBarsLayout);
        seekBarsLayout.bringToFront();

        // Both thumbs are whole hours loaded from Settings: the upper thumb is evening and the
        // lower one is morning.
        final RangeSeekBar timeSeekbar = (RangeSeekBar) findViewById(R.id.setTimeSeekbar);
        timeSeekbar.setSelectedMaxValue(settings.getEveningTime());
        timeSeekbar.setSelectedMinValue(settings.getMorningTime());
        timeSeekbar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue) {
                // Equal hours push evening one hour later. Otherwise morning must leave room for
                // the graduation ramp before it, or the moved thumb snaps back to the saved hour.
                // Evening, moved or pushed, must leave room for the ramp after it, or both thumbs
                // snap back to the saved hours. Example: a 90-minute graduation rounds to 2, so
                // morning 1 gives 1 - 2 < 0 and morning reverts.
                if (minValue == maxValue) {
                    maxValue = (int) minValue + 1;
                    timeSeekbar.setSelectedMaxValue((int) maxValue);
                } else if (((int) minValue) - Math.round(settings.getGraduation() / 60.0) < 0) {
                    minValue = settings.getMorningTime();
                    timeSeekbar.setSelectedMinValue((int) minValue);
                }
                if (((int) maxValue) + Math.round(settings.getGraduation() / 60.0) > 24) {
                    minValue = settings.getMorningTime();
                    timeSeekbar.setSelectedMinValue((int) minValue);
                    maxValue = settings.getEveningTime();
                    timeSeekbar.setSelectedMaxValue((int) maxValue);
                }
                // showChart indexes its hourly array with these stored hours. The checks above,
                // with the bar's range of 1 to 23 hours, keep its slots inside the 24 slots.
                settings.setMorningTime(((Integer) minValue));

                settings.setEveningTime(((Integer) maxValue));

                // Saved on every accepted change; the range bar has no separate stop-touch step.
                appService.save(settings);

                TrackingService.getInstance().trackValue(AppItem.MAIN_PAGE, "filter_morning_time", ((int) minValue));
                TrackingService.getInstance().trackValue(AppItem.MAIN_PAGE, "filter_evening_time", ((int) maxValue));
            }
        });
        stopButton = (Button) findViewById(R.id.stopButton);
        stopButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Re-reads Settings first. ON becomes PAUSED; PAUSED or OFF becomes OFF. A running
                // filter therefore takes two presses to stop, with the icon switching from pause
                // to stop after the first.
                settings = appService.getSettings();
                if (settings.getFilterState() == Settings.STATE.ON) {
                    updateOnOffState(Settings.STATE.PAUSED);
                } else {
                    updateOnOffState(Settings.STATE.OFF);
                }
            }
        });

        TextView graduationText = (TextView) findViewById(R.id.graduationText);
        graduationText.setTypeface(TypeFaceService.getInstance().getBebas());

        TextView maxGraduation = (TextView) findViewById(R.id.maxGraduation);
        maxGraduation.setTypeface(TypeFaceService.getInstance().getRobotoLight());
        // Fixed text; it does not follow the bar's range.
        maxGraduation.setText("2 " + getResources().getString(R.string.hour));

        final TextView minGraduation = (TextView) findViewById(R.id.minGraduation);
        minGraduation.setTypeface(TypeFaceService.getInstance().getRobotoLight());
        // Shows the stored graduation in minutes and is rewritten on each accepted change.
        minGraduation.setText(settings.getGraduation() + " " + getResources().getString(R.string.minutes));

        final SeekBar graduationSeekBar = (SeekBar) findViewById(R.id.graduationSeekBar);

        // Set before the listener is attached, so the startup value skips the schedule check.
        graduationSeekBar.setProgress(settings.getGraduation());
        graduationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Tracks the stored graduation. After a 60-minute step back, this can differ from
                // the raw progress the user dragged to.
                TrackingService.getInstance().trackValue(AppItem.MAIN_PAGE, "filter_graduation", settings.getGraduation());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Progress is in minutes. If its rounded hours would exceed the morning hour, or
                // the hours left after evening, it steps back 60 minutes. Example: morning 1 and
                // progress 95 round to 2, which is more than 1, so progress becomes 35.
                // setProgress calls this listener again with the new value, kept within the
                // bar, which repeats the check and saves it.
                if (Math.round(progress / 60.0) > settings.getMorningTime()
                        || Math.round(progress / 60.0) > 24 - settings.getEveningTime()) {
                    progress = progress - 60;
                    graduationSeekBar.setProgress(progress);
                    return;
                }
                settings.setGraduation(progress);
                appService.save(settings);
                minGraduation.setText(progress + " " + getResources().getString(R.string.minutes));
            }
        });

        floatingPlayButton = (FloatingActionButton) findViewById(R.id.floatingPlayButton);

        floatingPlayButton.bringToFront();
        floatingPlayButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Always requests ON; updateOnOffState handles permissions and starting the
                // filter.
                updateOnOffState(Settings.STATE.ON);
            }
        });

        // The starting button layout matches what updateOnOffState sets for each state. ON shows
        // only the stop button with the pause icon. PAUSED shows both buttons with the stop icon.
        // OFF shows only play.
        if (settings.getFilterState() == Settings.STATE.ON) {
            stopButton.setVisibility(View.VISIBLE);
            stopButton.setBackgroundResource(R.drawable.filter_ic_pouse);
            floatingPlayButton.setVisibility(View.GONE);
        } else {
            if (settings.getFilterState() == Settings.STATE.PAUSED) {
                floatingPlayButton.setVisibility(View.VISIBLE);
                stopButton.setVisibility(View.VISIBLE);
                stopButton.setBackgroundResource(R.drawable.stop);
            } else {
                stopButton.setVisibility(View.GONE);
                floatingPlayButton.setVisibility(View.VISIBLE);
            }
        }

        preview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showChart();
            }
        });
        // App Indexing client; onStart connects it and onStop disconnects it.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    @Override
    public Uri getReferrer() {
        // Android 5.1 and later provide the referrer directly. Earlier versions read the referrer
        // extras by their literal keys: the Uri extra first, then the name string parsed as a Uri.
        // The result is null when neither extra is present.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return super.getReferrer();
        } else {
            Intent intent = this.getIntent();
            Uri referrer = intent.getParcelableExtra("android.intent.extra.REFERRER");
            if (referrer == null) {
                String referrerName = intent.getStringExtra("android.intent.extra.REFERRER_NAME");
                if (referrerName != null) {
                    referrer = Uri.parse(referrerName);
                }
            }
            return referrer;
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both requests are started only from updateOnOffState's Android M branch, so canWrite and
        // canDrawOverlays are available here. Denying write-settings turns the filter OFF.
        // Granting it only records the event.
        if (requestCode == SETTING_PERMISSION_REQ_CODE) {
            if (android.provider.Settings.System.canWrite(this)) {
                TrackingService.getInstance().trackEvent(AppItem.MAIN_PAGE, "setting_permission_accepted");
            } else {
                TrackingService.getInstance().trackEvent(AppItem.MAIN_PAGE, "setting_permission_denied");
                updateOnOffState(Settings.STATE.OFF);
            }
        }
        // A granted overlay starts the filter only if write-settings is already granted as well;
        // otherwise nothing starts here. It saves the activity's Settings, which updateOnOffState
        // left in the ON state.
        if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {
            if (android.provider.Settings.canDrawOverlays(this)) {
                if (android.provider.Settings.System.canWrite(this)) {
                    TrackingService.getInstance().trackEvent(AppItem.MAIN_PAGE, "overlay_permission_accepted");
                    appService.save(settings);
                    FilterInitializer.initialize(this);
                }
            } else {
                TrackingService.getInstance().trackEvent(AppItem.MAIN_PAGE, "overlay_permission_denied");
                updateOnOffState(Settings.STATE.OFF);
            }
        }
    }

    /**
     * The animations are chained through their end listeners. slideUp (1 s) reveals the cover,
     * plays left_to_right on it and starts the intensity animator. When left_to_right ends, the
     * cover hides and slideDown (1 s) runs. When slideDown ends, the chart hides, the triangle is
     * removed and a filter that was running resumes.
     */
    private void showChart() {
        TrackingService.getInstance().trackEvent(AppItem.MAIN_PAGE, "filter_preview");

        // Captured as final so slideDown's end listener knows whether to restart the filter.
        final boolean isFilterRunning = Utills.isFilterRunning();
        if (isFilterRunning) {
            LayerService.getInstance().pauseFilter();
        }
        final RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
        final RelativeLayout animLayout = (RelativeLayout) findViewById(R.id.animLayout);

        animLayout.bringToFront();

        final LinearLayout chartCover = (LinearLayout) findViewById(R.id.chartCover);
        animValueIntencity = settings.getIntensity();
        // Drawn over mainLayout in the filter color for the preview. slideDown's end listener
        // removes it.
        final DiagonallyTriangle diagonallyTriangle = new DiagonallyTriangle(MainActivity.this, settings.getColor(), animValueIntencity);

        // Runs from the saved intensity down to 0 over 1.5 s. REVERSE with repeat count 2 plays
        // three passes (down, up, down), 4.5 s in all, ending at 0. Each frame sets the triangle's
        // alpha.
        final ValueAnimator intensityAnim = ValueAnimator.ofInt(settings.getIntensity(), 0);
        intensityAnim.setDuration(1500);
        intensityAnim.setRepeatMode(ValueAnimator.REVERSE);
        intensityAnim.setRepeatCount(2);
        intensityAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                diagonallyTriangle.setAlpha((Integer) animator.getAnimatedValue());
                diagonallyTriangle.invalidate();
            }
        });

        mainLayout.addView(diagonallyTriangle);

        final LineChartView previewChart = (LineChartView) findViewById(R.id.previewChart);
        // Clears the previous preview's data before addData below, so repeated taps do not stack
        // datasets.
        previewChart.reset();
        previewChart.bringToFront();

        // Offsets are absolute pixels from the layout's own position. slideUp moves from the
        // preview top plus the cover height to the preview top; slideDown reverses this. Both read
        // sizes at tap time, when layout has finished.
        Animation slideUp = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.ABSOLUTE, (preview.getTop() + chartCover.getHeight()), TranslateAnimation.ABSOLUTE, preview.getTop());
        slideUp.setDuration(1000);

        final Animation slideDown = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.ABSOLUTE, preview.getTop(), TranslateAnimation.ABSOLUTE, preview.getTop() + chartCover.getHeight());
        slideDown.setDuration(1000);

        // Its duration and motion come from the animation resource.
        final Animation leftToRight = AnimationUtils.loadAnimation(this, R.anim.left_to_right);

        slideUp.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The cover's sweep and the intensity pulse start together once the chart has slid
                // up.
                chartCover.setVisibility(View.VISIBLE);
                chartCover.startAnimation(leftToRight);
                intensityAnim.start();
            }
        });

        slideDown.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Resumes only a filter that was running when the preview began, matching the
                // pause above.
                if (isFilterRunning) {
                    LayerService.getInstance().startFilter();
                }
                previewChart.setVisibility(View.GONE);
                mainLayout.removeView(diagonallyTriangle);

            }
        });
        leftToRight.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding the cover before sliding down leaves only the chart moving back.
                chartCover.setVisibility(View.GONE);
                animLayout.startAnimation(slideDown);
            }
        });


        previewChart.setVisibility(View.VISIBLE);
        animLayout.startAnimation(slideUp);

        // One value per hour; index i is hour i + 1. 10 is the baseline. Ramp hours get 5 and 8,
        // and the morning-to-evening span gets 2.
        float[] mValues = new float[]{10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10};

        final String[] mLabels = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24"};
        // Blanks every label, then sets seven, so the axis shows only every fourth hour plus the
        // last.
        Arrays.fill(mLabels, "");
        mLabels[0] = "1 am";
        mLabels[3] = "4 am";
        mLabels[7] = "8 am";
        mLabels[11] = "12 pm";
        mLabels[15] = "4 pm";
        mLabels[19] = "8 pm";
        mLabels[23] = "12 am";


        // An hour maps to its slot by subtracting 1. Example: morning 6 and evening 20 give
        // indices 5 and 19.
        int morningTimeIndex = settings.getMorningTime() - 1;
        int eveningTimeIndex = settings.getEveningTime() - 1;
        // Graduation minutes rounded to whole hours pick the ramp width. Examples: 90 gives 2, 89
        // gives 1, and 29 gives 0, which draws no ramp.
        final int roundedGraduation = (int) Math.round(settings.getGraduation() / 60.0);

        if (roundedGraduation == 2) {

            // With a two-hour ramp, the slot before morning gets 5 and the one before that gets 8.
            // After evening, the mirror order applies. Example: morning 6 and evening 20 set index
            // 4 to 5, 3 to 8, 20 to 5 and 21 to 8.
            mValues[morningTimeIndex - 1] = 5;

            // two hours before morning would fall before the first hour, so wrap to the last one
            if (morningTimeIndex != 1) {
                mValues[morningTimeIndex - 2] = 8;
            } else {
                mValues[mValues.length - 1] = 8;
            }

            mValues[eveningTimeIndex + 1] = 5;
            mValues[eveningTimeIndex + 2] = 8;
        } else {
            if (roundedGraduation == 1) {

                // With a one-hour ramp only the adjacent slots get 5. A morning at index 0 wraps
                // its ramp to the last slot, 23.
                if (morningTimeIndex != 0) {
                    mValues[morningTimeIndex - 1] = 5;
                } else {
                    mValues[mValues.length - 1] = 5;
                }
                mValues[eveningTimeIndex + 1] = 5;
            }
        }

        // The inclusive span gets 2. Example: indices 5 to 19 fill 15 slots.
        for (int i = morningTimeIndex; i <= eveningTimeIndex; i++) {
            mValues[i] = 2;
        }


        // Labels and values both have 24 entries. The line uses the same dark-gray-or-white rule
        // as the preview text, with a fill in the filter color.
        LineSet dataset = new LineSet(mLabels, mValues);
        dataset.setColor((settings.getColor() == Color.parseColor("#FFEB3C") ? Color.parseColor("#73736b") : Color.WHITE)).setFill(settings.getColor()).setThickness(Tools.fromDpToPx(1)).setSmooth(true);
        previewChart.addData(dataset);

        previewChart.setBorderSpacing(Tools.fromDpToPx(0))
                .setXLabels(AxisController.LabelPosition.INSIDE)
                .setYLabels(AxisController.LabelPosition.NONE)
                .setLabelsColor((settings.getColor() == Color.parseColor("#FFEB3C") ? Color.parseColor("#73736b") : Color.WHITE))
                .setXAxis(false)
                .setYAxis(false);
        // The chart background and the cover share the fill color, so the cover blends into the
        // chart while it sweeps.
        previewChart.setBackgroundColor(settings.getColor());
        chartCover.setBackgroundColor(settings.getColor());
        // Draws the dataset added above.
        previewChart.show();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-fetched so that the listeners, which read the field, work on the Settings object
        // AppService currently holds.
        settings = appService.getSettings();
    }

    @Override
    public void onStart() {
        super.onStart();
        instance = this;
        client.connect();
        activityTitle = getResources().getString(R.string.app_name);
        activityUri = Uri.parse(APP_INDEX_URL_PREFIX);

        // Starts the App Indexing view for the app's title and URI; onStop ends the same action.
        Action viewAction = Action.newAction(Action.TYPE_VIEW,
                activityTitle, null, activityUri);

        AppIndex.AppIndexApi.start(client, viewAction);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    /**
     * Returns null before the first onStart and after onDestroy, so callers must check for null.
     */
    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    public void onStop() {
        super.onStop();
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW, //action
                activityTitle, //title
                null,
                activityUri
        );
        AppIndex.AppIndexApi.end(client, viewAction);
        client.disconnect();
    }

    @SuppressWarnings("deprecation")
    public void updateOnOffState(final Settings.STATE newState) {
        // Works on a fresh Settings from AppService. The OFF branch shows play, hides stop, stops
        // the layer, saves, then calls FilterInitializer.cancelAll.
        settings = appService.getSettings();
        if (newState == Settings.STATE.OFF) {

            floatingPlayButton.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.GONE);
            settings.setFilterState(Settings.STATE.OFF);

            LayerService.getInstance().stopFilter();
            appService.save(settings);
            TrackingService.getInstance().trackEvent(AppItem.MAIN_PAGE, "stop_filter_button");
            FilterInitializer.cancelAll(this);
        } else {
            // PAUSED keeps both buttons visible, with the stop icon signalling that the next press
            // turns the filter off.
            if (newState == Settings.STATE.PAUSED) {
                floatingPlayButton.setVisibility(View.VISIBLE);
                stopButton.setVisibility(View.VISIBLE);
                stopButton.setBackgroundResource(R.drawable.stop);
                LayerService.getInstance().pauseFilter();
                settings.setFilterState(Settings.STATE.PAUSED);
                appService.save(settings);
                TrackingService.getInstance().trackEvent(AppItem.MAIN_PAGE, "pause_filter_button");
            } else {
                TrackingService.getInstance().trackEvent(AppItem.MAIN_PAGE, "start_filter_button");
                floatingPlayButton.setVisibility(View.GONE);
                stopButton.setVisibility(View.VISIBLE);
                settings.setFilterState(Settings.STATE.ON);
                stopButton.setBackgroundResource(R.drawable.filter_ic_pouse);
                // Records the current system brightness in Settings at each start. If the read
                // fails, the previous stored value stays.
                try {
                    int systemBrightness = android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS);
                    settings.setSystemBrighntess(systemBrightness);
                } catch (android.provider.Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                }
                // On Android M and later the filter starts only when both overlay and
                // write-settings permissions are held. Otherwise a settings screen opens for each
                // missing permission, and the ON state stays unsaved in memory until
                // onActivityResult saves it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    TrackingService.getInstance().trackEvent(AppItem.MAIN_PAGE, "marshmallow_device");
                    if (android.provider.Settings.canDrawOverlays(this) &&
                            android.provider.Settings.System.canWrite(this)) {
                        appService.save(settings);
                        FilterInitializer.initialize(this);
                    } else {
                        if (!android.provider.Settings.canDrawOverlays(this)) {
                            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                            startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);
                        }
                        if (!android.provider.Settings.System.canWrite(this)) {
                            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
                            startActivityForResult(intent, SETTING_PERMISSION_REQ_CODE);
                        }
                    }
                } else {
                    // Below Android M neither permission is checked at runtime, so the filter
                    // starts directly.
                    appService.save(settings);
                    FilterInitializer.initialize(this);
                }
            }
        }
    }

    public void rateApp() {
        // Tries the market: scheme first. If no activity can handle it, the Google Play web page
        // opens instead.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }
}

/*
 * Builds the about screen. onCreate styles its text with the shared typefaces, shows the installed
 * version name, marks light and bold ranges in the title text, and registers this activity as the
 * click listener for four icons and two legal links. onClick routes by view id. Most icons open an
 * app link when the target package is installed and a web address otherwise. The legal links log a
 * tracking event and open the page in WebViewActivity.
 */
package com.dalbenex.screenfilter;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbenex.screenfilter.Utils.TypeFaceService;
import com.dalbenex.screenfilter.Utils.WebViewActivity;
import com.dalbenex.screenfilter.apiservice.AppItem;
import com.dalbenex.screenfilter.apiservice.TrackingService;

import java.util.Locale;

/**
 * Serves as the single View.OnClickListener for every clickable view wired in onCreate, so a new
 * clickable view needs both a setOnClickListener call there and a case in onClick.
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

    Typeface rLight;
    Typeface rBold;
    Typeface notoRegular;

    /**
     * Opened inside the app by WebViewActivity through the webViewUrl extra, not handed to an
     * external browser.
     */
    public static final String TERMS_OF_USE_URL = "http://www.company.example/terms/screenfilter-termsofuse";
    public static final String PRIVACY_POLICY = "http://www.company.example/terms/privacypolicy";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);
        Toolbar toolbar = (Toolbar) findViewById(R.id.aboutToolbar);
        // Goes through BaseActivity's override, which also shows the up arrow and hides the title.
        setSupportActionBar(toolbar);
        setSupportActionBar(toolbar);

        TextView aboutTitle = (TextView) findViewById(R.id.aboutTitle);
        TextView aboutTextTitle = (TextView) findViewById(R.id.aboutTextTitle);
        TextView aboutTextPartOne = (TextView) findViewById(R.id.aboutTextPartOne);
        TextView aboutTextPartTwoTitle = (TextView) findViewById(R.id.aboutTextPartTwoTitle);
        TextView aboutTextPartTwo = (TextView) findViewById(R.id.aboutTextPartTwo);
        TextView aboutTextEnd = (TextView) findViewById(R.id.aboutTextEnd);
        TextView appVersion = (TextView) findViewById(R.id.appVersion);

        TextView termsOfUse = (TextView) findViewById(R.id.termsOfUse);
        TextView privacyPolicy = (TextView) findViewById(R.id.privacyPolicy);

        rLight = TypeFaceService.getInstance().getRobotoLight();
        rBold = TypeFaceService.getInstance().getRobotoBold();
        notoRegular = TypeFaceService.getInstance().getNotoRegular();

        termsOfUse.setTypeface(rLight);
        privacyPolicy.setTypeface(rLight);

        PackageInfo pInfo = null;
        try {
            // Looks up this app's own package to read its versionName, which is shown as "v "
            // followed by that name.
            pInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
        }
        String version = pInfo.versionName;

        appVersion.setText("v " + version);
        appVersion.setTypeface(notoRegular);
        aboutTitle.setTypeface(notoRegular);
        aboutTextTitle.setTypeface(rLight);

        // The string resource is parsed as HTML, so markup in the translation becomes spans.
        // Wrapping getText() in a SpannableString keeps those spans and allows more to be added.
        aboutTextTitle.setText(Html.fromHtml(getResources().getString(R.string.about_text_title)));
        SpannableString ss1 = new SpannableString(aboutTextTitle.getText());

        // The split point between the light and bold parts depends on the translated text length
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("ru")) {
            ss1.setSpan(rLight, 0, 89, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            ss1.setSpan(rBold, 90, ss1.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        } else {
            ss1.setSpan(rLight, 0, 95, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            ss1.setSpan(rBold, 96, ss1.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }


        aboutTextTitle.setText(ss1);

        aboutTextPartOne.setTypeface(rLight);
        aboutTextPartTwoTitle.setTypeface(rBold);
        aboutTextPartTwo.setTypeface(rLight);
        aboutTextEnd.setTypeface(rBold);

        final ImageView eyecareplus_icon = (ImageView) findViewById(R.id.eyecareplus_icon);

        final ImageView facebook_share_icon = (ImageView) findViewById(R.id.facebook_share_icon);
        final ImageView twitter_share_icon = (ImageView) findViewById(R.id.twitter_share_icon);
        final ImageView gplus_share_icon = (ImageView) findViewById(R.id.gplus_share_icon);


        eyecareplus_icon.setOnClickListener(this);
        facebook_share_icon.setOnClickListener(this);
        twitter_share_icon.setOnClickListener(this);
        gplus_share_icon.setOnClickListener(this);
        termsOfUse.setOnClickListener(this);
        privacyPolicy.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // getPackageInfo throws NameNotFoundException when the package is not installed, and
            // that exception selects the store link. The same campaign query string is appended to
            // both the app scheme link and the store link.
            case R.id.eyecareplus_icon: {
                Uri eyecareuri;
                String campaignParams = "&utm_source=com.dalbenex.screenfilter&utm_campaign=screenfilter_app&utm_medium=icon&utm_content=about";
                try {
                    getPackageManager().getPackageInfo("com.dalbenex.eyecareplus", 0);
                    eyecareuri = Uri.parse("eyecareplus://app/" + campaignParams);
                } catch (PackageManager.NameNotFoundException e) {
                    eyecareuri = Uri.parse("https://play.google.com/store/apps/details?id=com.dalbenex.eyecareplus" + campaignParams);
                }
                Intent inSvc = new Intent(Intent.ACTION_VIEW, eyecareuri);
                startActivity(inSvc);
                break;
            }
            case R.id.facebook_share_icon: {

                Uri uri;
                // With the app installed, the page opens through the app's own scheme with this
                // web address as href. Otherwise the plain web address goes to whatever handles
                // ACTION_VIEW.
                String facebookUrl = "https://www.facebook.com/examplepage?fref=ts";
                try {
                    getPackageManager().getPackageInfo("com.facebook.katana", 0);
                    uri = Uri.parse("fb://facewebmodal/f?href=" + facebookUrl);
                } catch (PackageManager.NameNotFoundException e) {
                    uri = Uri.parse(facebookUrl);
                }

                Intent fb = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(fb);

                break;
            }

            case R.id.twitter_share_icon: {
                Intent twitter;
                try {
                    PackageManager pm = getPackageManager();
                    pm.getPackageInfo("com.twitter.android", 0);
                    twitter = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("twitter://user?user_id=1000000001"));
                    twitter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } catch (Exception e) {
                    twitter = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://twitter.com/ExampleAccount"));
                }
                startActivity(twitter);

                break;
            }

            case R.id.gplus_share_icon: {

                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://plus.google.com/100000000000000000001"));
                // Restricting the intent to one package makes resolveActivity return null when
                // that app is absent. In that case the tap does nothing, and there is no web
                // fallback.
                i.setPackage("com.google.android.apps.plus");

                if (i.resolveActivity(getPackageManager()) != null) {
                    startActivity(i);
                }

                break;
            }
            case R.id.termsOfUse:
                // Both legal links log their event under AppItem.MAIN_PAGE before opening
                // WebViewActivity. The extra keys toolbarTitle and webViewUrl must match what that
                // activity expects.
                TrackingService.getInstance().trackEvent(AppItem.MAIN_PAGE, "left_menu_termofuse");
                Intent i = new Intent(AboutActivity.this, WebViewActivity.class);
                i.putExtra("toolbarTitle", getResources().getString(R.string.drawer_item_terms));
                i.putExtra("webViewUrl", TERMS_OF_USE_URL);
                startActivity(i);
                break;
            case R.id.privacyPolicy:
                TrackingService.getInstance().trackEvent(AppItem.MAIN_PAGE, "left_menu_policy");
                Intent j = new Intent(AboutActivity.this, WebViewActivity.class);
                j.putExtra("toolbarTitle", getResources().getString(R.string.drawer_item_privacy));
                j.putExtra("webViewUrl", PRIVACY_POLICY);
                startActivity(j);
                break;
        }
    }
}

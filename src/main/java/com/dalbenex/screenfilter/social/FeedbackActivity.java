/*
 * Lets the user write feedback and an optional contact email, then send them from the toolbar's
 * send action. onCreate pre-fills the email field with the contact email stored in the app
 * settings. onOptionsItemSelected first requires a network connection, then checks both fields and
 * passes the text, the email and the app's version name to the data service. On its last branch it
 * writes the field's email back to settings, so the next visit starts with it.
 */
package com.dalbenex.screenfilter.social;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.dalbenex.screenfilter.R;
import com.dalbenex.screenfilter.Utils.CheckInternetConnection;
import com.dalbenex.screenfilter.Utils.SnackBarService;
import com.dalbenex.screenfilter.Utils.TypeFaceService;
import com.dalbenex.screenfilter.apiservice.AppService;
import com.dalbenex.screenfilter.apiservice.Settings;
import com.dalbenex.screenfilter.apiservice.dao.DataService;

public class FeedbackActivity extends AppCompatActivity {
	private EditText questEt;
	private EditText mailEt;
	private Typeface rLight;
	/**
	 * Holds the email taken from the field on the last send attempt. It is reset to empty on the
	 * no-email and invalid-email paths and stored in settings on the final branch.
	 */
	private String valid_email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_activity);
		String lastEmail = AppService.getInstance().getSettings().getContactEmail();
		Toolbar toolbar = (Toolbar) findViewById(R.id.feedbackToolbar);
		setSupportActionBar(toolbar);
		rLight = TypeFaceService.getInstance().getRobotoLight();
		questEt = (EditText) findViewById(R.id.feedbackEdittext);
		mailEt = (EditText) findViewById(R.id.feedbackMailEdittext);
		// Both field underlines get the same tint; SRC_ATOP keeps each drawable's shape while
		// replacing its color.
		questEt.getBackground().setColorFilter(ContextCompat.getColor(FeedbackActivity.this, R.color.ask_edit_text_line), PorterDuff.Mode.SRC_ATOP);
		mailEt.getBackground().setColorFilter(ContextCompat.getColor(FeedbackActivity.this, R.color.ask_edit_text_line), PorterDuff.Mode.SRC_ATOP);
		mailEt.setText(lastEmail);
		questEt.setTypeface(rLight);
		mailEt.setTypeface(rLight);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.send_feedback, menu);
		return true;
	}

	/**
	 * Matches against Android's built-in email pattern, which an empty string does not match.
	 */
	boolean isEmailValid(CharSequence email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.sendFeedback:
            if(CheckInternetConnection.isNetworkAvailable(this)) {
	            // The version stays empty if the package lookup throws, and the feedback is still
	            // sent with that empty version.
	            String version = "";
	            try {
                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		            version = pInfo.versionName;
	            } catch (Exception ed) {}

	            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
	            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

	            String feedBackText = questEt.getText().toString();
	            String feedBackMail = mailEt.getText().toString();
	            // Non-empty text with no email is sent with an empty email, and the screen closes.
	            if (feedBackMail.equals("") && !feedBackText.equals("")) {
		            DataService.getInstance().feedback(feedBackText, feedBackMail, version);
                    SnackBarService.showSnackBar(FeedbackActivity.this, getString(R.string.social_feedback_send_text));
                    this.finish();
                    valid_email = "";
	            } else if (!isEmailValid(feedBackMail) && !feedBackText.equals("")) {
                    SnackBarService.showSnackBar(FeedbackActivity.this, getResources().getString(R.string.social_correct_e_mail_toast));
	                valid_email = "";
	            } else {
		            valid_email = mailEt.getText().toString();
		            if (!feedBackText.equals("") && !valid_email.equals("")) {
			            DataService.getInstance().feedback(feedBackText, feedBackMail, version);
                        SnackBarService.showSnackBar(FeedbackActivity.this, getString(R.string.social_feedback_send_text));
			            this.finish();
		            } else {
			            SnackBarService.showSnackBar(FeedbackActivity.this, getResources().getString(R.string.social_feedback_check_text));
		            }
		            // Stores whatever email was in the field on this path, even when nothing was
		            // sent because the text was empty.
		            AppService appService = AppService.getInstance();
		            Settings settings = appService.getSettings();
		            settings.setContactEmail(valid_email);
		            appService.save(settings);
	            }
            } else {
                // Without a connection, nothing is validated, sent or saved.
                SnackBarService.showSnackBar(FeedbackActivity.this, getResources().getString(R.string.social_no_internet_con));
            }
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
}

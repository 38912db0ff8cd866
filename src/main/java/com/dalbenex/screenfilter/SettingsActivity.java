/*
 * Shows the settings screen. It styles its labels with the shared typefaces, offers a link back to
 * the filter configuration in MainActivity, and binds a switch to the notification flag in the
 * shared Settings object. Each switch change updates that object, logs an on or off tracking event
 * and saves the settings at once through AppService.
 */
package com.dalbenex.screenfilter;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dalbenex.screenfilter.Utils.TypeFaceService;
import com.dalbenex.screenfilter.apiservice.AppItem;
import com.dalbenex.screenfilter.apiservice.AppService;
import com.dalbenex.screenfilter.apiservice.Settings;
import com.dalbenex.screenfilter.apiservice.TrackingService;

public class SettingsActivity extends BaseActivity {

    /**
     * Request code compared in onRequestPermissionsResult to recognize the answer to a storage
     * read permission request.
     */
    private static final int PERMISSION_REQUESTCODE_READ_EXTERNAL_STORAGE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final AppService appService = AppService.getInstance();
        // The same Settings instance is captured by the switch listener, which changes and saves
        // it on every toggle.
        final Settings settings = appService.getSettings();
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = (Toolbar) findViewById(R.id.settingsToolbar);
        setSupportActionBar(toolbar);

        TextView settingsTitle = (TextView) findViewById(R.id.settingsWPTitle);

        Typeface notoRegular = TypeFaceService.getInstance().getNotoRegular();
        settingsTitle.setTypeface(notoRegular);

        TextView settingsSound = (TextView) findViewById(R.id.settingsSound);
        settingsSound.setTypeface(notoRegular);
        TextView notificationDesc = (TextView) findViewById(R.id.notificationDesc);

        notificationDesc.setTypeface(TypeFaceService.getInstance().getRobotoLight());
        TextView settingsTrainingDetails = (TextView) findViewById(R.id.settingsTrainingDetails);
        settingsTrainingDetails.setTypeface(TypeFaceService.getInstance().getRobotoBold());

        TextView generaTitle = (TextView) findViewById(R.id.generalTitle);
        generaTitle.setTypeface(TypeFaceService.getInstance().getRobotoBold());
        TextView changeFilterConfigurations = (TextView) findViewById(R.id.changeFilterConfigurations);
        changeFilterConfigurations.setTypeface(TypeFaceService.getInstance().getRobotoLight());

        changeFilterConfigurations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // FLAG_ACTIVITY_CLEAR_TOP brings back an existing MainActivity in this task by
                // clearing the activities above it, and finish removes this screen as well.
                startActivity((new Intent(SettingsActivity.this, MainActivity.class))
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
            }
        });

        SwitchCompat notificationSwitch = (SwitchCompat) findViewById(R.id.notificationSwitch);
        // The initial state is set before the listener is attached, so restoring the saved value
        // fires neither a tracking event nor a save.
        notificationSwitch.setChecked(settings.isShowNotifiaction());
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                settings.setShowNotifiaction(isChecked);
                if (isChecked) {
                    TrackingService.getInstance().trackEvent(AppItem.MENU, "settings_notification_on");
                } else {
                    TrackingService.getInstance().trackEvent(AppItem.MENU, "settings_notification_off");
                }
                appService.save(settings);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        // Only request code 0 is matched; any other code falls through the switch unhandled.
        switch (requestCode) {
            case PERMISSION_REQUESTCODE_READ_EXTERNAL_STORAGE: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
            }
        }
    }
}

/*
 * Runs the first-start goal picker. If settings say the first start is already done, it forwards
 * straight to MainActivity. Otherwise it lists the goals through MyGoalsAdapter. When Next is
 * pressed with at least one goal chosen, it marks the first start done, saves the settings and the
 * goals, and moves on to MainActivity.
 */
package com.dalbenex.screenfilter;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.dalbenex.screenfilter.Utils.Utills;
import com.dalbenex.screenfilter.apiservice.AppService;
import com.dalbenex.screenfilter.apiservice.Settings;
import com.dalbenex.screenfilter.apiservice.dao.DataService;

import java.util.ArrayList;
import java.util.List;

public class MyGoalActivity extends BaseActivity {

    /**
     * This static list is shared with MyGoalsAdapter, which adds and removes goals as they are
     * toggled. Being static, it outlives activity recreation for as long as the process lives.
     */
    public static List<String> selectedGoals = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The return matters: without it, the rest of onCreate would still inflate the layout of
        // an activity that is already finishing.
        if (!AppService.getInstance().getSettings().isFirstStart()) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_my_goal);
        Configuration config = getResources().getConfiguration();
        Utills.setOrientation(config,this);

        final Button nextButton = (Button) findViewById(R.id.nextButton);
        RecyclerView listView = (RecyclerView) findViewById(R.id.goalList);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // selectedGoals is filled only by the adapter's toggle clicks, so an empty list
                // means no goal has been toggled on.
                if (selectedGoals.size() == 0) {
                    Toast.makeText(MyGoalActivity.this, "Please select at least one option", Toast.LENGTH_SHORT).show();
                } else {
                    Settings settings = AppService.getInstance().getSettings();
                    // The first-start flag is cleared and saved before the goals are stored and
                    // MainActivity starts, so a later launch skips this screen.
                    settings.setFirstStart(false);
                    AppService.getInstance().save(settings);
                    DataService.getInstance().saveGoal(selectedGoals);
                    startActivity(new Intent(MyGoalActivity.this, MainActivity.class));
                    finish();
                }
            }
        });
        MyGoalsAdapter myGoalsAdapter = new MyGoalsAdapter(this);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(myGoalsAdapter);


    }
}

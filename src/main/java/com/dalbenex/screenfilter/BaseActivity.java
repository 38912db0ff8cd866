/*
 * Gives every screen shared behavior: the status bar is hidden on create, back and the toolbar's
 * up arrow both just finish the activity, and attaching a toolbar turns on the up arrow and hides
 * the title.
 */
package com.dalbenex.screenfilter;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.dalbenex.screenfilter.componenets.StatusBar;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, so it runs before any subclass reaches setContentView.
        StatusBar.hide(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    protected int getScreenHeight(){
        // Returns 0 until the content view has been laid out, so a call made during onCreate sees
        // 0.
        return findViewById(android.R.id.content).getHeight();
    }
}

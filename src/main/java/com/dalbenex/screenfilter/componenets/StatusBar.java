/*
 * Puts an activity's window into fullscreen by setting FLAG_FULLSCREEN, which hides the status
 * bar.
 */
package com.dalbenex.screenfilter.componenets;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

public class StatusBar {

    public static void hide(Activity act) {
        Window window = act.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}

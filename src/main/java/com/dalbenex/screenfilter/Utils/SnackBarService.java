/*
 * Shows toast messages, either short, long or centred on screen, each built from the application
 * context of the given context.
 */
package com.dalbenex.screenfilter.Utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class SnackBarService {

    public static void showQuickSnackBar(Context activity, String text){
        Toast.makeText(activity.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void showSnackBar(Context activity, String text){
        Toast.makeText(activity.getApplicationContext(), text, Toast.LENGTH_LONG).show();
    }

    public static void showCenteredSnackBar(Context activity, String text){
        Toast toast = Toast.makeText(activity.getApplicationContext(), text, Toast.LENGTH_LONG);
        // Assumes the toast's default view is a LinearLayout whose first child is the message
        // TextView. The text is centred inside it, and then the whole toast is centred with zero
        // offsets.
        LinearLayout toastLayout = (LinearLayout) toast.getView();
        if(toastLayout.getChildCount() > 0){
            TextView tv = (TextView) toastLayout.getChildAt(0);
            tv.setGravity(Gravity.CENTER);
        }
        toast.setGravity(Gravity.CENTER, 0, 0);

        toast.show();
    }
}

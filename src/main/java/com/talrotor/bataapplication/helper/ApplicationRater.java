/*
 * Counts calls in a private preference file and, once the count reaches the limit, shows a dialog
 * that has to be answered with one of its three buttons. The don't-show flag is checked first, so
 * once it is set, nothing is counted or shown. Each button only writes preferences, and Rate also
 * opens the store page for the given package.
 */
package com.talrotor.bataapplication.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

/**
 * Asks for a store rating. Every call counts one launch; the dialog is offered on the third
 * launch. "Rate" and "No, thanks" end the asking for good, "Later" starts the count again.
 */
public class ApplicationRater {

    private static final String TAG = "rater";

    private static final String PREFERENCE_NAME = "ApplicationRater";
    private static final String KEY_LAUNCH_COUNT = "launch_count";
    private static final String KEY_DONT_SHOW_AGAIN = "dont_show_again";

    /**
     * The count starts at 0 and is stored before the check. Calls 1 and 2 return early, and call 3
     * shows the dialog.
     */
    private static final int LAUNCHES_UNTIL_PROMPT = 3;

    public static void showRaterDialog(final Context context, String appTitle, final String packageName) {
        final SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        if (preferences.getBoolean(KEY_DONT_SHOW_AGAIN, false)) {
            return;
        }

        int launchCount = preferences.getInt(KEY_LAUNCH_COUNT, 0) + 1;
        preferences.edit().putInt(KEY_LAUNCH_COUNT, launchCount).apply();
        Log.d(TAG, "Launch count : " + launchCount);
        // Until a button is pressed, the count keeps rising, so every call from the third on shows
        // the dialog again.
        if (launchCount < LAUNCHES_UNTIL_PROMPT) {
            return;
        }

        // The dialog is not cancelable, so Back or a tap outside cannot close it without a choice.
        new AlertDialog.Builder(context)
                .setTitle("Rate " + appTitle)
                .setMessage("If you enjoy using " + appTitle + ", please take a moment to rate it. Thanks for your support!")
                .setCancelable(false)
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is written before the store is started, so the asking stops
                        // even when no app can open the link and the exception is only logged.
                        preferences.edit().putBoolean(KEY_DONT_SHOW_AGAIN, true).apply();
                        try {
                            Uri uri = Uri.parse("market://details?id=" + packageName);
                            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With the count back at 0, the next two calls stay quiet and the dialog
                        // returns on the third.
                        preferences.edit().putInt(KEY_LAUNCH_COUNT, 0).apply();
                    }
                })
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        preferences.edit().putBoolean(KEY_DONT_SHOW_AGAIN, true).apply();
                    }
                })
                .show();
    }
}

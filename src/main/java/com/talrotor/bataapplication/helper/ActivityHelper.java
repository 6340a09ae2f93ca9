package com.talrotor.bataapplication.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.evnoza.common.constant.AppConstants;
import com.evnoza.common.model.User;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.talrotor.bataapplication.BataClubActivity;
import com.talrotor.bataapplication.FeedbackActivity;
import com.talrotor.bataapplication.HomeActivity;
import com.talrotor.bataapplication.MarketingActivity;
import com.talrotor.bataapplication.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ActivityHelper {

    private static final String TAG = "helper";

    /**
     * Preference file of the "remember me" user. It is kept apart from the logged-in user, so it
     * survives a logout.
     */
    private static final String PREFERENCE_SAVED_USER = "SavedUser";
    private static final String KEY_SAVED_USER = "saved_user";

    /**
     * Labels in the order of the entries of @array/array_relationship_status and
     * @array/array_occupation, so a label's index is its spinner position. Position 0 is the
     * "Please Select" placeholder and has no code.
     */
    private static final String[] RELATIONSHIP_STATUS_LABELS = {"Please Select", "Single", "Married"};
    private static final String[] RELATIONSHIP_STATUS_CODES = {"", "S", "M"};

    private static final String[] OCCUPATION_LABELS = {"Please Select", "Student", "Salaried",
            "Self Employed", "Business", "Homemaker", "Retired", "Other"};
    private static final String[] OCCUPATION_CODES = {"", "STU", "SAL", "SEM", "BUS", "HMK", "RET", "OTH"};

    /**
     * Shows the message in a Snackbar on the view's screen. The view is only the anchor.
     */
    public static void showError(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    public static void showErrorNoConnection(View view, Context context) {
        Snackbar.make(view, context.getString(R.string.no_internet_connection), Snackbar.LENGTH_LONG).show();
    }

    /**
     * The user saved with "remember me", or null when none is saved.
     */
    public static User getSavedUser(Context context) {
        String user = getPreferences(context).getString(KEY_SAVED_USER, null);
        if (user == null) {
            return null;
        }
        return new Gson().fromJson(user, User.class);
    }

    public static void setSavedUser(Context context, User user) {
        getPreferences(context).edit().putString(KEY_SAVED_USER, new Gson().toJson(user)).apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_SAVED_USER, Context.MODE_PRIVATE);
    }

    /**
     * Two decimals, e.g. 1299.5 gives "1299.50".
     */
    public static String getRoundString(Double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    /**
     * The label for a stored code, or null for an unknown code.
     */
    public static String getRelationshipStatus(String code) {
        return getLabel(RELATIONSHIP_STATUS_CODES, RELATIONSHIP_STATUS_LABELS, code);
    }

    /**
     * The spinner position of a label. An unknown label gives 0, the placeholder.
     */
    public static int getRelationshipStatusPosition(String label) {
        return getPosition(RELATIONSHIP_STATUS_LABELS, label);
    }

    public static String getRelationshipStatusCode(String label) {
        return RELATIONSHIP_STATUS_CODES[getPosition(RELATIONSHIP_STATUS_LABELS, label)];
    }

    public static String getOccupation(String code) {
        return getLabel(OCCUPATION_CODES, OCCUPATION_LABELS, code);
    }

    public static int getOccupationPosition(String label) {
        return getPosition(OCCUPATION_LABELS, label);
    }

    public static String getOccupationCode(String label) {
        return OCCUPATION_CODES[getPosition(OCCUPATION_LABELS, label)];
    }

    private static String getLabel(String[] codes, String[] labels, String code) {
        if (code == null || code.trim().length() == 0) {
            return null;
        }
        for (int i = 1; i < codes.length; i++) {
            if (codes[i].equals(code)) {
                return labels[i];
            }
        }
        return null;
    }

    private static int getPosition(String[] labels, String label) {
        if (label != null) {
            for (int i = 1; i < labels.length; i++) {
                if (labels[i].equals(label)) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Creates an empty jpg in the app's pictures folder under PATH_DOCUMENTS, for the camera to
     * write into. Returns null when no external files folder is available.
     */
    public static File createImageFile(Context context) throws IOException {
        File picturesDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (picturesDir == null) {
            return null;
        }
        File storageDir = new File(picturesDir, AppConstants.PATH_DOCUMENTS);
        if (!storageDir.exists() && !storageDir.mkdirs()) {
            Log.d(TAG, "Cannot create " + storageDir);
            return null;
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File image = File.createTempFile("IMG_" + timeStamp + "_", ".jpg", storageDir);
        Log.d(TAG, "Image file : " + image.getAbsolutePath());
        return image;
    }

    /**
     * Bottom navigation of the stories, feedback and club tabs: like HomeActivity, a tab starts its
     * screen and finishes the current one. The current tab does nothing.
     */
    public static void openTab(Activity activity, int itemId) {
        Class<?> tab = null;
        if (itemId == R.id.navigation_home) {
            tab = HomeActivity.class;
        } else if (itemId == R.id.navigation_stories) {
            tab = MarketingActivity.class;
        } else if (itemId == R.id.navigation_feedback) {
            tab = FeedbackActivity.class;
        } else if (itemId == R.id.navigation_bata_club) {
            tab = BataClubActivity.class;
        }
        if (tab != null && tab != activity.getClass()) {
            activity.startActivity(new Intent(activity, tab));
            activity.finish();
        }
    }
}

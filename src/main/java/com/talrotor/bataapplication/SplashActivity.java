/*
 * Decides what happens at app start by checking connectivity and then asking the server for
 * version data. layoutSplash, layoutNoConnection and layoutUpdate act as panels, and each branch
 * makes one of them visible and hides the other two. When a connection is present, ForceUpdateTask
 * calls the "CheckConnection" API off the main thread. Its onPostExecute then does one of three
 * things: shows the update panel, starts GetCatalogTask when the cached categories are stale or
 * empty, or opens HomeActivity and finishes. The retry button recreates the activity, so the whole
 * sequence runs again from onCreate.
 */
package com.talrotor.bataapplication;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.helper.HelperInterface;
import com.evnoza.common.model.AppVersion;
import com.evnoza.common.model.Category;
import com.evnoza.common.model.Common;
import com.evnoza.common.util.ApplicationUtil;
import com.evnoza.common.util.HttpInvoker;
import com.evnoza.common.util.NetworkUtil;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

public class SplashActivity extends AppCompatActivity implements HelperInterface, View.OnClickListener {

    private LinearLayout layoutSplash, layoutNoConnection, layoutUpdate;
    private Button btnRetry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        layoutSplash = findViewById(R.id.layout_splash);
        layoutNoConnection = findViewById(R.id.layout_no_connection);
        btnRetry = findViewById(R.id.btn_retry);
        btnRetry.setOnClickListener(this);
        layoutUpdate = findViewById(R.id.layout_update);

        // Runs only after every view is bound, since loadSplash changes the visibility of all
        // three panels.
        loadSplash();
    }

    private void loadSplash() {
        // Only the presence of a connection is checked here. Whether the server is reachable is
        // found out later by ForceUpdateTask, and if that fails the no-connection panel is shown
        // as well.
        if (NetworkUtil.checkNetworkConnection(this)) {
            layoutSplash.setVisibility(View.VISIBLE);
            layoutNoConnection.setVisibility(View.GONE);
            layoutUpdate.setVisibility(View.GONE);
            new ForceUpdateTask().execute();
        } else {
            layoutNoConnection.setVisibility(View.VISIBLE);
            layoutSplash.setVisibility(View.GONE);
            layoutUpdate.setVisibility(View.GONE);
        }
    }

    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_retry) {
            // Recreating the activity calls onCreate again, so retry repeats both the network
            // check and the version request rather than resuming a half-finished state.
            recreate();
        }
    }

    private void showUpdate(AppVersion appVersion) {

        // Only an "andUpdate" value of exactly "Y" shows the skip button, which lets the user go
        // on with the installed version. A null or any other value hides it, so the update panel
        // offers no way forward except updating.
        if (appVersion.getAndUpdate() != null && appVersion.getAndUpdate().equals("Y")) {
            findViewById(R.id.btn_skip).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btn_skip).setVisibility(View.GONE);
        }

        layoutSplash.setVisibility(View.GONE);
        layoutNoConnection.setVisibility(View.GONE);
        layoutUpdate.setVisibility(View.VISIBLE);
    }

    public void updateApplication(View view) {
        //Redirecting to play store
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        // Opens this app's store listing with ACTION_VIEW, using a market-scheme URI built from
        // the package name. The splash screen stays on the back stack behind it.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    public void skipUpdate(View view) {
        // The null test comes before size(), and because || short-circuits, size() is never called
        // on a null list. getCategories is called once for each of the two tests.
        if (!ApplicationUtil.isValidCacheInterval(this)
                || getHelper().getCategories(this) == null || getHelper().getCategories(this).size() <= 0) {
            // As the version check's own branch: the catalog is downloaded before entering home.
            new GetCatalogTask().execute();
        } else {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        }
    }

    /**
     * appVersion is written in doInBackground on the worker thread and read in onPostExecute on
     * the main thread; AsyncTask runs onPostExecute after the background step has finished.
     */
    private class ForceUpdateTask extends AsyncTask<Void, Void, Boolean> {

        private AppVersion appVersion;

        @Override
        protected Boolean doInBackground(Void... voids) {
            Common request = new Common();
            request.setApiName("CheckConnection");

            HttpInvoker downloader = new HttpInvoker();
            try {
                Common response = downloader.loadFromNetwork(SplashActivity.this, request);
                // Success needs status "success" and message "connected". A null response, any
                // other values, or an IOException return false, and onPostExecute then shows the
                // no-connection panel.
                if (response != null && response.getStatus() != null && response.getStatus().equals("success") &&
                        response.getMessage() != null && response.getMessage().equals("connected")) {
                    // The response payload is turned into its string form and parsed by Gson as an
                    // AppVersion.
                    appVersion = new Gson().fromJson(response.getResponse().toString(), AppVersion.class);
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (success) {
                // Stays 0 if the package lookup fails, so any server version above 0 then shows
                // the update panel.
                int versionCode = 0;
                try {
                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    versionCode = pInfo.versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // The server's version string is compared as a number with the installed
                // versionCode. With andVersion "12" and versionCode 10, 12 > 10 shows the update
                // panel. With "10", the test fails and routing moves on to the catalog check.
                if (appVersion != null && appVersion.getAndVersion() != null && Integer.parseInt(appVersion.getAndVersion()) > versionCode) {
                    showUpdate(appVersion);
                } else if (!ApplicationUtil.isValidCacheInterval(SplashActivity.this)
                        || getHelper().getCategories(SplashActivity.this) == null || getHelper().getCategories(SplashActivity.this).size() <= 0) {
                    new GetCatalogTask().execute();
                } else {
                    startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                    finish();
                }
            } else {
                layoutSplash.setVisibility(View.GONE);
                layoutUpdate.setVisibility(View.GONE);
                layoutNoConnection.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fetches categories with "GetCategory". Only a response with the status "success" counts as
     * success.
     */
    private class GetCatalogTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Filled in doInBackground, and passed to the helper only after a successful fetch.
         */
        private List<Category> categories;

        @Override
        protected Boolean doInBackground(Void... voids) {
            Common request = new Common();
            request.setApiName("GetCategory");

            HttpInvoker downloader = new HttpInvoker();
            try {
                Common response = downloader.loadFromNetwork(SplashActivity.this, request);
                if (response != null && "success".equals(response.getStatus())) {
                    Type type = new TypeToken<List<Category>>() {
                    }.getType();
                    // A TypeToken carries the generic List<Category> type, which a plain class
                    // literal cannot express once generics are erased.
                    categories = new Gson().fromJson(response.getResponse(), type);
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (success) {
                // The categories are stored in the helper before HomeActivity starts, so they are
                // already in place when the home screen opens.
                getHelper().setCategories(SplashActivity.this, categories);
                Log.d("rowan", "catalog successfully saved");
                startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                finish();
            } else {
                // A failed catalog download is shown as the no-connection panel, whose retry
                // button restarts the whole check.
                layoutSplash.setVisibility(View.GONE);
                layoutNoConnection.setVisibility(View.VISIBLE);
                layoutUpdate.setVisibility(View.GONE);
                Log.d("rowan", "error in getting catalog");
            }
        }
    }
}

/*
 * Shows the stored notifications in the reverse of the order the data source returns them, and
 * lets the user delete them all from the options menu. On creation it calls
 * PreferenceUtil.setClearNotifications, loads the list, reverses it and hands it to a
 * NotificationAdapter, which also gets the empty-state text view. The clear action runs
 * DeleteNotificationTask, which deletes on a background thread and then reloads and reverses the
 * list again, so the display order matches the first load.
 */
package com.talrotor.bataapplication;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrotor.bataapplication.adapter.NotificationAdapter;
import com.evnoza.common.database.NotificationDataSource;
import com.evnoza.common.fcm.Notification;
import com.evnoza.common.util.PreferenceUtil;

import java.util.Collections;
import java.util.List;

public class NotificationActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private TextView txtEmpty;
    private NotificationAdapter notificationAdapter;
    private NotificationDataSource notificationDataSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The toolbar was set as the action bar just above, so the action bar exists here; the up
        // arrow it enables reaches onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        PreferenceUtil.setClearNotifications(this);

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        txtEmpty = findViewById(R.id.txt_empty);
        notificationDataSource = new NotificationDataSource(this);

        List<Notification> notificationList = notificationDataSource.getAllNotifications();

        Collections.reverse(notificationList);

        // The adapter is attached to the RecyclerView before any data is swapped in.
        notificationAdapter = new NotificationAdapter(this, txtEmpty);
        recyclerView.setAdapter(notificationAdapter);
        notificationAdapter.swap(notificationList);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.notification, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.action_clear) {
            new DeleteNotificationTask().execute();
        }

        // The superclass result is returned even for the two handled items.
        return super.onOptionsItemSelected(item);
    }

    class DeleteNotificationTask extends AsyncTask<Void, Void, Boolean> {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            // The dialog is indeterminate and not cancelable, so the user cannot act on the list
            // until onPostExecute closes it.
            progressDialog = ProgressDialog.show(NotificationActivity.this, "", "Deleting notifications...", true, false);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // This is the only step run off the main thread; the adapter is touched only in
            // onPostExecute.
            notificationDataSource.deleteAllNotifications();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progressDialog.cancel();

            // The list is read back from the data source after deletion rather than swapping in an
            // empty list, so the screen shows whatever the store holds afterwards.
            List<Notification> notificationList = notificationDataSource.getAllNotifications();

            Collections.reverse(notificationList);

            notificationAdapter.swap(notificationList);
        }
    }

}

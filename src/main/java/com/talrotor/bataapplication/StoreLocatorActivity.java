/*
 * Fetches the store list over the network once, when the screen is created, and shows it in a
 * RecyclerView through StoreAdapter. onCreate builds the views and the adapter first, then starts
 * GetStoreListTask only if NetworkUtil reports a connection; otherwise it shows the no-connection
 * Snackbar and leaves the list empty. The task loads in the background, parses the reply with
 * Gson, and hands the list to the adapter back on the main thread. The address text is shared
 * state that loadStore overwrites each time a row is picked.
 */
package com.talrotor.bataapplication;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrotor.bataapplication.adapter.StoreAdapter;
import com.talrotor.bataapplication.helper.ActivityHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evnoza.common.model.Common;
import com.evnoza.common.model.Store;
import com.evnoza.common.util.HttpInvoker;
import com.evnoza.common.util.NetworkUtil;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

/**
 * Lists the stores from "GetStoreList". Tapping a row (StoreAdapter calls loadStore) shows that
 * store's address above the list.
 */
public class StoreLocatorActivity extends ToolbarActivity {

    private TextView txtStoreAddress;
    private RecyclerView recyclerView;
    private StoreAdapter storeAdapter;

    public StoreLocatorActivity() {
        super(R.layout.activity_store_locator);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        txtStoreAddress = findViewById(R.id.txt_store_address);

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is given this activity so that a row tap can call back into loadStore.
        storeAdapter = new StoreAdapter(this);
        recyclerView.setAdapter(storeAdapter);

        if (NetworkUtil.checkNetworkConnection(this))
            new GetStoreListTask().execute();
        else
            ActivityHelper.showErrorNoConnection(recyclerView, this);
    }

    public void loadStore(Store store) {
        txtStoreAddress.setText(store.getAddress());
    }

    private class GetStoreListTask extends AsyncTask<Void, Void, Boolean> {

        private ProgressDialog progressDialog;
        private List<Store> stores;

        @Override
        protected void onPreExecute() {
            // The dialog is indeterminate and not cancelable, so the user waits until
            // onPostExecute closes it.
            progressDialog = ProgressDialog.show(StoreLocatorActivity.this, "", "Loading stores...", true, false);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Common common = new Common();
            common.setApiName("GetStoreList");

            HttpInvoker httpInvoker = new HttpInvoker();
            try {
                // The same Common object carries the API name out and the reply text back. A null
                // result skips parsing and falls through to return false.
                common = httpInvoker.loadFromNetwork(StoreLocatorActivity.this, common);
                if (common != null) {
                    Type type = new TypeToken<List<Store>>(){}.getType();
                    // An empty reply text can leave stores null even though true is returned,
                    // which is why onPostExecute checks both.
                    stores = new Gson().fromJson(common.getResponse(), type);
                    return true;
                }
            } catch (IOException e) {
                // A network failure is only logged and is reported as false.
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            progressDialog.cancel();
            // StoreAdapter.swap does not take null, so a failed reply leaves the list as it is and
            // only the error shows.
            if (success && stores != null) {
                storeAdapter.swap(stores);
            } else {
                ActivityHelper.showError(recyclerView, "Error in getting stores");
                Log.d("StoreLocatorActivity", "error in getting stores");
            }
        }
    }
}

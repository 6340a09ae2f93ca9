/*
 * Searches products by typed text. onClick trims the input, puts an error on the field for an
 * empty query, checks the connection and then runs GetSearchResultTask. The task wraps the query
 * as a Category name in a "GetSearchResult" request and parses the reply as a JSON list of
 * strings. It passes that list to SearchAdapter, which was given txtEmpty when it was built. A
 * progress dialog the user cannot dismiss blocks input while the request runs.
 */
package com.talrotor.bataapplication;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrotor.bataapplication.adapter.SearchAdapter;
import com.talrotor.bataapplication.helper.ActivityHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evnoza.common.model.Category;
import com.evnoza.common.model.Common;
import com.evnoza.common.util.HttpInvoker;
import com.evnoza.common.util.NetworkUtil;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

/**
 * Searches products by the typed text with "GetSearchResult" and lists the matching names. A row
 * opens the product list for that name (SearchAdapter does that and finishes this screen).
 */
public class SearchActivity extends ToolbarActivity implements View.OnClickListener {

    private EditText edtSearch;
    private Button btnSearch;
    private TextView txtEmpty;
    private SearchAdapter searchAdapter;

    public SearchActivity() {
        super(R.layout.activity_search);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        edtSearch = findViewById(R.id.edt_search);
        btnSearch = findViewById(R.id.btn_search);
        btnSearch.setOnClickListener(this);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        txtEmpty = findViewById(R.id.txt_empty);
        // The adapter receives the empty-state view so it can switch it itself whenever its data
        // is swapped.
        searchAdapter = new SearchAdapter(this, txtEmpty);
        recyclerView.setAdapter(searchAdapter);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_search) {
            // The text is trimmed before both the check and the request, so "  boots " searches
            // for "boots" and blank input is rejected.
            String query = edtSearch.getText().toString().trim();
            if (query.length() == 0) {
                edtSearch.setError("Please enter a product to search");
                edtSearch.requestFocus();
                return;
            }
            // With no connection no task starts, and the previous results stay on screen.
            if (NetworkUtil.checkNetworkConnection(this))
                new GetSearchResultTask(query).execute();
            else
                ActivityHelper.showErrorNoConnection(btnSearch, this);
        }
    }

    /**
     * Sends the query as the category name and receives the matching product names.
     */
    private class GetSearchResultTask extends AsyncTask<Void, Void, Boolean> {

        private ProgressDialog progressDialog;
        private String query;
        private List<String> searches;

        public GetSearchResultTask(String query) {
            this.query = query;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is not cancelable, so no second search can be started until the task
            // finishes.
            progressDialog = ProgressDialog.show(SearchActivity.this, "", "Searching...", true, false);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Common common = new Common();
            common.setApiName("GetSearchResult");

            Category category = new Category();
            // The query is sent in the category name field of the request.
            category.setCategoryName(query);
            common.setRequest(new Gson().toJson(category));

            HttpInvoker httpInvoker = new HttpInvoker();
            try {
                common = httpInvoker.loadFromNetwork(SearchActivity.this, common);
                if (common != null) {
                    Type type = new TypeToken<List<String>>(){}.getType();
                    // A null or empty body makes Gson return null, so success can still reach swap
                    // with a null list, the same as the failure branch.
                    searches = new Gson().fromJson(common.getResponse(), type);
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            progressDialog.cancel();
            // A failure or no match leaves the list empty, and the adapter shows txtEmpty.
            if (success) {
                searchAdapter.swap(searches);
            } else {
                searchAdapter.swap(null);
                Log.d("SearchActivity", "error in getting search result");
            }
        }
    }
}

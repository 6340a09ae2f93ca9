/*
 * Fetches the blog stories once, when the screen is created, and pages them in a ViewPager; if
 * nothing usable arrives, it shows an empty-state text instead. GetBlogTask sends "GetBlogList"
 * with a blank category name wrapped in the Common envelope and parses the reply as a JSON list of
 * Blog with Gson. onPostExecute installs a BlogAdapter only when that list has items. The bottom
 * bar switches tabs through ActivityHelper.
 */
package com.talrotor.bataapplication;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.talrotor.bataapplication.adapter.BlogAdapter;
import com.talrotor.bataapplication.helper.ActivityHelper;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.helper.HelperInterface;
import com.evnoza.common.model.Blog;
import com.evnoza.common.model.Category;
import com.evnoza.common.model.Common;
import com.evnoza.common.util.HttpInvoker;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

/**
 * The stories tab: the blog stories from "GetBlogList" paged with BlogAdapter. A story opens
 * BlogActivity (BlogAdapter does that).
 */
public class MarketingActivity extends AppCompatActivity implements HelperInterface,
        BottomNavigationView.OnNavigationItemSelectedListener {

    private ViewPager viewPagerBlog;
    private TextView txtEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_marketing);
        setSupportActionBar(findViewById(R.id.toolbar));

        viewPagerBlog = findViewById(R.id.viewpager_blog);
        txtEmpty = findViewById(R.id.txt_empty);

        BottomNavigationView navigation = findViewById(R.id.navigation);
        navigation.getMenu().findItem(R.id.navigation_stories).setChecked(true);
        navigation.setOnNavigationItemSelectedListener(this);

        // Fetched only in onCreate; coming back to the screen keeps what was already loaded.
        new GetBlogTask().execute();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        ActivityHelper.openTab(this, item.getItemId());
        return true;
    }

    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }

    /**
     * Requests the stories like HomeActivity's blog section, with an empty category name.
     */
    private class GetBlogTask extends AsyncTask<Void, Void, Boolean> {

        private List<Blog> blogs;

        @Override
        protected Boolean doInBackground(Void... voids) {
            Common common = new Common();
            common.setApiName("GetBlogList");

            Category category = new Category();
            // The name is an empty string rather than null, because Gson leaves out null fields by
            // default and the key would vanish from the request.
            category.setCategoryName("");
            common.setRequest(new Gson().toJson(category));

            HttpInvoker httpInvoker = new HttpInvoker();
            try {
                common = httpInvoker.loadFromNetwork(MarketingActivity.this, common);
                if (common != null) {
                    Type type = new TypeToken<List<Blog>>(){}.getType();
                    // Gson returns null for a null or empty body, so the task can report success
                    // with no list; onPostExecute checks for that.
                    blogs = new Gson().fromJson(common.getResponse(), type);
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Success alone is not enough: a null or empty list also shows the empty text, and the
            // pager keeps no adapter.
            if (result && blogs != null && blogs.size() > 0) {
                viewPagerBlog.setAdapter(new BlogAdapter(MarketingActivity.this, blogs));
                txtEmpty.setVisibility(View.GONE);
            } else {
                txtEmpty.setVisibility(View.VISIBLE);
                Log.d("MarketingActivity", "error in getting blogs");
            }
        }
    }
}

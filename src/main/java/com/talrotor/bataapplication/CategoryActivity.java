/*
 * Shows one category that arrives as Gson JSON in the "category" intent extra: its image, an
 * expandable list of its sub-categories whose leaves open ProductListActivity, and, for category
 * type "C", a promotion row, a brand grid and an auto-advancing blog pager. onCreate builds the
 * list and, for type "C", calls loadNewArrivals, which fills the promotion tiles from the helper's
 * cached categories and then starts GetBrandsTask. GetBrandsTask's onPostExecute always starts
 * GetBlogTask, whose result feeds loadBlog and the shared Timer. The brands and blogs fields are
 * written on AsyncTask background threads and read in onPostExecute on the main thread. The
 * options menu shows badges for unread notifications and cart contents and is refreshed on every
 * resume.
 */
package com.talrotor.bataapplication;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.talrotor.bataapplication.adapter.BlogAdapter;
import com.talrotor.bataapplication.adapter.BrandAdapter;
import com.talrotor.bataapplication.adapter.EntityAdapter;
import com.talrotor.bataapplication.adapter.SubCategoryAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.helper.HelperInterface;
import com.evnoza.common.helper.OrderHelper;
import com.evnoza.common.model.Blog;
import com.evnoza.common.model.Brand;
import com.evnoza.common.model.Category;
import com.evnoza.common.model.Common;
import com.evnoza.common.model.Order;
import com.evnoza.common.util.ApplicationUtil;
import com.evnoza.common.util.HttpInvoker;
import com.evnoza.common.util.PreferenceUtil;
import com.evnoza.common.view.CircleIndicator;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * getHelper (from HelperInterface) hands out the ApplicationHelper singleton that supplies cached
 * categories and the current order, and the activity itself is the click listener for the brand
 * more/less label.
 */
public class CategoryActivity extends AppCompatActivity implements HelperInterface, View.OnClickListener {
    private RecyclerView recyclerViewBrands;
    private LinearLayout layoutCategoryDetail, layoutMustHave;
    private ExpandableListView expandableListView;
    private BrandAdapter brandAdapter;
    private SubCategoryAdapter subCategoryAdapter;
    private TextView txtMoreLess;
    /**
     * Full brand list from GetBrandsTask; showBrands passes either its first six entries or the
     * whole list to the adapter.
     */
    private List<Brand> brands;
    /**
     * Filled by GetBlogTask and handed to BlogAdapter in loadBlog.
     */
    private List<Blog> blogs;
    /**
     * One Timer per activity instance drives the blog pager; it is cancelled in onDestroy, and a
     * cancelled Timer cannot take new tasks.
     */
    private final Timer timer = new Timer();
    /**
     * category is the one on screen; newArrivalCategory and bestSellersCategory are the entries
     * under the top-level NEW ARRIVALS and BESTSELLERS categories whose id equals category's id,
     * set in loadNewArrivals.
     */
    private Category category, newArrivalCategory, bestSellersCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String categoryStr = getIntent().getStringExtra("category");
        // The extra is a Category serialised with Gson, the same format startProductList sends on
        // to ProductListActivity.
        category = new Gson().fromJson(categoryStr, Category.class);

        recyclerViewBrands = findViewById(R.id.recycler_view_brands);
        // Nested scrolling is turned on from API 23 (M) upward and off below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            recyclerViewBrands.setNestedScrollingEnabled(true);
        } else {
            recyclerViewBrands.setNestedScrollingEnabled(false);
        }
        // Three columns, so the six-brand collapsed view from showBrands fills exactly two rows.
        recyclerViewBrands.setLayoutManager(new GridLayoutManager(this, 3));
        // The adapter gets its brands later through swap in showBrands.
        brandAdapter = new BrandAdapter(this, category.getCategoryId());
        recyclerViewBrands.setAdapter(brandAdapter);

        txtMoreLess = findViewById(R.id.txt_more_less);
        txtMoreLess.setOnClickListener(this);

        layoutCategoryDetail = findViewById(R.id.layout_category__detail);

        if (category != null) {
            getSupportActionBar().setTitle(category.getCategoryName());
            layoutMustHave = findViewById(R.id.layout_must_have);

            ImageView imgCategory = findViewById(R.id.img_category);
            // Only a null image URL hides the view; any non-null string, even an empty one, is
            // handed to Picasso.
            if (category.getCategoryImage() != null) {
                imgCategory.setVisibility(View.VISIBLE);
                Picasso.with(this).load(category.getCategoryImage()).into(imgCategory);
            } else imgCategory.setVisibility(View.GONE);

            expandableListView = findViewById(R.id.expandable_list_view);
            subCategoryAdapter = new SubCategoryAdapter(this, category.getCategories());
            expandableListView.setAdapter(subCategoryAdapter);
            // The height is recalculated now and again after every group expand or collapse,
            // because the number of visible rows changes each time.
            ApplicationUtil.setListViewHeight(expandableListView);
            expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
                @Override
                public void onGroupCollapse(int groupPosition) {
                    ApplicationUtil.setListViewHeight(expandableListView);
                }
            });

            expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int groupPosition) {
                    ApplicationUtil.setListViewHeight(expandableListView);
                }
            });

            // A group with a non-empty child list only logs, and returning false lets the list
            // expand or collapse it; a group with no children is a leaf and opens its product list
            // straight away.
            expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
                    if (category.getCategories().get(groupPosition).getCategories() != null && category.getCategories().get(groupPosition).getCategories().size() > 0) {
                        Log.d("CategoryActivity", "Category Expanding : " + category.getCategories().get(groupPosition).getCategoryName());
                    } else {
                        Log.d("CategoryActivity", "Category : " + category.getCategories().get(groupPosition).getCategoryName());
                        startProductList(category.getCategories().get(groupPosition));
                    }
                    return false;
                }
            });

            // Children are the second level below the shown category, reached as
            // category.getCategories().get(group).getCategories().get(child).
            expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
                    Log.d("CategoryActivity", "Category : " + category.getCategories().get(groupPosition).getCategories().get(childPosition).getCategoryName());
                    startProductList(category.getCategories().get(groupPosition).getCategories().get(childPosition));
                    return false;
                }
            });


            // Only type "C" shows the detail section and starts the promotion, brand and blog
            // loading; any other type hides the section and makes no network requests.
            if (category != null && category.getCategoryType() != null && category.getCategoryType().equals("C")) {
                layoutCategoryDetail.setVisibility(View.VISIBLE);
                loadNewArrivals();
            } else
                layoutCategoryDetail.setVisibility(View.GONE);
        }
    }

    /**
     * The parameter shadows the field, so this.category is the parent on screen. The parent id is
     * written into the sub-category object held in the parent's list before it is serialised, so
     * that object keeps the new parentId afterwards.
     */
    private void startProductList(Category category) {
        Intent productList = new Intent(this, ProductListActivity.class);
        category.setParentId(this.category.getCategoryId());
        productList.putExtra("category", new Gson().toJson(category));

        startActivity(productList);
    }

    /**
     * Opens a promotion sub-category placed under the top-level NEW ARRIVALS or BESTSELLERS
     * category and renamed to name. Does nothing when that top-level category is null or its id is
     * empty.
     */
    private void startPromotionProductList(Category category, Category promotion, String name) {

        // The parent id and name are written into the same object the tile's click listener
        // captured, so later taps reuse the already renamed object.
        if (promotion != null && !promotion.getCategoryId().isEmpty()) {
            Intent productList = new Intent(this, ProductListActivity.class);
            category.setParentId(promotion.getCategoryId());
            category.setCategoryName(name);
            productList.putExtra("category", new Gson().toJson(category));
            startActivity(productList);
        }
    }

    private void loadNewArrivals() {
        // With no cached categories the promotion row is neither filled nor hidden, but the brand
        // request below still runs.
        if (getHelper().getCategories(this) != null) {
            Category newArrivals = ApplicationUtil.getCategoryByName(CategoryActivity.this, "NEW ARRIVALS");
            Category bestSellers = ApplicationUtil.getCategoryByName(CategoryActivity.this, "BESTSELLERS");
            List<Category> newArrivalList = new ArrayList<>();

            if (newArrivals != null && newArrivals.getCategories() != null && newArrivals.getCategories().size() > 0) {
                // The loop does not stop at a match, so if several entries share the shown
                // category's id the last one is kept.
                for (Category c : newArrivals.getCategories()) {
                    if (c != null && c.getCategoryId() != null && category.getCategoryId() != null && c.getCategoryId().equals(category.getCategoryId()))
                        newArrivalCategory = c;
                }
            }

            if (bestSellers != null && bestSellers.getCategories() != null && bestSellers.getCategories().size() > 0) {


                for (Category c : bestSellers.getCategories()) {
                    if (c != null && c.getCategoryId() != null && category.getCategoryId() != null && c.getCategoryId().equals(category.getCategoryId()))
                        bestSellersCategory = c;

                }

            }
            // The whole promotion row is hidden only when neither list matched; with one match,
            // setEntity hides just the missing tile, e.g. a NEW ARRIVALS match alone leaves tile 1
            // visible and hides layout_cat_entity_2.
            if (newArrivalCategory != null || bestSellersCategory != null) {

                // The last two arguments are the top-level parents, passed in the opposite order
                // to the two matches, as setEntity's parameter list expects.
                setEntity(newArrivalCategory, bestSellersCategory, bestSellers,newArrivals);
            } else
                findViewById(R.id.layout_cat_promotion_).setVisibility(View.GONE);
        }

        // Starts the brand-then-blog chain for every type "C" category, whether or not the helper
        // had categories.
        new GetBrandsTask().execute();

    }

    /**
     * Tile 1 stands for NEW ARRIVALS and tile 2 for BESTSELLERS. A null or whitespace-only image
     * URL gets the square placeholder. Each tap relabels the matched entry under its top-level
     * parent's id through startPromotionProductList.
     */
    public void setEntity(Category newArrivalCat, Category bestSellersCat, Category bestSellers, Category newArrival) {
        TextView txtEntityNameWomen1 = findViewById(R.id.txt_entity_name_women1);
        TextView txtEntityNameWomen2 = findViewById(R.id.txt_entity_name_women2);

        ImageView entityWomen1 = findViewById(R.id.img_entity_women1);
        ImageView entityWomen2 = findViewById(R.id.img_entity_women2);
        if (newArrivalCat != null) {
            txtEntityNameWomen1.setText("NEW ARRIVALS");
            if (newArrivalCat.getCategoryImage() != null && newArrivalCat.getCategoryImage().trim().length() > 0)
                Picasso.with(this).load(newArrivalCat.getCategoryImage()).placeholder(R.drawable.img_placeholder_square).into(entityWomen1);
            else entityWomen1.setImageResource(R.drawable.img_placeholder_square);
            entityWomen1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startPromotionProductList(newArrivalCat, newArrival, "NEW ARRIVALS");
                }
            });
        } else
            findViewById(R.id.layout_cat_entity_1).setVisibility(View.GONE);


        if (bestSellersCat != null) {
            txtEntityNameWomen2.setText("BESTSELLERS");
            if (bestSellersCat.getCategoryImage() != null && bestSellersCat.getCategoryImage().trim().length() > 0)
                Picasso.with(this).load(bestSellersCat.getCategoryImage()).placeholder(R.drawable.img_placeholder_square).into(entityWomen2);
            else entityWomen2.setImageResource(R.drawable.img_placeholder_square);
            entityWomen2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startPromotionProductList(bestSellersCat, bestSellers, "BESTSELLERS");
                }
            });
        } else
            findViewById(R.id.layout_cat_entity_2).setVisibility(View.GONE);


    }

    /**
     * isLess with at least six brands shows the first six and labels the toggle "more...";
     * anything else shows every brand with "less...". Example: 10 brands start at 6 and "more...",
     * and one tap shows all 10 with "less...". With 4 brands both states show all 4, because the
     * list is under six.
     */
    private void showBrands(boolean isLess) {
        txtMoreLess.setVisibility(View.VISIBLE);
        if (isLess && brands.size() >= 6) {
            List<Brand> brandList1 = new ArrayList<>();
            for (int i = 0; i < 6; i++) {
                brandList1.add(brands.get(i));
            }
            brandAdapter.swap(brandList1);
            txtMoreLess.setText("more...");
        } else {
            brandAdapter.swap(brands);
            txtMoreLess.setText("less...");
        }
    }

    /**
     * The indicator is bound after the adapter is set, so it sees the blog page count.
     */
    private void loadBlog() {
        CircleIndicator cicrcleIndicator = findViewById(R.id.indicator_blog);
        final ViewPager viewPagerBlog = findViewById(R.id.viewpager_blog);
        BlogAdapter blogAdapter = new BlogAdapter(this, blogs);
        viewPagerBlog.setAdapter(blogAdapter);

        cicrcleIndicator.setViewPager(viewPagerBlog);

        // Auto-advance the blog pager, wrapping back to the first page
        final Handler handler = new Handler();
        final Runnable update = new Runnable() {
            public void run() {
                int numPages = viewPagerBlog.getAdapter().getCount();
                int current = viewPagerBlog.getCurrentItem();
                // Wraps from the last page to the first, e.g. with 3 pages the order is 0, 1, 2,
                // 0.
                current = current < numPages - 1 ? current + 1 : 0;
                viewPagerBlog.setCurrentItem(current, true);
            }
        };

        // The first advance comes after 5 s, then one every 6 s. TimerTask runs on the Timer's own
        // thread, so it posts to a Handler created here on the main thread (loadBlog runs from
        // onPostExecute) before touching the ViewPager.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(update);
            }
        }, 5000, 6000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forces onPrepareOptionsMenu to run again, so badges pick up notifications read or cart
        // changes made in other screens.
        ActivityCompat.invalidateOptionsMenu(this);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further scheduled advances once the pager is going away.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_common, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem actionNotification = menu.findItem(R.id.action_notification);
        MenuItem actionCart = menu.findItem(R.id.action_cart);
        // The unread count comes from preferences and is narrowed with intValue before being
        // widened to long.
        long count = PreferenceUtil.getUnreadNotifications(this).intValue();
        if (count > 0) {
            // A custom action view takes its own clicks instead of going through
            // onOptionsItemSelected, so the badge gets its own listener to open notifications.
            actionNotification.setActionView(R.layout.layout_badge);
            actionNotification.expandActionView();

            View v = actionNotification.getActionView();

            TextView txtBadge = v.findViewById(R.id.txt_badge);
            txtBadge.setText(String.valueOf(count));
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(CategoryActivity.this, NotificationActivity.class));
                }
            });
        } else {
            // With no unread notifications the action view is cleared, and taps on the plain item
            // go through onOptionsItemSelected again.
            actionNotification.setActionView(null);
            actionNotification.expandActionView();
        }

        Order order = getHelper().getOrder();
        // The cart badge appears only when the order has sub-orders, but the number shown comes
        // from OrderHelper.getOrderCount(), not from the sub-order list size.
        if (order != null && order.getSubOrders() != null && order.getSubOrders().size() > 0) {
            actionCart.setActionView(R.layout.layout_cart_badge);
            actionCart.expandActionView();

            View v = actionCart.getActionView();
            TextView txtBadge = v.findViewById(R.id.txt_badge);
            txtBadge.setText(String.valueOf(OrderHelper.getOrderCount()));

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(CategoryActivity.this, CartActivity.class).putExtra("option", "cart"));
                }
            });
        } else {
            actionCart.setActionView(null);
            actionCart.expandActionView();
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // After any case the call still falls through to super, whose result is returned.
        switch (item.getItemId()) {
            case R.id.action_notification:
                startActivity(new Intent(CategoryActivity.this, NotificationActivity.class));
                break;
            case R.id.action_search:
                startActivity(new Intent(CategoryActivity.this, SearchActivity.class));
                break;
            case R.id.action_cart:
                startActivity(new Intent(CategoryActivity.this, CartActivity.class).putExtra("option", "cart"));
                break;
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        switch (viewId) {
            case R.id.txt_more_less:
                // The label text is the state: "more..." means the list is collapsed, so it
                // expands; any other text collapses it.
                if (txtMoreLess.getText().equals("more...")) showBrands(false);
                else showBrands(true);
                break;
        }
    }

    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }

    /**
     * Posts a TrendsDetail request with just the category id and, when the reply holds at least
     * one category, shows the must-have row as a horizontal list; otherwise the row is hidden.
     */
    private class GetTrendsTask extends AsyncTask<Void, Void, Boolean> {
        private Category category;

        private List<Category> categories;

        public GetTrendsTask(Category category) {
            this.category = category;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Requests are a Common carrying the API name and a JSON body; a null response or an
            // IOException makes doInBackground return false.
            Common request = new Common();
            request.setApiName("TrendsDetail");
            Category category = new Category();
            category.setCategoryId(this.category.getCategoryId());

            request.setRequest(new Gson().toJson(category));

            HttpInvoker httpInvoker = new HttpInvoker();
            Common response;
            try {
                response = httpInvoker.loadFromNetwork(CategoryActivity.this, request);

                if (response != null) {
                    Type type = new TypeToken<List<Category>>() {
                    }.getType();
                    categories = new Gson().fromJson(response.getResponse(), type);
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result && categories != null && categories.size() > 0) {
                layoutMustHave.setVisibility(View.VISIBLE);
                RecyclerView recyclerView = findViewById(R.id.recycler_view_must_have);
                recyclerView.setLayoutManager(new LinearLayoutManager(CategoryActivity.this, LinearLayoutManager.HORIZONTAL, false));
                // category here is the task's own field, the one passed to its constructor, not
                // the activity's field.
                EntityAdapter trendAdapter = new EntityAdapter(CategoryActivity.this, category);
                recyclerView.setAdapter(trendAdapter);
                trendAdapter.swap(categories);
            } else
                layoutMustHave.setVisibility(View.GONE);
        }
    }


    /**
     * Asks for blogs by the shown category's name only; the blog card is hidden when the request
     * fails or returns no entries, otherwise loadBlog builds the pager.
     */
    private class GetBlogTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            Common request = new Common();
            request.setApiName("GetBlogList");
            Category category = new Category();
            category.setCategoryName(CategoryActivity.this.category.getCategoryName());
            request.setRequest(new Gson().toJson(category));

            HttpInvoker httpInvoker = new HttpInvoker();
            Common response;
            try {
                response = httpInvoker.loadFromNetwork(CategoryActivity.this, request);
                if (response != null) {
                    Type type = new TypeToken<List<Blog>>() {
                    }.getType();
                    blogs = new Gson().fromJson(response.getResponse(), type);

                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (!result || blogs == null || blogs.size() <= 0)
                findViewById(R.id.card_view_blog).setVisibility(View.GONE);
            else
                loadBlog();
        }
    }

    /**
     * Requests brands with an empty category id in the body. onPostExecute starts GetBlogTask
     * whatever the outcome, so the blog request always runs after the brand request finishes.
     */
    private class GetBrandsTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            Common request = new Common();
            request.setApiName("GetBrandList");
            Category category = new Category();
            category.setCategoryId("");
            request.setRequest(new Gson().toJson(category));

            HttpInvoker httpInvoker = new HttpInvoker();
            Common response;
            try {
                response = httpInvoker.loadFromNetwork(CategoryActivity.this, request);
                if (response != null) {
                    Type type = new TypeToken<List<Brand>>() {
                    }.getType();
                    // Assigned on the background thread and read in onPostExecute on the main
                    // thread, which AsyncTask runs after doInBackground returns.
                    brands = new Gson().fromJson(response.getResponse(), type);

                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Brand UI is touched only for a non-empty list, so on failure the grid and toggle
            // keep their layout state.
            if (result && brands != null && brands.size() > 0) {
                showBrands(true);
            }
            new GetBlogTask().execute();
        }
    }
}

/*
 * Shows a two-column grid of products for one category, received as JSON, and loads it ten
 * products at a time from the "GetProductList" API, adding each new page as the user scrolls to
 * the end. updateProductList starts the refresh spinner and calls getProductList, which launches
 * GetProductListTask only when no request is running. The task's onPostExecute resets the task and
 * isLoading, advances current_page and appends the results to the shared products list. Filter
 * choices come back from FilterActivity through onActivityResult, are applied to the loaded
 * products by ApplyFilterTask, and are applied again whenever a later page arrives with any choice
 * still set.
 */
package com.talrotor.bataapplication;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrotor.bataapplication.adapter.ProductAdapter;
import com.talrotor.bataapplication.helper.ActivityHelper;
import com.talrotor.bataapplication.helper.BottomNavigationViewBehavior;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.helper.HelperInterface;
import com.evnoza.common.helper.OrderHelper;
import com.evnoza.common.model.Category;
import com.evnoza.common.model.Common;
import com.evnoza.common.model.Filter;
import com.evnoza.common.model.Order;
import com.evnoza.common.model.Product;
import com.evnoza.common.model.ProductList;
import com.evnoza.common.util.HttpInvoker;
import com.evnoza.common.util.NetworkUtil;
import com.evnoza.common.util.PreferenceUtil;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ProductListActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, HelperInterface, BottomNavigationView.OnNavigationItemSelectedListener {

    private TextView txtCategoryName;
    private TextView txtTotalStyles;
    private TextView txtEmpty;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Non-null only while a page request runs; getProductList checks it so at most one request
     * runs at a time, and onPostExecute sets it back to null.
     */
    private GetProductListTask getProductListTask = null;
    /**
     * One-based page number sent as pageNo. It only advances after a page returns at least one
     * product, so a failed or empty page is asked for again on the next load.
     */
    private long current_page = 1;
    /**
     * Total reported by the server, 0 until the first successful page; while it is 0 the scroll
     * listener's check totalItemCount < total_product never passes, so paging stays off.
     */
    private long total_product = 0;
    /**
     * Every product loaded so far across pages, unfiltered; filtering always builds a separate
     * list and never removes items from this one.
     */
    private List<Product> products = new ArrayList<Product>();
    private ProductAdapter productAdapter;
    private Category category;
    /**
     * Index of the chosen entry of array_sort_by, -1 until the user picks one; public so code
     * outside this class can read it.
     */
    public int sort = -1;
    /**
     * Latest parsed server response; written on the background thread in doInBackground and read
     * on the main thread afterwards.
     */
    private ProductList productList;
    /**
     * Read from the intent extra and sent with the request only when the category type is "B".
     */
    private String brandId = "";
    /**
     * Filter definitions from the latest successful page, handed to FilterActivity as JSON.
     */
    private List<Filter> filters;
    /**
     * Current filter choices. All four lists empty means no filter is applied; each one is
     * replaced by the list parsed from FilterActivity's result.
     */
    public List<String> sizes = new ArrayList<>();
    public List<String> brands = new ArrayList<>();
    public List<String> colors = new ArrayList<>();
    public List<String> prices = new ArrayList<>();

    private int lastVisibleItem, totalItemCount;
    private boolean isLoading;

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_list);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");

        // If the extra is missing, Gson returns null, no views are bound and no load starts.
        String jsonCategory = getIntent().getStringExtra("category");
        brandId = getIntent().getStringExtra("brandId");
        category = new Gson().fromJson(jsonCategory, Category.class);

        if (category != null) {
            txtCategoryName = findViewById(R.id.txt_category_name);
            txtCategoryName.setText(category.getCategoryName());
            txtTotalStyles = findViewById(R.id.txt_total_styles);
            txtEmpty = findViewById(R.id.txt_empty);
            refreshLayout = findViewById(R.id.layout_refresh);
            refreshLayout.setOnRefreshListener(this);
            refreshLayout.setColorSchemeResources(R.color.color_accent);
            recyclerView = findViewById(R.id.recycler_view);
            final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
            recyclerView.setLayoutManager(gridLayoutManager);
            productAdapter = new ProductAdapter(this, txtEmpty, true);
            recyclerView.setAdapter(productAdapter);

            // Load the next page once the last item becomes visible while scrolling down
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Only downward scrolls (positive dy) can trigger paging.
                    if (dy > 0) {
                        totalItemCount = gridLayoutManager.getItemCount();
                        // Example: with total_product 25 and 20 items loaded, 20 < 25, so when the
                        // last visible index reaches 19 (20 - 1) the next page is requested, which
                        // is page 3 at that point.
                        if (totalItemCount < total_product) {
                            lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();
                            // isLoading blocks a second request while one page is in flight.
                            // onPostExecute clears it, on success and on failure alike, and so
                            // does a request that finds no network.
                            if (!isLoading && (lastVisibleItem == totalItemCount - 1)) {
                                Log.d("sushant", "last : " + lastVisibleItem + " total : " + totalItemCount + " calling page : " + current_page);
                                isLoading = true;
                                updateProductList();
                            }
                        }
                    }

                }
            });

            BottomNavigationView bottomNavigation = findViewById(R.id.bottom_navigation);
            bottomNavigation.setOnNavigationItemSelectedListener(this);
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) bottomNavigation.getLayoutParams();
            layoutParams.setBehavior(new BottomNavigationViewBehavior());
            updateProductList();
        }
    }

    /**
     * Clears the task stack so HomeActivity becomes the only activity, then finishes this one.
     */
    public void home(View view) {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 111 is the request code used to open FilterActivity from the bottom bar. RESULT_OK hands
        // the intent to ApplyFilterTask, which parses the choices itself. Result 102 parses them
        // here: if any list has entries the filter task runs, and if all are empty the full list
        // and its "loaded/total" count come back. Any other result only restores the full list.
        if (requestCode == 111) {
            if (resultCode == RESULT_OK) {
                new ApplyFilterTask(data).execute();
            } else if (resultCode == 102) {
                Type listType = new TypeToken<List<String>>() {
                }.getType();
                Gson gson = new Gson();
                String sizesStr = data.getStringExtra("sizes");
                String colorsStr = data.getStringExtra("colors");
                String brandsStr = data.getStringExtra("brands");
                String pricesStr = data.getStringExtra("prices");
                sizes = gson.fromJson(sizesStr, listType);
                colors = gson.fromJson(colorsStr, listType);
                brands = gson.fromJson(brandsStr, listType);
                prices = gson.fromJson(pricesStr, listType);
                if (sizes.size() > 0 || brands.size() > 0 || colors.size() > 0 || prices.size() > 0) {
                    new ApplyFilterTask(data).execute();
                } else {
                    txtTotalStyles.setText(String.valueOf(products.size()) + "/" + productList.getTotalProduct() + " styles");
                    productAdapter.swap(products);
                }
            } else {
                productAdapter.swap(products);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityCompat.invalidateOptionsMenu(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_common, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem notificationItem = menu.findItem(R.id.action_notification);
        MenuItem cartItem = menu.findItem(R.id.action_cart);
        // The unread count comes from preferences. A count above zero shows the badge layout with
        // the number and a click that opens notifications; otherwise the plain icon returns.
        long count = PreferenceUtil.getUnreadNotifications(this).intValue();
        if (count > 0) {
            notificationItem.setActionView(R.layout.layout_badge);
            notificationItem.expandActionView();
            View view = notificationItem.getActionView();
            TextView txtBadge = view.findViewById(R.id.txt_badge);
            txtBadge.setText(String.valueOf(count));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(ProductListActivity.this, NotificationActivity.class));
                }
            });
        } else {
            notificationItem.setActionView(null);
            notificationItem.expandActionView();
        }
        Order order = getHelper().getOrder();
        // The cart badge appears only when the current order has at least one sub-order; its
        // number comes from OrderHelper.getOrderCount(), not from the sub-order count.
        if (order != null && order.getSubOrders() != null && order.getSubOrders().size() > 0) {
            cartItem.setActionView(R.layout.layout_cart_badge);
            cartItem.expandActionView();
            View cart = cartItem.getActionView();
            TextView txtBadge = cart.findViewById(R.id.txt_badge);
            txtBadge.setText(String.valueOf(OrderHelper.getOrderCount()));
            cart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(ProductListActivity.this, CartActivity.class).putExtra("option", "cart"));
                }
            });
        } else {
            cartItem.setActionView(null);
            cartItem.expandActionView();
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                startActivity(new Intent(this, SearchActivity.class));
                break;
            case R.id.action_notification:
                startActivity(new Intent(this, NotificationActivity.class));
                break;
            case R.id.action_cart:
                startActivity(new Intent(this, CartActivity.class).putExtra("option", "cart"));
                break;
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_sort: {
                showSortDialog();
                break;
            }
            case R.id.action_filter: {
                // Filtering opens only after products have loaded. The current choices are passed
                // along so FilterActivity can start from them.
                if (products != null && products.size() > 0) {
                    Gson gson = new Gson();
                    Intent intent = new Intent(this, FilterActivity.class);
                    intent.putExtra("filters", new Gson().toJson(filters));
                    intent.putExtra("sizes", gson.toJson(sizes));
                    intent.putExtra("brands", gson.toJson(brands));
                    intent.putExtra("colors", gson.toJson(colors));
                    intent.putExtra("prices", gson.toJson(prices));
                    startActivityForResult(intent, 111);
                }
                break;
            }
        }
        // Returning false means the bottom bar does not show the tapped item as selected, so sort
        // and filter act as buttons.
        return false;
    }

    private void showSortDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("SORT BY").setItems(R.array.array_sort_by, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // A choice made while nothing is loaded is ignored. Otherwise the index is stored
                // and the full product list is handed to the adapter again.
                if (products != null && products.size() > 0) {
                    sort = which;
                    productAdapter.swap(products);
                }
            }
        });
        builder.create();
        builder.show();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh does not reload. It only stops the spinner when no request is running; a
        // running request stops the spinner itself in onPostExecute.
        if (getProductListTask == null)
            refreshLayout.setRefreshing(false);
    }

    public void updateProductList() {
        // Posting puts the spinner and the request on the view's message queue, so they run after
        // the current call such as onCreate returns.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                getProductList();
            }
        });
    }

    private void getProductList() {
        if (getProductListTask == null) {
            if (NetworkUtil.checkNetworkConnection(this)) {
                getProductListTask = new GetProductListTask();
                getProductListTask.execute();
            } else {
                refreshLayout.setRefreshing(false);
                isLoading = false;
                Log.d("sushant", "no data connection");
            }
        }
    }

    private class GetProductListTask extends AsyncTask<Void, Void, Boolean> {

        private String res = "";

        /**
         * Builds a request for current_page with a fixed page size of 10. It returns true only
         * when the call gives a non-null response; an IOException or a null response returns
         * false.
         */
        @Override
        protected Boolean doInBackground(Void... voids) {
            Common common = new Common();
            common.setApiName("GetProductList");

            ProductList product = new ProductList();
            product.setCategoryType(category.getCategoryType());
            product.setCategoryName(category.getCategoryName());
            product.setPageNo(current_page);
            product.setPageSize(10L);
            // The category type decides which id is sent: "C" sends the category id, "E" sends it
            // as the entity id, and "B" sends it as the category id plus brandId. Any other type
            // sends neither.
            if (category.getCategoryType().equals("C"))
                product.setCategoryId(category.getCategoryId());
            else if (category.getCategoryType().equals("E"))
                product.setEntityId(category.getCategoryId());
            else if (category.getCategoryType().equals("B")) {
                product.setCategoryId(category.getCategoryId());
                product.setBrandId(brandId);
            }

            String json = new Gson().toJson(product);
            common.setRequest(json);

            HttpInvoker httpInvoker = new HttpInvoker();
            try {
                Common response = httpInvoker.loadFromNetwork(ProductListActivity.this, common);
                if (response != null) {
                    res = response.getResponse();
                    productList = new Gson().fromJson(response.getResponse(), ProductList.class);
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // These three resets happen before the result is checked, so a failed request also
            // releases the spinner, the single-request guard and the scroll lock.
            refreshLayout.setRefreshing(false);
            getProductListTask = null;
            isLoading = false;
            // An empty or failed page goes to the else branch, which shows the empty-styles text
            // and leaves current_page and products unchanged.
            if (result && productList != null && productList.getProducts() != null && productList.getProducts().size() > 0) {
                filters = productList.getFilters();
                current_page++;
                // total_product is only updated when the server sends a total, so an earlier value
                // survives a response without one.
                if (productList.getTotalProduct() != null) {
                    total_product = productList.getTotalProduct();
                    txtTotalStyles.setVisibility(View.VISIBLE);
                }
                products.addAll(productList.getProducts());
                if (sizes.size() > 0 || brands.size() > 0 || colors.size() > 0 || prices.size() > 0) {
                    // An applied filter stays applied to the grown list.
                    List<Product> filteredProducts = new ArrayList<>();
                    for (Product product : products) {
                        if (product.containsFilter(sizes, brands, colors, prices))
                            filteredProducts.add(product);
                    }
                    // Filtered text gives only the match count; the unfiltered branch shows loaded
                    // against total, e.g. "20/25 styles".
                    txtTotalStyles.setText(String.valueOf(filteredProducts.size()) + " styles");
                    productAdapter.swap(filteredProducts);
                } else {
                    txtTotalStyles.setText(String.valueOf(products.size()) + "/" + productList.getTotalProduct() + " styles");
                    productAdapter.swap(products);
                }
            } else {
                txtEmpty.setText(getResources().getString(R.string.empty_styles));
                Log.d("sushant", "error in getting product list");
            }
        }
    }

    /**
     * Applies the filter choices from FilterActivity's result. It shows a blocking dialog, waits
     * two seconds, parses the four lists into the activity's fields and keeps the products whose
     * containsFilter matches them.
     */
    class ApplyFilterTask extends AsyncTask<Void, Void, Boolean> {

        private List<Product> filteredProducts;
        private ProgressDialog progressDialog;
        private Intent data;

        public ApplyFilterTask(Intent data) {
            this.data = data;
        }

        @Override
        protected void onPreExecute() {
            // Indeterminate and not cancelable, so the user cannot dismiss it; onPostExecute
            // cancels it.
            progressDialog = ProgressDialog.show(ProductListActivity.this, "", "Loading...", true, false);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Type listType = new TypeToken<List<String>>() {
            }.getType();
            Gson gson = new Gson();
            String sizesStr = data.getStringExtra("sizes");
            String colorsStr = data.getStringExtra("colors");
            String brandsStr = data.getStringExtra("brands");
            String pricesStr = data.getStringExtra("prices");
            // These writes replace the activity's shared lists, so every later page that
            // GetProductListTask loads is filtered by the same choices.
            sizes = gson.fromJson(sizesStr, listType);
            colors = gson.fromJson(colorsStr, listType);
            brands = gson.fromJson(brandsStr, listType);
            prices = gson.fromJson(pricesStr, listType);

            filteredProducts = new ArrayList<>();
            for (Product product : products) {
                if (product.containsFilter(sizes, brands, colors, prices))
                    filteredProducts.add(product);
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progressDialog.cancel();
            // With no match, the count shows "0 styles", an error appears in txtEmpty and the
            // adapter gets an empty list. products still holds every loaded item, so clearing the
            // filters restores them.
            if (filteredProducts != null && filteredProducts.size() > 0) {
                txtTotalStyles.setText(String.valueOf(filteredProducts.size()) + " styles");
                productAdapter.swap(filteredProducts);
            } else {
                txtTotalStyles.setText("0 styles");
                ActivityHelper.showError(txtEmpty, "No products found");
                productAdapter.swap(new ArrayList<Product>());
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Supplies the application-wide helper for HelperInterface; onPrepareOptionsMenu reads the
     * current order from it for the cart badge.
     */
    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }
}

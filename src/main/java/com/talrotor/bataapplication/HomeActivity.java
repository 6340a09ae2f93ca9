/*
 * Builds the store's home screen: a navigation drawer, a bottom navigation bar, category cards, a
 * brand grid, and carousels for promotions, blogs and deals. The cached category tree fills the
 * drawer list and the cards straight away. The remote sections then load through a chain of
 * AsyncTasks, each started from the previous step's onPostExecute: promotions, new arrivals and
 * best sellers, brands, blogs, then deals. One shared Timer drives every carousel and is cancelled
 * in onDestroy. onResume and a local broadcast refresh the user header and the menu badges.
 */
package com.talrotor.bataapplication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.talrotor.bataapplication.adapter.BlogAdapter;
import com.talrotor.bataapplication.adapter.BrandAdapter;
import com.talrotor.bataapplication.adapter.CategoryListAdapter;
import com.talrotor.bataapplication.adapter.DealAdapter;
import com.talrotor.bataapplication.adapter.EntityAdapter;
import com.talrotor.bataapplication.adapter.PromotionAdapter;
import com.talrotor.bataapplication.fragment.home.YoutubeFragment;
import com.talrotor.bataapplication.helper.ActivityHelper;
import com.talrotor.bataapplication.helper.ApplicationRater;
import com.talrotor.bataapplication.notification.NotificationHelper;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evnoza.common.fcm.Notification;
import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.helper.FilterHelper;
import com.evnoza.common.helper.HelperInterface;
import com.evnoza.common.helper.OrderHelper;
import com.evnoza.common.model.Blog;
import com.evnoza.common.model.Brand;
import com.evnoza.common.model.Category;
import com.evnoza.common.model.Common;
import com.evnoza.common.model.Deals;
import com.evnoza.common.model.Order;
import com.evnoza.common.model.Promotion;
import com.evnoza.common.model.SubOrder;
import com.evnoza.common.model.User;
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
 * Acts as the listener for both the drawer and the bottom navigation bar, so one
 * onNavigationItemSelected handles items from both menus. It also acts as the single click
 * listener for the category cards, the user header and the brand toggle.
 */
public class HomeActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, HelperInterface,
        View.OnClickListener, BottomNavigationView.OnNavigationItemSelectedListener {

    private NavigationView navigationView;
    private TextView txtUserName;
    private TextView txtUserEmail;
    private ImageView imgUser;
    private CardView cardWomen;
    private CardView cardMen;
    private CardView cardKids;
    private ImageView imgWomen;
    private ImageView imgMen;
    private ImageView imgKids;
    private LinearLayout llDeals;
    private RecyclerView recyclerViewBrands;
    /**
     * Created empty in onCreate; showBrands later swaps in either the first six brands or the full
     * list.
     */
    private BrandAdapter brandAdapter;
    private TextView txtMoreLess;
    /**
     * Written by GetBrandsTask on its background thread and read only after that task's
     * onPostExecute. It stays null if the request fails, so showBrands must only be reached from
     * the success branch.
     */
    private List<Brand> brands;
    /**
     * Filled by GetBlogTask; loadBlog checks it for null and emptiness before building the blog
     * carousel.
     */
    private List<Blog> blogs;
    /**
     * Shared by the promotion, blog and deal carousels, so their page-advance tasks all run on
     * this one timer thread. java.util.Timer rejects schedule calls once cancel has run, and
     * onDestroy cancels it, so carousels can only be scheduled while the activity is alive.
     */
    private final Timer timer = new Timer();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run before setContentView so the AppCompat delegate is ready for the
        // toolbar calls below.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so getSupportActionBar returns it
        // here and is not null.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);

        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Ties the hamburger icon in the toolbar to the drawer; the two string resources are the
        // accessibility descriptions for opening and closing.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // Aligns the toggle icon with the drawer's current open or closed state, so the right icon
        // shows from the first frame.
        toggle.syncState();


        BottomNavigationView navigation = findViewById(R.id.navigation);
        // The bottom bar uses the same handler as the drawer, which is why
        // onNavigationItemSelected also covers the navigation_* item ids.
        navigation.setOnNavigationItemSelectedListener(this);

        //get refrences for navigation header view
        navigationView = findViewById(R.id.nav_view_end);
        navigationView.setNavigationItemSelectedListener(this);
        // Header index 0 is the single header inflated into the navigation view; every header
        // lookup in this class goes through it.
        txtUserName = navigationView.getHeaderView(0).findViewById(R.id.txt_user_name);
        txtUserEmail = navigationView.getHeaderView(0).findViewById(R.id.txt_user_email);
        imgUser = navigationView.getHeaderView(0).findViewById(R.id.img_user);

        imgUser.setOnClickListener(this);
        LinearLayout layoutUser = navigationView.getHeaderView(0).findViewById(R.id.layout_user);
        layoutUser.setOnClickListener(this);

        //get references for category cards
        cardWomen = findViewById(R.id.card_women);
        cardWomen.setOnClickListener(this);

        cardMen = findViewById(R.id.card_men);
        cardMen.setOnClickListener(this);

        cardKids = findViewById(R.id.card_kids);
        cardKids.setOnClickListener(this);

        imgWomen = findViewById(R.id.img_women);
        imgMen = findViewById(R.id.img_men);
        imgKids = findViewById(R.id.img_kids);
        llDeals = findViewById(R.id.ll_deals);

        recyclerViewBrands = findViewById(R.id.recycler_view_brands);
        // The brand grid gets nested scrolling on API 23 and above and has it switched off on
        // older versions. The same split is repeated for the new-arrival and best-seller lists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            recyclerViewBrands.setNestedScrollingEnabled(true);
        }
        else {
            recyclerViewBrands.setNestedScrollingEnabled(false);
        }
        // Three columns, so the collapsed list of six brands fills exactly two rows.
        recyclerViewBrands.setLayoutManager(new GridLayoutManager(this, 3));
        brandAdapter = new BrandAdapter(this, "");
        recyclerViewBrands.setAdapter(brandAdapter);

        txtMoreLess = findViewById(R.id.txt_more_less);
        txtMoreLess.setOnClickListener(this);

        //subscribe to the notification topic
        FirebaseMessaging.getInstance().subscribeToTopic("notification");

        // Starts the whole data chain. The category header runs first, then promotions, and each
        // later section is requested only after the one before it finishes.
        loadCategoryHeader();

        ApplicationRater.showRaterDialog(this, "Bata India"
                , "com.talrotor.bataapplication");

        //fetch suborder detail
        if (getHelper().getAppDetails().getLogin(this))
            new GetSuborderTask().execute();

        addYouTubeFragment();
    }

    /**
     * Adds, rather than replaces, the video fragment into its container and records the
     * transaction on the back stack under the same tag. The four animations cover enter, exit,
     * pop-enter and pop-exit, in that order.
     */
    private void addYouTubeFragment() {
        //Create FragmentTransaction to add,replace remove fragment
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        //create fragment instance
        Fragment fragment = YoutubeFragment.newInstance();
        //Add fragment to UI
        transaction.setCustomAnimations(
                R.anim.enter_from_right, R.anim.exit_to_left,
                R.anim.enter_from_left, R.anim.exit_to_right);
        transaction.add(R.id.fragment_youtube, fragment, "youtube_fragment");
        transaction.addToBackStack("youtube_fragment");
        transaction.commit();
    }

    /**
     * Works only from categories already cached in the helper, with no network call. It fills the
     * drawer list and tags the three category cards, then starts GetPromotionsTask, the first
     * remote step of the chain.
     */
    private void loadCategoryHeader() {
        RecyclerView recyclerView = navigationView.getHeaderView(0).findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        CategoryListAdapter adapter = new CategoryListAdapter(this, getSupportFragmentManager());
        recyclerView.setAdapter(adapter);
        // The adapter receives whatever list the helper holds; the category lookups below also
        // read from this cache.
        adapter.swap(getHelper().getCategories(this));

        // getCategoryByName returns null when no category has this name. The image then keeps no
        // tag, and tapping its card shows the wait message in startCategory.
        Category category = ApplicationUtil.getCategoryByName(this, "WOMEN");
        if (category != null) {
            setCategoryImage(imgWomen, category);
        }
        category = ApplicationUtil.getCategoryByName(this, "MEN");
        if (category != null) {
            setCategoryImage(imgMen, category);
        }
        category = ApplicationUtil.getCategoryByName(this, "KIDS");
        if (category != null) {
            setCategoryImage(imgKids, category);
        }

        new GetPromotionsTask().execute();
    }

    /**
     * Stores the category as the view's tag, which is how the card click later finds the category
     * to open. A null or blank image URL gets the static placeholder instead of a Picasso load.
     * Remote images are resized to 300x150.
     */
    private void setCategoryImage(ImageView imgCategory, Category category) {
        imgCategory.setTag(category);
        if (category.getCategoryImage() != null && category.getCategoryImage().trim().length() > 0) {
            Picasso.with(this).load(category.getCategoryImage()).resize(300, 150)
                    .placeholder(R.drawable.img_placeholder_rect).into(imgCategory);
        }
        else {
            imgCategory.setImageResource(R.drawable.img_placeholder_rect);
        }
    }

    /**
     * Runs from GetPromotionsTask.onPostExecute whatever that task's outcome, and always moves on
     * to loadBestSellers. If the category cache is null, nothing here is shown or hidden. If the
     * category is missing or has no children, only the section heading is hidden.
     */
    private void loadNewArrivals() {
        if (getHelper().getCategories(this) != null) {
            Category category = ApplicationUtil.getCategoryByName(this, "NEW ARRIVALS");
            if (category != null && category.getCategories() != null
                    && category.getCategories().size() > 0) {

                RecyclerView recyclerView = findViewById(R.id.recycler_view_new_arrivals);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    recyclerView.setNestedScrollingEnabled(true);
                }
                else {
                    recyclerView.setNestedScrollingEnabled(false);
                }
                recyclerView.setLayoutManager(new LinearLayoutManager(
                        this, LinearLayoutManager.HORIZONTAL, false));
                EntityAdapter adapter = new EntityAdapter(this, category);
                recyclerView.setAdapter(adapter);
                // The list shows the child categories of the new-arrivals category, while the
                // parent goes to the adapter's constructor.
                adapter.swap(category.getCategories());
            }
            else {
                findViewById(R.id.txt_new_arrival).setVisibility(View.GONE);
            }
        }
        // Called outside the null check, so the chain goes on even when no categories are cached.
        loadBestSellers();
    }

    /**
     * Mirrors loadNewArrivals for the best-sellers category. It then starts GetBrandsTask, so
     * brands are requested only after both product rows are set up.
     */
    private void loadBestSellers() {
        if (getHelper().getCategories(this) != null) {
            Category category = ApplicationUtil.getCategoryByName(this, "BESTSELLERS");
            if (category != null && category.getCategories() != null
                    && category.getCategories().size() > 0) {

                RecyclerView recyclerView = findViewById(R.id.recycler_view_best_sellers);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    recyclerView.setNestedScrollingEnabled(true);
                }
                else {
                    recyclerView.setNestedScrollingEnabled(false);
                }
                recyclerView.setLayoutManager(new LinearLayoutManager(
                        this, LinearLayoutManager.HORIZONTAL, false));
                EntityAdapter adapter = new EntityAdapter(this, category);
                recyclerView.setAdapter(adapter);
                adapter.swap(category.getCategories());
            }
            else {
                findViewById(R.id.txt_best_seller).setVisibility(View.GONE);
            }
        }
        new GetBrandsTask().execute();
    }

    /**
     * Sends a fresh Category that carries only the id of the MEN category, so the trends request
     * holds no other category fields. Option 1 routes the result to the men's trend views.
     */
    private void loadMenTrends() {
        if (getHelper().getCategories(this) != null) {
            Category category = ApplicationUtil.getCategoryByName(this, "MEN");
            Category group = new Category();
            group.setCategoryId(category.getCategoryId());
            new GetTrendsTask(group, 1).execute();
        }
    }

    /**
     * Same as loadMenTrends but for WOMEN with option 2. This is the last step of the trends pair,
     * because option 2 starts nothing more.
     */
    private void loadWomenTrends() {
        if (getHelper().getCategories(this) != null) {
            Category category = ApplicationUtil.getCategoryByName(this, "WOMEN");
            Category group = new Category();
            group.setCategoryId(category.getCategoryId());
            new GetTrendsTask(group, 2).execute();
        }
    }

    /**
     * isMore true means the collapsed view: when there are at least six brands, only the first six
     * are shown and the label invites expanding. Otherwise the full list is shown with the
     * collapse label. For example, 10 brands with isMore true shows 6 and "more...", and tapping
     * calls showBrands(false) to show all 10 with "less...". With 4 brands and isMore true, all 4
     * show with "less...".
     */
    private void showBrands(boolean isMore) {
        txtMoreLess.setVisibility(View.VISIBLE);
        if (isMore && brands.size() >= 6) {
            List<Brand> subBrands = new ArrayList<Brand>();
            for (int i=0; i<6; i++) {
                subBrands.add(brands.get(i));
            }
            brandAdapter.swap(subBrands);
            txtMoreLess.setText("more...");
        }
        else {
            brandAdapter.swap(brands);
            txtMoreLess.setText("less...");
        }
    }

    /**
     * Called from GetBlogTask.onPostExecute only after blogs has been checked as non-empty, yet it
     * checks again before building the pager. Whether or not the carousel is built, it then
     * requests deals.
     */
    private void loadBlog() {
        if (blogs != null && blogs.size() > 0) {

            CircleIndicator blogIndicator = findViewById(R.id.indicator_blog);
            final ViewPager viewPagerBlog = findViewById(R.id.viewpager_blog);

            viewPagerBlog.setAdapter(new BlogAdapter(this, blogs));
            blogIndicator.setViewPager(viewPagerBlog);
            // The Handler is bound to the main looper because this runs in onPostExecute. The
            // timer thread therefore hands each page change to the UI thread rather than touching
            // the ViewPager itself.
            final Handler handler = new Handler();

            // Moves forward one page and wraps after the last. With 3 pages the sequence is 0, 1,
            // 2, 0. With 1 page the index stays 0.
            final Runnable update = new Runnable() {
                public void run() {
                    int numPages = viewPagerBlog.getAdapter().getCount();
                    int currentPage = viewPagerBlog.getCurrentItem();
                    int index;
                    if (currentPage < numPages - 1) {
                        index = currentPage + 1;
                    } else {
                        index = 0;
                    }
                    viewPagerBlog.setCurrentItem(index, true);
                }
            };

            // The first advance comes 5 seconds after scheduling, then one every 6 seconds at a
            // fixed delay, until onDestroy cancels the shared timer.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.post(update);
                }
            }, 5000, 6000);
        }
        // Deals are requested from here, or from GetBlogTask when the blog list fails or is empty.
        loadSale();
    }

    private void loadSale() {
        new GetDealsTask().execute();
    }

    /**
     * The category travels as a JSON string in the "category" extra, so the receiving activity has
     * to parse it back with Gson.
     */
    private void startProductList(Category category) {
        Intent intent = new Intent(this, ProductListActivity.class);
        intent.putExtra("category", new Gson().toJson(category));
        startActivity(intent);
    }

    /**
     * Refreshes the user header and invalidates the menu, so login state and badge counts changed
     * in other activities show up on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateUserView();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent intent) {
    }

    /**
     * The receiver is registered only while the activity is started and unregistered in onStop, so
     * broadcasts sent while it is stopped are not delivered. The refresh in onResume covers that
     * gap.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("com.talrotor.bataapplication.HomeActivity"));
    }

    @Override
    protected void onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        super.onStop();
    }

    /**
     * Cancelling the timer stops the auto-advance tasks of every carousel at once, since they all
     * share it.
     */
    @Override
    protected void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }

    /**
     * Calls onResume directly instead of waiting for a lifecycle change, which re-runs
     * updateUserView and so refreshes the header and badges while the screen stays visible.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            HomeActivity.this.onResume();
        }
    };

    /**
     * Does not call super, so a back press never pops the fragment back stack. It either closes
     * the start drawer or finishes the activity.
     */
    @Override
    public void onBackPressed() {
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        }
        else {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home, menu);
        return true;
    }

    /**
     * Runs each time the menu is invalidated, for example from updateUserView or GetSuborderTask.
     * A custom badge layout replaces an item's normal view and swallows its clicks, so each badge
     * gets its own click listener that opens the same screen onOptionsItemSelected would.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem itemNotification = menu.findItem(R.id.action_notification);
        MenuItem itemCart = menu.findItem(R.id.action_cart);

        long count = PreferenceUtil.getUnreadNotifications(this);
        if (count > 0) {
            itemNotification.setActionView(R.layout.layout_badge);
            itemNotification.expandActionView();
            View view = itemNotification.getActionView();
            TextView txtCount = view.findViewById(R.id.txt_badge);
            txtCount.setText(String.valueOf(count));

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(HomeActivity.this, NotificationActivity.class));
                }
            });
        }
        else {
            // Removing the action view restores the plain menu icon, and taps then reach
            // onOptionsItemSelected again.
            itemNotification.setActionView(null);
            itemNotification.expandActionView();
        }

        Order order = getHelper().getOrder();
        // The cart badge appears only when the cached order has at least one suborder. Its number
        // comes from OrderHelper.getOrderCount, not from the suborder list size.
        if (order != null && order.getSubOrders() != null && order.getSubOrders().size() > 0) {
            itemCart.setActionView(R.layout.layout_cart_badge);
            itemCart.expandActionView();
            View cartView = itemCart.getActionView();
            TextView txtCartCount = cartView.findViewById(R.id.txt_badge);
            txtCartCount.setText(String.valueOf(OrderHelper.getOrderCount()));

            cartView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(HomeActivity.this, CartActivity.class).putExtra("option", "cart"));
                }
            });
        }
        else {
            itemCart.setActionView(null);
            itemCart.expandActionView();
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Each branch only starts a screen; the result of super is returned, so the item is not marked
     * as consumed here. Account access is gated on login, and signed-out users go to sign-in with
     * an "account" option.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_cart:
                startActivity(new Intent(this, CartActivity.class).putExtra("option", "cart"));
                break;
            case R.id.action_my_account:
                if (getHelper().getAppDetails().getLogin(this)) {
                    startActivity(new Intent(this, MyAccountActivity.class));
                }
                else {
                    startActivity(new Intent(this, SignInActivity.class).putExtra("option", "account"));
                }
                break;
            case R.id.action_notification:
                startActivity(new Intent(this, NotificationActivity.class));
                break;
            case R.id.action_search:
                startActivity(new Intent(this, SearchActivity.class));
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * One handler serves every view registered in onCreate and in the trends callbacks, and
     * dispatches on view id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.card_women:
                startCategory(imgWomen);
                break;
            case R.id.card_men:
                startCategory(imgMen);
                break;
            case R.id.card_kids:
                startCategory(imgKids);
                break;
            case R.id.img_user:
                Notification notification = new Notification();
                notification.setTitle("Mobile App Update");
                notification.setMessage("Our new update is available on Play Store. Please update for uninterrupted experience.");

                NotificationHelper notificationHelper = new NotificationHelper();
                break;
            case R.id.layout_user:
                if (getHelper().getAppDetails().getLogin(this)) {
                    startActivity(new Intent(this, MyAccountActivity.class));
                }
                else {
                    startActivity(new Intent(this, SignInActivity.class).putExtra("option", "account"));
                }
                break;
            // The brand list's state is read back from the label text. "more..." means it is
            // collapsed, so the tap expands it, and any other text collapses it.
            case R.id.txt_more_less:
                if (txtMoreLess.getText().equals("more...")) {
                    showBrands(false);
                }
                else {
                    showBrands(true);
                }
                break;
        }
    }

    /**
     * Reads the Category that setCategoryImage stored as the image's tag. A missing tag means the
     * lookup by name failed, so an error is shown on the view instead of starting a screen.
     */
    private void startCategory(ImageView imageView) {
        Category category = (Category) imageView.getTag();
        if (category != null) {
            startActivity(new Intent(this, CategoryActivity.class).putExtra("category", new Gson().toJson(category)));
        }
        else {
            ActivityHelper.showError(imageView, "Please wait loading category");
        }
    }

    /**
     * Handles both the drawer and the bottom bar. Account, orders and wishlist need a login;
     * signed-out users go to sign-in with an option string naming the section they asked for. The
     * bottom-bar entries for stories, feedback and club finish this activity after starting the
     * new one, and the home entry just finishes it.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.nav_my_account) {
            if (getHelper().getAppDetails().getLogin(this))
                startActivity(new Intent(this, MyAccountActivity.class));
            else
                startActivity(new Intent(this, SignInActivity.class).putExtra("option", "account"));
        }
        else if (id == R.id.nav_my_orders) {
            if (getHelper().getAppDetails().getLogin(this))
                startActivity(new Intent(this, MyOrdersActivity.class));
            else
                startActivity(new Intent(this, SignInActivity.class).putExtra("option", "orders"));
        }
        else if (id == R.id.nav_my_wishlist) {
            if (getHelper().getAppDetails().getLogin(this))
                startActivity(new Intent(this, CartActivity.class).putExtra("option", "wishlist"));
            else
                startActivity(new Intent(this, SignInActivity.class).putExtra("option", "wishlist"));
        }
        else if (id == R.id.nav_store_locator) {
            startActivity(new Intent(this, StoreLocatorActivity.class));
        }
        else if (id == R.id.nav_bata_blog) {
            startActivity(new Intent(this, BlogActivity.class).putExtra("url", "http://blog.example"));
        }
        else if (id == R.id.nav_testimonials) {
            startActivity(new Intent(this, TestimonialsActivity.class));
        }
        else if (id == R.id.nav_share) {
            shareApplication();
        }
        else if (id == R.id.nav_rate_us) {
            rateUs();
        }
        else if (id == R.id.nav_contact_us) {
            startActivity(new Intent(this, ContactUsActivity.class));
        }
        else if (id == R.id.nav_company_info) {
            startActivity(new Intent(this, AboutUsActivity.class));
        }
        else if (id == R.id.nav_become_a_bata_partner) {
            startActivity(new Intent(this, BecomeAPartnerActivity.class));
        }
        else if (id == R.id.nav_my_bata_wallet) {
            startActivity(new Intent(this, WalletActivity.class));
        }
        else if (id == R.id.navigation_stories) {
            startActivity(new Intent(this, MarketingActivity.class));
            finish();
        }
        else if (id == R.id.navigation_feedback) {
            startActivity(new Intent(this, FeedbackActivity.class));
            finish();
        }
        else if (id == R.id.navigation_bata_club) {
            startActivity(new Intent(this, BataClubActivity.class));
            finish();
        }
        else if (id == R.id.navigation_home) {
            finish();
        }

        // Runs for every item, the bottom-bar ones included, and the method returns true so the
        // tapped item is shown as selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * Signed-in users get their name, email and photo in the drawer header, and everyone else gets
     * the sign-up prompt and default image. It ends by invalidating the menu so the badges are
     * rebuilt as well.
     */
    public void updateUserView() {
        //show user data
        if (getHelper().getAppDetails().getLogin(this)) {
            User user = getHelper().getUser(this);

            if (user!=null) {
                // Joins the first and last names with a space prefixed to the last name. With only
                // a first name the result is just that name; with only a last name it starts with
                // a space; with neither, the header reads "Guest".
                StringBuffer name = new StringBuffer();

                if (user.getFirstName() != null) {
                    name.append(user.getFirstName());
                }
                if (user.getLastName() != null) {
                    name.append(" " + user.getLastName());
                }
                if (name.length() > 0) {
                    txtUserName.setText(name.toString());
                }
                else {
                    txtUserName.setText("Guest");
                }
                // A null or blank email leaves the previous text in place rather than clearing it.
                if (user.getEmail()!=null && user.getEmail().trim().length() > 0)
                    txtUserEmail.setText(user.getEmail());

                // load image
                if (user.getPhoto()!=null && user.getPhoto().trim().length() > 0) {
                    Picasso.with(this).load(user.getPhoto())
                            .resize(100, 100).placeholder(R.drawable.img_default_user).into(imgUser);
                }
            }

        } else {
            txtUserName.setText("Login/Sign up");
            txtUserEmail.setText("");
            imgUser.setImageResource(R.drawable.img_default_user);
        }
        ActivityCompat.invalidateOptionsMenu(this);
    }

    /**
     * Opens the store listing through the market: scheme. If no app handles that scheme,
     * startActivity throws, and the catch just logs the error.
     */
    private void rateUs() {
        try {
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(goToMarket);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares a plain-text message holding the store link built from the package name, through a
     * chooser, so the user picks the app that sends it.
     */
    private void shareApplication() {
        try {
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, "Bata");
            intent.putExtra(Intent.EXTRA_TEXT, "\nLet me recommend you this application\n\nhttps://play.google.com/store/apps/details?id=" + getPackageName() + "\n\n");
            startActivity(Intent.createChooser(intent, "Choose One"));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the shared ApplicationHelper singleton, so the order, user and categories read here
     * are the same objects other screens see.
     */
    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }

    /**
     * Fetches the signed-in user's current order with a GET action on the suborder API. On success
     * it caches the order in the helper and invalidates the menu, so the cart badge shows on the
     * next menu preparation.
     */
    private class GetSuborderTask extends AsyncTask<Void, Void, Boolean> {

        private Order order;

        @Override
        protected Boolean doInBackground(Void... voids) {
            SubOrder subOrder = new SubOrder();
            // Needs a non-null user, which onCreate ensures by starting this task only when logged
            // in.
            subOrder.setUserId(getHelper().getUser(HomeActivity.this).getUserId());
            subOrder.setAction("GET");

            Common common = new Common();
            common.setRequest(new Gson().toJson(subOrder));
            common.setApiName("ProcessSubOrder");

            HttpInvoker httpInvoker = new HttpInvoker();
            try {
                common = httpInvoker.loadFromNetwork(HomeActivity.this, common);
                if (common!=null) {
                    order = new Gson().fromJson(common.getResponse(), Order.class);
                    return true;
                }
            }
            catch (IOException e) { e.printStackTrace(); }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // doInBackground returns an autoboxed true or false, so result is never null here. The
            // order check is what actually decides whether the cache is updated.
            if (result!=null && order!=null) {
                getHelper().setOrder(order);
                ActivityCompat.invalidateOptionsMenu(HomeActivity.this);
            }
        }
    }

    /**
     * First remote step of the home chain. Whatever its outcome, onPostExecute goes on to
     * loadNewArrivals, so a failed promotions call does not stop the sections below it.
     */
    private class GetPromotionsTask extends AsyncTask<Void, Void, Boolean> {

        private List<Promotion> promotions;

        @Override
        protected Boolean doInBackground(Void... voids) {
            Common common = new Common();
            common.setApiName("GetPromotion");

            HttpInvoker httpInvoker = new HttpInvoker();
            try {
                common = httpInvoker.loadFromNetwork(HomeActivity.this, common);
                if (common != null) {
                    // A TypeToken keeps the generic element type, so Gson builds a List of
                    // Promotion objects and not of generic maps.
                    Type type = new TypeToken<List<Promotion>>(){}.getType();
                    promotions = new Gson().fromJson(common.getResponse(), type);
                    return true;
                }
            }
            catch (IOException e) { e.printStackTrace(); }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result && promotions != null && promotions.size() > 0) {
                // Instantiate a ViewPager and a PagerAdapter.
                CircleIndicator promotionIndicator = findViewById(R.id.indicator_promotion);
                // Sorted before the adapter is built, so the carousel pages follow the helper's
                // promotion order.
                FilterHelper.sortByPromotion(promotions);
                final ViewPager viewPagerPromotion = findViewById(R.id.viewpager_promotion);
                viewPagerPromotion.setAdapter(new PromotionAdapter(HomeActivity.this, promotions));
                promotionIndicator.setViewPager(viewPagerPromotion);
                final Handler handler = new Handler();

                // Same wrap-around advance as the blog carousel: with 4 promotions the pages go 0,
                // 1, 2, 3, 0, every 6 seconds after a 5-second start.
                final Runnable update = new Runnable() {
                    public void run() {
                        int numPages = viewPagerPromotion.getAdapter().getCount();
                        int currentPage = viewPagerPromotion.getCurrentItem();
                        int index;
                        if (currentPage < numPages - 1) {
                            index = currentPage + 1;
                        } else {
                            index = 0;
                        }
                        viewPagerPromotion.setCurrentItem(index, true);
                    }
                };

                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handler.post(update);
                    }
                }, 5000, 6000);
            }
            else {
                Log.d("jdoe", "error in getting categories");
            }
            // Called outside the success branch, so new arrivals, best sellers and the rest of the
            // chain load even with no promotions.
            loadNewArrivals();
        }
    }

    /**
     * Loads two trend entries for one top-level category. The option field picks which set of men
     * or women views the result fills, and a finished men request goes on to request women.
     */
    private class GetTrendsTask extends AsyncTask<Void, Void, Boolean> {

        private Category category;
        private List<Category> categories;
        /**
         * 1 fills the men's trend views and then starts the women's request; 2 fills the women's
         * views and ends there.
         */
        private int option;  //1.Men, 2.Women

        public GetTrendsTask(Category category, int option) {
            this.category = category;
            this.option = option;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Common common = new Common();
            common.setApiName("TrendsDetail");
            // The request body is the JSON of a Category holding only the id set by loadMenTrends
            // or loadWomenTrends.
            common.setRequest(new Gson().toJson(category));

            HttpInvoker httpInvoker = new HttpInvoker();
            try {
                common = httpInvoker.loadFromNetwork(HomeActivity.this, common);
                if (common != null) {
                    Type type = new TypeToken<List<Category>>(){}.getType();
                    categories = new Gson().fromJson(common.getResponse(), type);
                    return true;
                }
            }
            catch (IOException e) { e.printStackTrace(); }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (option == 1) {
                if (result && categories != null && categories.size() > 0) {
                    TextView txtMenTrend1 = findViewById(R.id.txt_entity_name_men1);
                    TextView txtMenTrend2 = findViewById(R.id.txt_entity_name_men2);
                    ImageView imgMenTrend1 = findViewById(R.id.img_entity_men1);
                    ImageView imgMenTrend2 = findViewById(R.id.img_entity_men2);
                    CardView cardViewMen = findViewById(R.id.card_view_men);

                    cardViewMen.setOnClickListener(HomeActivity.this);
                    // The first two returned categories fill slots 1 and 2. Each slot's image
                    // opens that category's product list when tapped.
                    final Category menTrend1 = categories.get(0);
                    final Category menTrend2 = categories.get(1);

                    if (menTrend1!=null) {
                        if (menTrend1.getCategoryName()!=null) {
                            txtMenTrend1.setText(menTrend1.getCategoryName());
                        }
                        // A blank image URL gets the square placeholder; real images are resized
                        // to 500x500.
                        if (menTrend1.getCategoryImage()!=null && menTrend1.getCategoryImage().trim().length() > 0) {
                            Picasso.with(HomeActivity.this).load(menTrend1.getCategoryImage())
                                    .resize(500, 500).placeholder(R.drawable.img_placeholder_square).into(imgMenTrend1);
                        }
                        else {
                            imgMenTrend1.setImageResource(R.drawable.img_placeholder_square);
                        }
                        imgMenTrend1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                startProductList(menTrend1);
                            }
                        });
                    }

                    if (menTrend2 != null) {
                        if (menTrend2.getCategoryName()!=null) {
                            txtMenTrend2.setText(menTrend2.getCategoryName());
                        }
                        if (menTrend2.getCategoryImage()!=null && menTrend2.getCategoryImage().trim().length() > 0) {
                            Picasso.with(HomeActivity.this).load(menTrend2.getCategoryImage())
                                    .resize(500, 500).placeholder(R.drawable.img_placeholder_square).into(imgMenTrend2);
                        }
                        else {
                            imgMenTrend2.setImageResource(R.drawable.img_placeholder_square);
                        }
                        imgMenTrend2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                startProductList(menTrend2);
                            }
                        });
                    }
                }
                // Runs whether or not the men's request succeeded, so the women's trends are still
                // requested after a failure.
                loadWomenTrends();
            }
            else if (option == 2) {
                if (result && categories != null && categories.size() > 0) {
                    TextView txtWomenTrend1 = findViewById(R.id.txt_entity_name_women1);
                    TextView txtWomenTrend2 = findViewById(R.id.txt_entity_name_women2);
                    ImageView imgWomenTrend1 = findViewById(R.id.img_entity_women1);
                    ImageView imgWomenTrend2 = findViewById(R.id.img_entity_women2);

                    CardView cardViewWomen = findViewById(R.id.card_view_men);
                    cardViewWomen.setOnClickListener(HomeActivity.this);
                    final Category womenTrend1 = categories.get(0);
                    final Category womenTrend2 = categories.get(1);

                    if (womenTrend1 != null) {
                        if (womenTrend1.getCategoryName()!=null) {
                            txtWomenTrend1.setText(womenTrend1.getCategoryName());
                        }
                        if (womenTrend1.getCategoryImage()!=null && womenTrend1.getCategoryImage().trim().length() > 0) {
                            Picasso.with(HomeActivity.this).load(womenTrend1.getCategoryImage())
                                    .resize(500, 500).placeholder(R.drawable.img_placeholder_square).into(imgWomenTrend1);
                        }
                        else {
                            imgWomenTrend1.setImageResource(R.drawable.img_placeholder_square);
                        }
                        imgWomenTrend1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                startProductList(womenTrend1);
                            }
                        });
                    }

                    if (womenTrend2 != null) {
                        if (womenTrend2.getCategoryName()!=null) {
                            txtWomenTrend2.setText(womenTrend2.getCategoryName());
                        }
                        if (womenTrend2.getCategoryImage()!=null && womenTrend2.getCategoryImage().trim().length() > 0) {
                            Picasso.with(HomeActivity.this).load(womenTrend2.getCategoryImage())
                                    .resize(500, 500).placeholder(R.drawable.img_placeholder_square).into(imgWomenTrend2);
                        }
                        else {
                            imgWomenTrend2.setImageResource(R.drawable.img_placeholder_square);
                        }
                        imgWomenTrend2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                startProductList(womenTrend2);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Stores the result in the activity's brands field instead of a task-local list, because
     * showBrands and the more/less toggle read it later. Whatever the outcome, it starts
     * GetBlogTask.
     */
    private class GetBrandsTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            Common common = new Common();
            common.setApiName("GetBrandList");

            Category category = new Category();
            // The request carries a Category whose id is set to an empty string, serialized to
            // JSON as the body.
            category.setCategoryId("");
            common.setRequest(new Gson().toJson(category));

            HttpInvoker httpInvoker = new HttpInvoker();
            try {
                common = httpInvoker.loadFromNetwork(HomeActivity.this, common);
                if (common != null) {
                    Type type = new TypeToken<List<Brand>>(){}.getType();
                    brands = new Gson().fromJson(common.getResponse(), type);
                    return true;
                }
            }
            catch (IOException e) { e.printStackTrace(); }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // On success the grid starts collapsed to six brands. On failure or an empty list,
            // only the "popular brands" heading is hidden.
            if (result && brands != null && brands.size() > 0) {
                showBrands(true);
            }
            else {
                findViewById(R.id.txt_popular_brands).setVisibility(View.GONE);
            }
            new GetBlogTask().execute();
        }
    }

    /**
     * Requests the blog list. Its result decides whether the blog carousel is built or hidden, and
     * both paths end by requesting deals.
     */
    private class GetBlogTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            Common common = new Common();
            common.setApiName("GetBlogList");

            Category category = new Category();
            // The request body is a Category whose name is set to an empty string.
            category.setCategoryName("");
            common.setRequest(new Gson().toJson(category));

            HttpInvoker httpInvoker = new HttpInvoker();
            try {
                common = httpInvoker.loadFromNetwork(HomeActivity.this, common);
                if (common != null) {
                    Type type = new TypeToken<List<Blog>>(){}.getType();
                    blogs = new Gson().fromJson(common.getResponse(), type);
                    return true;
                }
            }
            catch (IOException e) { e.printStackTrace(); }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // An empty or failed blog list hides the blog card, and the chain goes on to the deals.
            if (result && blogs != null && blogs.size() > 0) {
                loadBlog();
            }
            else {
                findViewById(R.id.card_view_blog).setVisibility(View.GONE);
                loadSale();
            }
        }
    }

    /**
     * Last step of the home chain; nothing is started after it. Deals are sorted, then shown in an
     * auto-advancing carousel on the shared timer.
     */
    private class GetDealsTask extends AsyncTask<Void, Void, Boolean> {

        private List<Deals> deals;

        @Override
        protected Boolean doInBackground(Void... voids) {
            Common common = new Common();
            common.setApiName("GetDeal");

            HttpInvoker httpInvoker = new HttpInvoker();
            try {
                common = httpInvoker.loadFromNetwork(HomeActivity.this, common);
                if (common != null) {
                    Type type = new TypeToken<List<Deals>>(){}.getType();
                    deals = new Gson().fromJson(common.getResponse(), type);
                    return true;
                }
            }
            catch (IOException e) { e.printStackTrace(); }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result && deals != null && deals.size() > 0) {
                // Instantiate a ViewPager and a PagerAdapter.
                CircleIndicator dealsIndicator = findViewById(R.id.indicator_deal);
                final ViewPager viewPagerdeal = findViewById(R.id.viewpager_deal);

                // Sorting happens before the adapter is created, so the page order follows the
                // helper's deal ordering.
                FilterHelper.sortByDeal(deals);

                viewPagerdeal.setAdapter(new DealAdapter(HomeActivity.this, deals));
                dealsIndicator.setViewPager(viewPagerdeal);
                final Handler handler = new Handler();

                // Wraps to the first deal after the last one, so with 2 deals the pager alternates
                // 0, 1, 0.
                final Runnable update = new Runnable() {
                    public void run() {
                        int numPages = viewPagerdeal.getAdapter().getCount();
                        int currentPage = viewPagerdeal.getCurrentItem();
                        int index;
                        if (currentPage < numPages - 1) {
                            index = currentPage + 1;
                        } else {
                            index = 0;
                        }
                        viewPagerdeal.setCurrentItem(index, true);
                    }
                };

                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handler.post(update);
                    }
                }, 5000, 6000);
            }
            else {
                // A failed or empty deals response hides the whole deals container, not just the
                // pager.
                llDeals.setVisibility(View.GONE);
                Log.d("jdoe", "error in getting categories");
            }
        }
    }
}

/*
 * Shows the user's cart and wishlist as two tabs of a ViewPager, opening on the tab named by the
 * intent's "option" extra. For a logged-in user it first runs GetSuborderTask, which fetches the
 * user's order with a "GET" on "ProcessSubOrder". The task stores that order in the shared
 * ApplicationHelper and only then builds the pager, so the tab fragments are created after the
 * order is in place. A logged-out user gets the pager at once. Other code calls updateCart,
 * updateWishList or setCurrentItem to refresh a tab or switch between tabs.
 */
package com.talrotor.bataapplication;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talrotor.bataapplication.fragment.cart.CartFragment;
import com.talrotor.bataapplication.fragment.cart.WishListFragment;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.helper.HelperInterface;
import com.evnoza.common.model.Common;
import com.evnoza.common.model.Order;
import com.evnoza.common.model.SubOrder;
import com.evnoza.common.util.HttpInvoker;

import java.io.IOException;

public class CartActivity extends AppCompatActivity implements HelperInterface {

    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;

    /**
     * "cart" selects tab 0 and "wishlist" tab 1; any other value, or none, leaves the pager on its
     * default first tab.
     */
    private String option;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_cart );
        Toolbar toolbar = findViewById( R.id.toolbar );
        setSupportActionBar( toolbar );
        getSupportActionBar().setDisplayHomeAsUpEnabled( true );

        option = getIntent().getStringExtra( "option" );

        // The pager setup is repeated in GetSuborderTask.onPostExecute, so a logged-in user sees
        // the tabs only after the order request ends, whether it succeeds or fails.
        if ( getHelper().getAppDetails().getLogin( this ) ) {
            new GetSuborderTask().execute();
        } else {
            mSectionsPagerAdapter = new SectionsPagerAdapter( getSupportFragmentManager() );

            // Set up the ViewPager with the sections adapter.
            mViewPager = findViewById( R.id.container );
            mViewPager.setAdapter( mSectionsPagerAdapter );

            TabLayout tabLayout = findViewById( R.id.tabs );

            tabLayout.setupWithViewPager( mViewPager );

            if ( option != null && option.equals( "cart" ) ) {
                mViewPager.setCurrentItem( 0 );
            } else if ( option != null && option.equals( "wishlist" ) ) {
                mViewPager.setCurrentItem( 1 );
            }
        }
    }

    /**
     * Fetches the logged-in user's order before building the tabs, and holds the parsed Order
     * until the UI thread stores it.
     */
    private class GetSuborderTask extends AsyncTask<Void, Void, Boolean> {

        private ProgressDialog progressDialog;
        private Order order;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show( CartActivity.this, "", "Loading...", true, false );
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground( Void... params ) {

            SubOrder subOrderObj = new SubOrder();
            // The request carries only the user id and the "GET" action.
            subOrderObj.setUserId( getHelper().getUser( CartActivity.this ).getUserId() );
            subOrderObj.setAction( "GET" );

            Common common = new Common();
            common.setRequest( new Gson().toJson( subOrderObj ) );
            common.setApiName( "ProcessSubOrder" );
            HttpInvoker httpInvoker = new HttpInvoker();
            try {
                Common output_common = httpInvoker.loadFromNetwork( CartActivity.this, common );
                if ( output_common != null ) {
                    // The response body is parsed as a whole Order, although the request was built
                    // as a SubOrder.
                    order = new Gson().fromJson( output_common.getResponse(), Order.class );
                    return true;
                }
            } catch ( IOException e ) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute( Boolean result ) {
            progressDialog.cancel();
            // The helper's order is replaced only when a reply was parsed; on a failed call the
            // previous value stays and the tabs are still built below.
            if ( result != null && order != null ) {
                getHelper().setOrder( order );
            }

            // Building the adapter here, after setOrder, means the fragments are created once the
            // fetched order is already stored in the helper.
            mSectionsPagerAdapter = new SectionsPagerAdapter( getSupportFragmentManager() );

            mViewPager = findViewById( R.id.container );
            mViewPager.setAdapter( mSectionsPagerAdapter );

            TabLayout tabLayout = findViewById( R.id.tabs );

            tabLayout.setupWithViewPager( mViewPager );

            if ( option != null && option.equals( "cart" ) ) {
                mViewPager.setCurrentItem( 0 );
            } else if ( option != null && option.equals( "wishlist" ) ) {
                mViewPager.setCurrentItem( 1 );
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        switch ( item.getItemId() ) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected( item );
    }

    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }

    // FragmentPagerAdapter tags its pages as "android:switcher:<pager id>:<position>"
    public void updateCart() {
        // Returns quietly when the cart page has not been created yet, for example before
        // GetSuborderTask finishes.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag( "android:switcher:" + R.id.container + ":" + 0 );
        if ( fragment != null )
            ( (CartFragment) fragment ).updateCartView();
    }

    public void updateWishList() {
        // Same lookup as updateCart, but for position 1, the wishlist page.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag( "android:switcher:" + R.id.container + ":" + 1 );
        if ( fragment != null )
            ( (WishListFragment) fragment ).updateWishListView();
    }

    /**
     * mViewPager is assigned only when the pager is built, which for a logged-in user happens only
     * after GetSuborderTask finishes.
     */
    public void setCurrentItem( int item, boolean smoothScroll ) {
        mViewPager.setCurrentItem( item, smoothScroll );
    }

    /**
     * Maps page 0 to a new CartFragment and page 1 to a new WishListFragment, and gives the tabs
     * their titles.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter( FragmentManager fm ) {
            super( fm );
        }

        @Override
        public Fragment getItem( int position ) {
            switch ( position ) {
                case 0:
                    return CartFragment.newInstance();
                case 1:
                    return WishListFragment.newInstance();
                default:
                    // Never reached in practice, since getCount limits positions to 0 and 1.
                    return null;
            }
        }

        @Override
        public int getCount() {
            // Must stay in step with the cases in getItem and getPageTitle, and with the positions
            // 0 and 1 that updateCart and updateWishList look up.
            return 2;
        }

        @Override
        public CharSequence getPageTitle( int position ) {
            switch ( position ) {
                case 0:
                    return "CART";
                case 1:
                    return "WISHLIST";
                default:
                    return null;
            }
        }
    }
}

package com.talrotor.bataapplication;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talrotor.bataapplication.fragment.address.AddAddressFragment;
import com.talrotor.bataapplication.fragment.address.AddressListFragment;
import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.helper.HelperInterface;

/**
 * Lists the user's saved addresses and adds, edits or deletes them. Each fragment is added with
 * its tag equal to its back stack name, and onBack depends on that to find the fragment to remove.
 */
public class MyAddressActivity extends AppCompatActivity implements HelperInterface {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_address);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Makes onPrepareOptionsMenu run again so the add action hides while the add form is on
        // top.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                invalidateOptionsMenu();
            }
        });

        // This becomes the first back stack entry, and onBack never pops below it.
        addAddressList();
    }

    private void addAddressList() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = AddressListFragment.newInstance("list");
        fragmentTransaction.add(R.id.frame_my_address, fragment, "address_list");
        fragmentTransaction.addToBackStack("address_list");
        fragmentTransaction.commit();
    }

    private void addAddAddress() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = AddAddressFragment.newInstance(null, "list");
        fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        fragmentTransaction.add(R.id.frame_my_address, fragment, "add_address");
        fragmentTransaction.addToBackStack("add_address");
        fragmentTransaction.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.address, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBack();
        } else if (id == R.id.action_add) {
            addAddAddress();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_my_address);
        MenuItem menuItem = menu.findItem(R.id.action_add);
        if (fragment != null && fragment instanceof AddAddressFragment) {
            menuItem.setVisible(false);
        } else {
            menuItem.setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    /**
     * Pops the top fragment when more than one entry is stacked. With only the address list left,
     * it closes the activity.
     */
    public void onBack() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            String backStackName = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(backStackName);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            getSupportFragmentManager().popBackStack();
            fragmentTransaction.remove(fragment).commit();
        } else {
            finish();
        }
    }

    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }
}

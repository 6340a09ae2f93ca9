/*
 * Hosts the address screens as stacked fragments: the list at the bottom, and an add form pushed
 * on top from the toolbar's add action. A back-stack listener refreshes the options menu on every
 * push or pop. onPrepareOptionsMenu then hides the add action whenever the form is the top
 * fragment in the container. Back and Up go through the base class's onBack.
 */
package com.talrotor.bataapplication;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talrotor.bataapplication.fragment.address.AddAddressFragment;
import com.talrotor.bataapplication.fragment.address.AddressListFragment;

/**
 * Lists the user's saved addresses and adds, edits or deletes them.
 */
public class MyAddressActivity extends FragmentHostActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_address);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Makes onPrepareOptionsMenu run again so the add action hides while the add form is on
        // top.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                invalidateOptionsMenu();
            }
        });

        addFirstFragment(R.id.frame_my_address, AddressListFragment.newInstance("list"), "address_list");
    }

    private void addAddAddress() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = AddAddressFragment.newInstance(null, "list");
        // The first pair animates the push and the second pair the pop, so Back slides the form
        // out to the right and the list back in from the left.
        fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        fragmentTransaction.add(R.id.frame_my_address, fragment, "add_address");
        // The tag and the back-stack name match so that onBack can find this fragment and remove
        // it.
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
        // The action is hidden while the form is on top, so the menu cannot stack a second form.
        if (item.getItemId() == R.id.action_add) {
            addAddAddress();
        }

        // super still receives Up, which the base class sends to onBack.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // findFragmentById returns the fragment added last to this container, which is the top of
        // the stack here.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_my_address);
        MenuItem menuItem = menu.findItem(R.id.action_add);
        if (fragment != null && fragment instanceof AddAddressFragment) {
            menuItem.setVisible(false);
        } else {
            menuItem.setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }
}

package com.talrotor.bataapplication;

import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.helper.HelperInterface;

/**
 * Base of the screens that stack fragments in one container, each added with its tag equal to its
 * back stack name: Back and Up go through onBack, which depends on that to find the fragment to
 * remove.
 */
public abstract class FragmentHostActivity extends AppCompatActivity implements HelperInterface {

    /**
     * Adds the screen's first fragment, the back stack entry that onBack never pops.
     */
    protected void addFirstFragment(int containerId, Fragment fragment, String tag) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(containerId, fragment, tag);
        fragmentTransaction.addToBackStack(tag);
        fragmentTransaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBack();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    /**
     * Pops the top fragment when more than one entry is stacked. With only the first fragment left,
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

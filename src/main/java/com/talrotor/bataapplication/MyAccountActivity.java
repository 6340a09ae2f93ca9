package com.talrotor.bataapplication;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.talrotor.bataapplication.fragment.account.ProfileFragment;
import com.evnoza.common.constant.AppConstants;
import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.helper.HelperInterface;

/**
 * Hosts the profile. ProfileFragment adds the change-password and edit-profile fragments on top of
 * itself, each with its tag equal to its back stack name, and onBack depends on that to find the
 * fragment to remove.
 */
public class MyAccountActivity extends AppCompatActivity implements HelperInterface {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // EditProfileFragment finds the profile by the tag "profile" to refresh it.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = ProfileFragment.newInstance();
        fragmentTransaction.add(R.id.frame_my_account, fragment, AppConstants.FRAGMENT_PROFILE);
        fragmentTransaction.addToBackStack(AppConstants.FRAGMENT_PROFILE);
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
     * Pops the top fragment when more than one entry is stacked. With only the profile left, it
     * closes the activity.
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

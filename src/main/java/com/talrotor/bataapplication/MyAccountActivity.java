package com.talrotor.bataapplication;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.talrotor.bataapplication.fragment.account.ProfileFragment;
import com.evnoza.common.constant.AppConstants;

/**
 * Hosts the profile. ProfileFragment adds the change-password and edit-profile fragments on top of
 * itself, each with its tag equal to its back stack name, and onBack pops them.
 */
public class MyAccountActivity extends FragmentHostActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // EditProfileFragment finds the profile by the tag "profile" to refresh it.
        addFirstFragment(R.id.frame_my_account, ProfileFragment.newInstance(), AppConstants.FRAGMENT_PROFILE);
    }
}

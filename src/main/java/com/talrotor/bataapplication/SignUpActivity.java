package com.talrotor.bataapplication;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.talrotor.bataapplication.fragment.login.SignUpFragment;
import com.evnoza.common.constant.AppConstants;

/**
 * Hosts the sign-up form. The "option" extra is passed on to SignUpFragment, which hands it to
 * VerifySignUpFragment. SignUpFragment adds VerifySignUpFragment on top of itself, and onBack pops
 * it.
 */
public class SignUpActivity extends FragmentHostActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String option = getIntent().getStringExtra("option");

        addFirstFragment(R.id.frame_sign_up, SignUpFragment.newInstance(option), AppConstants.FRAGMENT_SIGN_UP);
    }
}

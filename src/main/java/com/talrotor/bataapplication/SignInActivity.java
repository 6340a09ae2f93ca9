package com.talrotor.bataapplication;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.talrotor.bataapplication.fragment.login.LogInFragment;
import com.evnoza.common.constant.AppConstants;

/**
 * Hosts the log-in form. The "option" extra names where LogInFragment goes after a successful
 * login. LogInFragment adds ForgotPasswordFragment on top of itself, and onBack pops it.
 */
public class SignInActivity extends FragmentHostActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String option = getIntent().getStringExtra("option");
        String mobile = getIntent().getStringExtra("mobile");

        addFirstFragment(R.id.frame_log_in, LogInFragment.newInstance(option, mobile), AppConstants.FRAGMENT_LOG_IN);
    }
}

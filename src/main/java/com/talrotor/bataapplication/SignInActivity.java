package com.talrotor.bataapplication;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.talrotor.bataapplication.fragment.login.LogInFragment;
import com.evnoza.common.constant.AppConstants;
import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.helper.HelperInterface;

/**
 * Hosts the log-in form. The "option" extra names where LogInFragment goes after a successful
 * login. LogInFragment adds ForgotPasswordFragment on top of itself, and onBack pops it.
 */
public class SignInActivity extends AppCompatActivity implements HelperInterface {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String option = getIntent().getStringExtra("option");
        String mobile = getIntent().getStringExtra("mobile");

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = LogInFragment.newInstance(option, mobile);
        fragmentTransaction.add(R.id.frame_log_in, fragment, AppConstants.FRAGMENT_LOG_IN);
        fragmentTransaction.addToBackStack(AppConstants.FRAGMENT_LOG_IN);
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
     * Pops the top fragment when more than one entry is stacked. With only the log-in form left,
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

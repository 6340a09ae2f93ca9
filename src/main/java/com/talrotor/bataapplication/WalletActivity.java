/*
 * Shows the signed-in user's wallet or loyalty balance, chosen by the "option" intent extra.
 * "card_wallet" shows the user's email and the wallet amount of the order held by the helper. Any
 * other value, or no extra, shows the mobile number and the loyalty points instead. A missing
 * order or value displays 0, and when there is no stored user both labels keep their layout text.
 */
package com.talrotor.bataapplication;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.helper.HelperInterface;
import com.evnoza.common.model.Order;
import com.evnoza.common.model.User;

public class WalletActivity extends AppCompatActivity implements HelperInterface {

    private TextView txtEmail, txtWalletPoint;
    private String option;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        option = getIntent().getStringExtra("option");

        txtEmail = findViewById(R.id.txt_email);
        txtWalletPoint = findViewById(R.id.txt_wallet_amt);

        User user = getHelper().getUser(WalletActivity.this);
        // Both balances are read from the order held in the helper rather than from the user
        // object.
        Order order = getHelper().getOrder();

        // option is tested for null first, so a missing extra takes the loyalty branch instead of
        // throwing.
        if (option != null && option.equals("card_wallet")) {
            if (user != null) {
                txtEmail.setText("Email Id" + " : " + user.getEmail());
                if (order != null && order.getWalletAmount() != null) {
                    txtWalletPoint.setText("Norvo Wallet Point" + " : " + order.getWalletAmount());
                } else {
                    txtWalletPoint.setText("Norvo Wallet Point" + " : 0");
                }
            }
        } else {
            if (user != null) {
                txtEmail.setText("Mobile No" + " : " + user.getMobile());
                if (order != null && order.getErloyaltyPoint() != null) {
                    txtWalletPoint.setText("Norvo loyalty Point" + " : " + order.getErloyaltyPoint());
                } else {
                    txtWalletPoint.setText("Norvo loyalty Point" + " : 0");
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }
}

/*
 * Shows, read-only, which of three subscriptions the user holds. The user arrives as a JSON string
 * in the "user" intent extra and is parsed with Gson once in onCreate. Each status view reads
 * "Subscribed" in green only when its flag equals "Y", and "Un-Subscribed" in the accent colour
 * otherwise. The labels come from HTML string resources, two of them with a description filled
 * into a format argument, and the options menu adds an edit item routed to addEditProfile.
 */
package com.talrotor.bataapplication;

import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.evnoza.common.model.User;

public class MySubscriptionActivity extends AppCompatActivity {

    private TextView txtSubsNotification;
    private TextView txtSubsPromotion;
    private TextView txtSubsProductAvail;
    private TextView lblSubsNotification;
    private TextView lblSubsPromotion;
    private TextView lblSubsProductAvail;

    /**
     * Set once in onCreate from the intent extra, and its flags are read only there, so the screen
     * shows the state carried by the intent and not any later change to the user.
     */
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_subscription);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String jsonString = getIntent().getStringExtra("user");
        Gson gson = new Gson();
        user = gson.fromJson(jsonString, User.class);

        txtSubsNotification = findViewById(R.id.txt_subs_notification);
        txtSubsPromotion = findViewById(R.id.txt_subs_promotion);
        txtSubsProductAvail = findViewById(R.id.txt_product_avail);
        lblSubsNotification = findViewById(R.id.lbl_subs_notification);
        lblSubsPromotion = findViewById(R.id.lbl_subs_promotion);
        lblSubsProductAvail = findViewById(R.id.lbl_product_avail);

        // getString fills the description into the resource's format argument, then Html.fromHtml
        // renders whatever markup the resulting string contains.
        lblSubsNotification.setText(Html.fromHtml(getString(R.string.subs_notification, "(E-mail with previews and info on new events)")));
        lblSubsPromotion.setText(Html.fromHtml(getString(R.string.subs_promotion, "(Coupons, discounts, and promotions beyond our everyday great deals)")));
        lblSubsProductAvail.setText(Html.fromHtml(getString(R.string.subs_product_avail)));

        // Only an exact, case-sensitive "Y" counts as subscribed: null, "y" and "N" all show
        // "Un-Subscribed". The two blocks below apply the same rule to the promotion and
        // product-availability flags.
        if (user.getSubsNotification() != null && user.getSubsNotification().equals("Y")) {
            txtSubsNotification.setText("Subscribed");
            txtSubsNotification.setTextColor(ContextCompat.getColor(this, R.color.color_green));
        } else {
            txtSubsNotification.setText("Un-Subscribed");
            txtSubsNotification.setTextColor(ContextCompat.getColor(this, R.color.color_accent));
        }

        if (user.getSubsPromotion() != null && user.getSubsPromotion().equals("Y")) {
            txtSubsPromotion.setText("Subscribed");
            txtSubsPromotion.setTextColor(ContextCompat.getColor(this, R.color.color_green));
        } else {
            txtSubsPromotion.setText("Un-Subscribed");
            txtSubsPromotion.setTextColor(ContextCompat.getColor(this, R.color.color_accent));
        }

        if (user.getSubsProductAvail() != null && user.getSubsProductAvail().equals("Y")) {
            txtSubsProductAvail.setText("Subscribed");
            txtSubsProductAvail.setTextColor(ContextCompat.getColor(this, R.color.color_green));
        } else {
            txtSubsProductAvail.setText("Un-Subscribed");
            txtSubsProductAvail.setTextColor(ContextCompat.getColor(this, R.color.color_accent));
        }

    }

    /**
     * Returning true is what makes the inflated menu, including its edit item, appear.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.my_account, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up goes through onBackPressed, so it behaves like the system back button,
                // whereas MyOrdersActivity and MyCreditsActivity call finish for the same item.
                onBackPressed();
                break;

            // The edit item from the inflated menu is routed here to addEditProfile.
            case R.id.action_edit:
                addEditProfile();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem((R.id.action_edit));
        return super.onPrepareOptionsMenu(menu);
    }

    private void addEditProfile() {

    }
}

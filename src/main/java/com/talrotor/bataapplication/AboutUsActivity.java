package com.talrotor.bataapplication;

/**
 * Shows the company information from a string resource.
 */
public class AboutUsActivity extends ToolbarActivity {

    public AboutUsActivity() {
        super(R.layout.activity_about_us);
    }
}

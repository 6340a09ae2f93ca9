package com.talrotor.bataapplication;

/**
 * Shows the shop's contact details from a string resource.
 */
public class ContactUsActivity extends ToolbarActivity {

    public ContactUsActivity() {
        super(R.layout.activity_contact_us);
    }
}

/*
 * Runs the checkout address step. The shipping list fragment is shown first, and Continue records
 * the selected shipping address on the shared Order and pushes a billing list fragment. A second
 * Continue records the billing address and opens ReviewOrderActivity. With the same-address
 * checkbox ticked, one Continue stores the shipping address for both and skips billing. Each
 * fragment is pushed under a back stack name equal to its tag, which onBack uses to find and
 * remove the top fragment; a back stack listener shows or hides the controls for whichever
 * fragment is on top, and fragmentName records which list Continue reads.
 */
package com.talrotor.bataapplication;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talrotor.bataapplication.adapter.AddressAdapter;
import com.talrotor.bataapplication.fragment.address.AddAddressFragment;
import com.talrotor.bataapplication.fragment.address.AddressBillingListFragment;
import com.talrotor.bataapplication.fragment.address.AddressListFragment;
import com.talrotor.bataapplication.helper.ActivityHelper;
import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.helper.HelperInterface;
import com.evnoza.common.model.Address;
import com.evnoza.common.model.Order;

public class ChooseAddressActivity extends AppCompatActivity implements HelperInterface, View.OnClickListener {
    /**
     * Value fragmentName holds while the shipping step is active; the billing step stores the
     * billing fragment's tag instead.
     */
    public static final String SHIPPING_LIST = "shipping";
    public static final String BILLING_LIST = "billing";
    private Button btnContinue;
    private TextView txtAddAddress;
    private TextView txtShippingAddress;
    private CheckBox chkSameShippingBilling;
    private LinearLayout layoutAddAddress;
    /**
     * Selects the branch of continueToReview: SHIPPING_LIST reads the "address_list" fragment, any
     * other value reads "billing_address_list". It is set by addBillingAddressList, reset when
     * onBack pops the billing entry, and restored from the fragment manager on recreation.
     */
    private String fragmentName = SHIPPING_LIST;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_address);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        btnContinue = findViewById(R.id.btn_continue);
        btnContinue.setOnClickListener(this);

        txtAddAddress = findViewById(R.id.txt_add_address);
        txtAddAddress.setOnClickListener(this);

        txtShippingAddress = findViewById(R.id.txt_shipping_address);
        txtShippingAddress.setOnClickListener(this);

        layoutAddAddress = findViewById(R.id.layout_add_address);

        chkSameShippingBilling = findViewById(R.id.chk_same_shipping_billing);
        chkSameShippingBilling.setOnClickListener(this);

        // Runs after every push or pop. invalidateOptionsMenu makes onPrepareOptionsMenu re-check
        // the add item. The checks below hide Continue, the add-address row and the checkbox while
        // the add form is on top, and show them with a matching heading for either list. A
        // fragment of any other type leaves the views as they were.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                invalidateOptionsMenu();

                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_choose_address);
                if (fragment != null && fragment instanceof AddAddressFragment) {
                    btnContinue.setVisibility(View.GONE);
                    layoutAddAddress.setVisibility(View.GONE);
                    chkSameShippingBilling.setVisibility(View.GONE);
                }

                if (fragment != null && fragment instanceof AddressListFragment) {
                    btnContinue.setVisibility(View.VISIBLE);
                    layoutAddAddress.setVisibility(View.VISIBLE);
                    chkSameShippingBilling.setVisibility(View.VISIBLE);
                    txtShippingAddress.setText("Shipping Address");
                }

                if (fragment != null && fragment instanceof AddressBillingListFragment) {
                    btnContinue.setVisibility(View.VISIBLE);
                    layoutAddAddress.setVisibility(View.VISIBLE);
                    chkSameShippingBilling.setVisibility(View.VISIBLE);
                    txtShippingAddress.setText("Billing Address");
                }
            }
        });

        // Only a fresh start wipes earlier address choices from the shared order, so ids left from
        // a previous visit cannot reach review; a recreated activity keeps what was chosen.
        if (getHelper().getOrder() != null && savedInstanceState == null) {
            getHelper().getOrder().setBillingAddressId(null);
            getHelper().getOrder().setShippingAddressId(null);
            getHelper().getOrder().setAddress(null);
        }

        // This becomes the first back stack entry, and onBack never pops below it. A recreated
        // activity gets its fragments back, and the billing step with them.
        if (savedInstanceState == null) {
            addAddressList();
        } else if (getSupportFragmentManager().findFragmentByTag("billing_address_list") != null) {
            fragmentName = "billing_address_list";
            txtShippingAddress.setText("Billing Address");
        }
    }

    /**
     * Fragments are added rather than replaced, so the shipping list stays attached beneath later
     * fragments and continueToReview can still find it by tag. In each add method the tag and back
     * stack name are the same string, because onBack looks the fragment up by the back stack name.
     */
    private void addAddressList() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = AddressListFragment.newInstance("choose");
        fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        fragmentTransaction.add(R.id.frame_choose_address, fragment, "address_list");
        fragmentTransaction.addToBackStack("address_list");
        fragmentTransaction.commit();
    }

    /**
     * Pushes the add-address form over the current list; the back stack listener then hides
     * Continue and the checkbox.
     */
    private void addAddAddress() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = AddAddressFragment.newInstance(null, "choose");
        fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        fragmentTransaction.add(R.id.frame_choose_address, fragment, "add_address");
        fragmentTransaction.addToBackStack("add_address");
        fragmentTransaction.commit();
    }

    /**
     * fragmentName is set before the commit, so the next Continue reads the billing list even
     * though the transaction runs later.
     */
    private void addBillingAddressList() {
        fragmentName = "billing_address_list";
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = AddressBillingListFragment.newInstance("choose");
        fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        fragmentTransaction.add(R.id.frame_choose_address, fragment, "billing_address_list");
        fragmentTransaction.addToBackStack("billing_address_list");
        fragmentTransaction.commit();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.address, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar up arrow goes through onBack like the system back key, so up steps back one
        // fragment instead of leaving at once.
        if (id == android.R.id.home) {
            onBack();
        } else if (id == R.id.action_add) {
            addAddAddress();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs again after each back stack change via invalidateOptionsMenu. The add item is
        // hidden only while the add form is the top fragment, so the menu cannot stack a second
        // form over it.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_choose_address);
        MenuItem menuItem = menu.findItem(R.id.action_add);
        if (fragment != null && fragment instanceof AddAddressFragment) {
            menuItem.setVisible(false);
        } else {
            menuItem.setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    /**
     * Pops one level while more than the root list entry is on the stack, and finishes at the
     * root. Example: shipping list, billing list and add form make three entries; back removes the
     * form, then the billing list (resetting fragmentName), and the third press finishes.
     */
    public void onBack() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            String backStackName = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
            if (backStackName.equals("billing_address_list")) {
                fragmentName = SHIPPING_LIST;
            }
            // The back stack name doubles as the tag for the lookup. The fragment is removed in
            // its own transaction as well as by the pop.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(backStackName);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            getSupportFragmentManager().popBackStack();
            fragmentTransaction.remove(fragment).commit();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.txt_add_address:
                addAddAddress();
                break;
            // Ticking the box while the billing list is on top steps back to the shipping list,
            // since one address will then serve both. Unticking never moves forward; the next
            // Continue does.
            case R.id.chk_same_shipping_billing:
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_choose_address);
                if (chkSameShippingBilling.isChecked() && fragment != null && fragment instanceof AddressBillingListFragment) {
                    onBackPressed();
                }
                break;
            case R.id.btn_continue:
                continueToReview();
                break;
        }
    }

    /**
     * Reads the selection from the adapter of the fragment for the current step. A null adapter
     * makes Continue do nothing. With no selection, the error depends on whether the list has
     * addresses: two addresses and none picked gives "Please select shipping address", and an
     * empty list gives "Please add your address".
     */
    private void continueToReview() {
        Order order = getHelper().getOrder();
        if (order != null) {
            if (!chkSameShippingBilling.isChecked()) {
                if (fragmentName.equals(SHIPPING_LIST)) {
                    // Found by tag because the shipping list stays added beneath later fragments.
                    AddressListFragment fragment = (AddressListFragment) getSupportFragmentManager().findFragmentByTag("address_list");
                    AddressAdapter addressAdapter = fragment.addressAdapter;
                    if (addressAdapter != null) {
                        Address address = addressAdapter.getSelectedAddress();
                        if (address != null) {
                            String addressString = getAddressString(address);
                            order.setShippingAddressId(address.getAddressId());
                            order.setShippingAddress(addressString);
                            // Only the shipping path stores the full Address object on the order;
                            // the billing path stores id and text only.
                            order.setAddress(address);
                            getHelper().setOrder(order);
                            addBillingAddressList();
                        } else {
                            int shippingAddressSize = ((AddressListFragment) getSupportFragmentManager().findFragmentByTag("address_list")).shippingAddresses.size();
                            if (shippingAddressSize > 0) {
                                ActivityHelper.showError(btnContinue, "Please select shipping address");
                            } else {
                                ActivityHelper.showError(btnContinue, "Please add your address");
                            }
                        }
                    }
                } else {
                    AddressAdapter addressAdapter = ((AddressBillingListFragment)getSupportFragmentManager().findFragmentByTag("billing_address_list")).addressAdapter;
                    if (addressAdapter != null) {
                        Address address = addressAdapter.getSelectedAddress();
                        if (address != null) {
                            String addressString = getAddressString(address);
                            order.setBillingAddressId(address.getAddressId());
                            order.setBillingAddress(addressString);
                            getHelper().setOrder(order);
                            startActivity(new Intent(this, ReviewOrderActivity.class));
                            // finish removes this activity, so back from review does not return to
                            // address selection.
                            finish();
                        } else {
                            // The billing step counts adapter items, while the shipping branches
                            // count the fragment's shippingAddresses list.
                            if (addressAdapter.getItemCount() > 0) {
                                ActivityHelper.showError(btnContinue, "Please select billing address");
                            } else {
                                ActivityHelper.showError(btnContinue, "Please add your address");
                            }
                        }
                    }
                }
            } else {
                // With the box ticked only the shipping list is read, and its address id and text
                // fill both the shipping and the billing fields.
                AddressAdapter addressAdapter = ((AddressListFragment)getSupportFragmentManager().findFragmentByTag("address_list")).addressAdapter;
                if (addressAdapter != null) {
                    Address address = addressAdapter.getSelectedAddress();
                    if (address != null) {
                        String addressString = getAddressString(address);
                        order.setShippingAddressId(address.getAddressId());
                        order.setShippingAddress(addressString);
                        order.setBillingAddressId(address.getAddressId());
                        order.setBillingAddress(addressString);
                        order.setAddress(address);
                        getHelper().setOrder(order);
                        startActivity(new Intent(this, ReviewOrderActivity.class));
                        finish();
                    } else {
                        int shippingAddressSize = ((AddressListFragment) getSupportFragmentManager().findFragmentByTag("address_list")).shippingAddresses.size();
                        if (shippingAddressSize > 0) {
                            ActivityHelper.showError(btnContinue, "Please select shipping address");
                        } else {
                            ActivityHelper.showError(btnContinue, "Please add your address");
                        }
                    }
                }
            }
        } else {
            // A null order is treated as an empty cart: nothing is stored and the screen stays
            // open.
            Toast toast = Toast.makeText(this, "It seems that your cart is empty. Please check your cart and try again.", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
        }
    }

    /**
     * Joins the non-blank fields into the display text stored on the order. Example: first "A",
     * last "B", address1 "1 Main St", city "Town" and mobile "555" give "A B\n1 Main St, Town.
     * Mobile : 555". The line break is appended only with the last name. Phone is added whenever
     * it is non-null, without the blank check the other fields get.
     */
    public String getAddressString(Address address) {
        StringBuffer stringBuffer = new StringBuffer();
        if (address.getFirstName() != null && address.getFirstName().trim().length() > 0) {
            stringBuffer.append(address.getFirstName());
        }

        if (address.getLastName() != null && address.getLastName().trim().length() > 0) {
            stringBuffer.append(" " + address.getLastName() + "\n");
        }

        if (address.getAddress1() != null && address.getAddress1().trim().length() > 0) {
            stringBuffer.append(address.getAddress1());
        }

        if (address.getAddress2() != null && address.getAddress2().trim().length() > 0) {
            stringBuffer.append(", " + address.getAddress2());
        }

        if (address.getAddress3() != null && address.getAddress3().trim().length() > 0) {
            stringBuffer.append(", " + address.getAddress3());
        }

        if (address.getCity() != null && address.getCity().trim().length() > 0) {
            stringBuffer.append(", " + address.getCity());
        }

        if (address.getState() != null && address.getState().trim().length() > 0) {
            stringBuffer.append(", " + address.getState());
        }

        if (address.getZipcode() != null && address.getZipcode().trim().length() > 0) {
            stringBuffer.append(", " + address.getZipcode());
        }

        if (address.getMobile() != null && address.getMobile().trim().length() > 0) {
            stringBuffer.append(". Mobile : " + address.getMobile());
        }

        if (address.getPhone() != null) {
            stringBuffer.append(" Phone : " + address.getPhone());
        }

        return stringBuffer.toString();
    }
    /**
     * Each call returns the shared ApplicationHelper instance, which holds the order this screen
     * reads and writes.
     */
    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }
}

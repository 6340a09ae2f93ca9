/*
 * Shows a user's saved addresses in a RecyclerView and lets the user pick one, edit one or delete
 * one. The option string set at construction ("list" or "choose") decides whether each row shows a
 * checkbox. It also decides which host activity and container get the edit fragment, and which
 * host is refreshed after a delete. Selection is stored on the Address objects themselves, so
 * setSelected writes the flags and getSelectedAddress reads them back. A delete goes from the
 * remove button to a confirmation dialog, then to DeleteAddressTask, and on success to the host's
 * "address_list" fragment, which reloads the list.
 */
package com.talrotor.bataapplication.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.talrotor.bataapplication.ChooseAddressActivity;
import com.talrotor.bataapplication.MyAddressActivity;
import com.talrotor.bataapplication.R;
import com.talrotor.bataapplication.fragment.address.AddAddressFragment;
import com.talrotor.bataapplication.fragment.address.AddressListFragment;
import com.talrotor.bataapplication.helper.ActivityHelper;
import com.google.gson.Gson;
import com.evnoza.common.model.Address;
import com.evnoza.common.model.Common;
import com.evnoza.common.util.HttpInvoker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.CustomViewHolder> {

    /**
     * Backing list owned by the adapter; swap clears and refills this same instance instead of
     * replacing it.
     */
    private List<Address> addresses = new ArrayList<>();
    private Activity activity;
    /**
     * "list" hides the checkbox and "choose" shows it; any other value also hides it. The same
     * value picks the activity cast and container in addAddAddress and DeleteAddressTask.
     */
    private String option;
    /**
     * Made visible when there are no addresses; DeleteAddressTask also uses it as the anchor view
     * for its error message.
     */
    private TextView txtEmpty;

    public AddressAdapter(Activity activity, TextView txtEmpty, String option) {
        this.activity = activity;
        this.txtEmpty = txtEmpty;
        this.option = option;
    }

    /**
     * A null or empty list clears every row and shows the empty label. INVISIBLE hides the label
     * but keeps its layout space.
     */
    public void swap(List<Address> list) {
        addresses.clear();
        if (list != null && list.size() > 0) {
            addresses.addAll(list);
            txtEmpty.setVisibility(View.INVISIBLE);
        } else {
            txtEmpty.setVisibility(View.VISIBLE);
        }
        notifyDataSetChanged();
    }

    public static class CustomViewHolder extends RecyclerView.ViewHolder {

        public Button btnRemove;

        public Button btnEdit;

        public TextView txtUserName;

        public TextView txtAddress;

        public CheckBox chkSelect;

        public CardView cardView;

        public CustomViewHolder(View v) {
            super(v);
            btnRemove = v.findViewById(R.id.btn_remove);
            btnEdit = v.findViewById(R.id.btn_edit);
            txtUserName = v.findViewById(R.id.txt_user_name);
            txtAddress = v.findViewById(R.id.txt_address);
            chkSelect = v.findViewById(R.id.chk_select_address);
            cardView = v.findViewById(R.id.card_view);
        }
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_address_row, parent, false);
        return new CustomViewHolder(v);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        // Each name part is added only when non-null and non-blank, so first "Asha" and last "Rao"
        // give "Asha Rao", while a last name alone gives " Rao" with a leading space.
        final Address address = addresses.get(position);
        StringBuffer userNameBuffer = new StringBuffer();
        if (address.getFirstName() != null && address.getFirstName().trim().length() > 0) {
            userNameBuffer.append(address.getFirstName());
        }
        if (address.getLastName() != null && address.getLastName().trim().length() > 0) {
            userNameBuffer.append(" " + address.getLastName());
        }
        holder.txtUserName.setText(userNameBuffer.toString());
        // Parts are joined in a fixed order with ", " and blank parts are skipped. For example,
        // address1 "12 Main St", city "Pune", zipcode "411001" and mobile "555" give "12 Main St,
        // Pune, 411001. Mobile : 555".
        StringBuffer addressBuffer = new StringBuffer();
        if (address.getAddress1() != null && address.getAddress1().trim().length() > 0) {
            addressBuffer.append(address.getAddress1());
        }
        if (address.getAddress2() != null && address.getAddress2().trim().length() > 0) {
            addressBuffer.append(", " + address.getAddress2());
        }
        if (address.getAddress3() != null && address.getAddress3().trim().length() > 0) {
            addressBuffer.append(", " + address.getAddress3());
        }
        if (address.getCity() != null && address.getCity().trim().length() > 0) {
            addressBuffer.append(", " + address.getCity());
        }
        if (address.getState() != null && address.getState().trim().length() > 0) {
            addressBuffer.append(", " + address.getState());
        }
        if (address.getZipcode() != null && address.getZipcode().trim().length() > 0) {
            addressBuffer.append(", " + address.getZipcode());
        }
        if (address.getMobile() != null && address.getMobile().trim().length() > 0) {
            addressBuffer.append(". Mobile : " + address.getMobile());
        }
        // Phone is appended whenever it is non-null, even when blank.
        if (address.getPhone() != null) {
            addressBuffer.append(" Phone : " + address.getPhone());
        }
        holder.txtAddress.setText(addressBuffer.toString());
        if (option.equals("list")) {
            holder.chkSelect.setVisibility(View.GONE);
        } else if (option.equals("choose")) {
            holder.chkSelect.setVisibility(View.VISIBLE);
            // Both states are set explicitly because a recycled holder keeps the check state of
            // the row it showed before.
            if (address.isSelected()) {
                holder.chkSelect.setChecked(true);
            } else {
                holder.chkSelect.setChecked(false);
            }
            // The listener is reattached on every bind so it captures this row's address, not the
            // one from the holder's earlier position.
            holder.chkSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelected(address);
                }
            });
        } else {
            holder.chkSelect.setVisibility(View.GONE);
        }
        holder.btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the address so DeleteAddressTask's request is a delete; the flag is set
                // before the user confirms.
                address.setAction("delete");
                showDialogDeleteAddress(address);
            }
        });
        holder.btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addAddAddress(address);
            }
        });
    }

    /**
     * Keeps a single selection: only items whose id equals the tapped one are set true and all
     * others false. Then a full rebind refreshes every checkbox. Item ids must be non-null for
     * equals.
     */
    private void setSelected(Address address) {
        for (Address item : addresses) {
            if (item.getAddressId().equals(address.getAddressId())) {
                item.setSelected(true);
            } else {
                item.setSelected(false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the first flagged address, or null when none is flagged, such as before any checkbox
     * is tapped.
     */
    public Address getSelectedAddress() {
        for (Address address : addresses) {
            if (address.isSelected()) {
                return address;
            }
        }
        return null;
    }

    /**
     * Opens AddAddressFragment prefilled with the address on top of the current screen. Using add
     * instead of replace keeps the list fragment underneath. The "add_address" back-stack entry
     * lets Back return to the list.
     */
    private void addAddAddress(Address address) {
        FragmentTransaction ft = null;
        if (option.equals("list")) {
            ft = ((MyAddressActivity) activity).getSupportFragmentManager().beginTransaction();
        } else if (option.equals("choose")) {
            ft = ((ChooseAddressActivity) activity).getSupportFragmentManager().beginTransaction();
        }
        Fragment fragment = AddAddressFragment.newInstance(address, option);
        // The first pair animates the push and the second pair animates the pop on Back.
        ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        if (option.equals("list")) {
            ft.add(R.id.frame_my_address, fragment, "add_address");
        } else if (option.equals("choose")) {
            ft.add(R.id.frame_choose_address, fragment, "add_address");
        }
        ft.addToBackStack("add_address");
        ft.commit();
    }

    /**
     * Only "Yes" starts the delete task; "No" just lets the dialog close.
     */
    private void showDialogDeleteAddress(final Address address) {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity)
                .setTitle("Delete address")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage("Do you really want to delete this address?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        new DeleteAddressTask(address).execute();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                });
        alert.show();
    }

    @Override
    public int getItemCount() {
        // Guards against a null list; the field is set when it is declared.
        return addresses != null ? addresses.size() : 0;
    }

    /**
     * Inner, non-static class, so it reads the adapter's activity, option and txtEmpty.
     */
    class DeleteAddressTask extends AsyncTask<Void, Void, Boolean> {

        private ProgressDialog progressDialog;

        private Address address_input;

        public DeleteAddressTask(Address address_input) {
            this.address_input = address_input;
        }

        @Override
        protected void onPreExecute() {
            // Indeterminate and non-cancelable, so it blocks the screen until onPostExecute
            // cancels it.
            progressDialog = ProgressDialog.show(activity, "", "Deleting address...", true, false);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... param) {
            // Gson serializes the whole address, including the "delete" action set by the remove
            // button.
            String json = new Gson().toJson(address_input);
            // The address carries the "delete" action, so it goes through the AddAddress API
            Common common = new Common();
            common.setApiName("AddAddress");
            common.setRequest(json);
            HttpInvoker httpInvoker = new HttpInvoker();
            try {
                // Success needs a non-null reply whose response equals "success"; an IOException
                // or any other reply gives false.
                Common response = httpInvoker.loadFromNetwork(activity, common);
                if (response != null && response.getResponse().equals("success")) {
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            progressDialog.cancel();
            if (success) {
                // On success the row is not removed locally; instead the host's fragment tagged
                // "address_list" reloads through updateAddressList.
                if (option.equals("list")) {
                    AddressListFragment addressListFragment = (AddressListFragment)
                            ((MyAddressActivity) activity).getSupportFragmentManager().findFragmentByTag("address_list");
                    addressListFragment.updateAddressList();
                } else if (option.equals("choose")) {
                    AddressListFragment addressListFragment = (AddressListFragment)
                            ((ChooseAddressActivity) activity).getSupportFragmentManager().findFragmentByTag("address_list");
                    addressListFragment.updateAddressList();
                }
            } else {
                // Shows the failure message anchored on the empty-state view.
                ActivityHelper.showError(txtEmpty, "Error in removing address");
            }
        }
    }
}

/*
 * Shows a form for entering or editing one address, looks up the six-character pincode on the
 * server and then submits the address. newInstance packs the address as Gson JSON, plus an option
 * string, into the arguments; onCreate unpacks them and onCreateView fills the fields from any
 * address given. Whenever the pincode field holds exactly six characters, GetAddressTask runs; its
 * result fills city and state and sets isServicable, which updateAddress requires before it builds
 * an add or edit request for AddAddressTask. After a save, the fragment tagged "address_list" is
 * refreshed and the activity that option names goes back.
 */
package com.talrotor.bataapplication.fragment.address;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.talrotor.bataapplication.ChooseAddressActivity;
import com.talrotor.bataapplication.MyAddressActivity;
import com.talrotor.bataapplication.R;
import com.talrotor.bataapplication.helper.ActivityHelper;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.helper.HelperInterface;
import com.evnoza.common.model.Address;
import com.evnoza.common.model.Common;
import com.evnoza.common.util.ApplicationUtil;
import com.evnoza.common.util.HttpInvoker;
import com.evnoza.common.util.NetworkUtil;

import java.io.IOException;

/**
 * A simple {@link Fragment} subclass.
 */
public class AddAddressFragment extends Fragment implements View.OnClickListener, HelperInterface {

    private EditText edtAddress1, edtAddress2, edtFirstName, edtLastName, edtPhone, edtMobile, edtPincode, edtCity,
            edtState, edtLandmark;
    private TextInputLayout inputAddress1, inputAddress2, inputFirstName, inputLastName, inputPhone, inputMobile,
            inputPincode, inputCity, inputState, inputLandmark;
    private Button btnSave;
    private Address address;
    /**
     * Written only by GetAddressTask.onPostExecute: true after a lookup that found the pincode,
     * false after one that did not; it starts false, so saving is refused until some lookup has
     * succeeded.
     */
    private boolean isServicable = false;
    /**
     * Read after a successful save: "list" and "choose" pick which activity is cast and asked to
     * go back; any other value leaves the screen open after the dialog closes.
     */
    private String option;

    /**
     * A null address is stored as an empty string rather than left out, so the blank check in
     * onCreate is what marks the form as a new address.
     */
    public static Fragment newInstance(Address address, String option) {
        Fragment fragment = new AddAddressFragment();

        Bundle args = new Bundle();
        args.putString("option", option);
        if (address != null) {
            args.putString("address", new Gson().toJson(address));
        } else {
            args.putString("address", "");
        }
        fragment.setArguments(args);

        return fragment;
    }

    public AddAddressFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        String address = args.getString("address");
        this.option = args.getString("option");

        // Only a non-blank string is parsed, so this.address stays null for a new address, and
        // updateAddress then sends action "add".
        if (address != null && address.trim().length() > 0) {
            this.address = new Gson().fromJson(address, Address.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_add_address, container, false);

        edtAddress1 = view.findViewById(R.id.edt_address1);
        edtAddress2 = view.findViewById(R.id.edt_address2);
        edtFirstName = view.findViewById(R.id.edt_first_name);
        edtLastName = view.findViewById(R.id.edt_last_name);
        edtPincode = view.findViewById(R.id.edt_pincode);
        edtLandmark = view.findViewById(R.id.edt_landmark);
        edtCity = view.findViewById(R.id.edt_city);
        edtState = view.findViewById(R.id.edt_state);
        edtMobile = view.findViewById(R.id.edt_mobile);
        edtPhone = view.findViewById(R.id.edt_phone);
        inputAddress1 = view.findViewById(R.id.input_address1);
        inputAddress2 = view.findViewById(R.id.input_address2);
        inputFirstName = view.findViewById(R.id.input_first_name);
        inputLastName = view.findViewById(R.id.input_last_name);
        inputPincode = view.findViewById(R.id.input_pincode);
        inputLandmark = view.findViewById(R.id.input_landmark);
        inputCity = view.findViewById(R.id.input_city);
        inputState = view.findViewById(R.id.input_state);
        inputMobile = view.findViewById(R.id.input_mobile);
        inputPhone = view.findViewById(R.id.input_phone);

        btnSave = view.findViewById(R.id.btn_save);
        btnSave.setOnClickListener(this);

        // Must be attached before the prefill below, because the setText on the pincode field also
        // fires this watcher.
        edtPincode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every change that leaves exactly six characters, including the prefill
                // of an edited address, so its city and state are looked up again on open; each
                // firing starts its own task, and the request carries only the zipcode.
                if (s.length() == 6) {
                    Address address = new Address();
                    address.setZipcode(s.toString());
                    GetAddressTask getAddressTask = new GetAddressTask(address);
                    getAddressTask.execute();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Null fields are skipped and their inputs stay empty; address3 is shown in the landmark
        // field, matching how updateAddress writes it back.
        if (this.address != null) {
            if (this.address.getAddress1() != null) {
                edtAddress1.setText(this.address.getAddress1());
            }
            if (this.address.getAddress2() != null) {
                edtAddress2.setText(this.address.getAddress2());
            }
            if (this.address.getFirstName() != null) {
                edtFirstName.setText(this.address.getFirstName());
            }
            if (this.address.getLastName() != null) {
                edtLastName.setText(this.address.getLastName());
            }
            if (this.address.getZipcode() != null) {
                edtPincode.setText(this.address.getZipcode());
            }
            if (this.address.getAddress3() != null) {
                edtLandmark.setText(this.address.getAddress3());
            }
            if (this.address.getCity() != null) {
                edtCity.setText(this.address.getCity());
            }
            if (this.address.getState() != null) {
                edtState.setText(this.address.getState());
            }
            if (this.address.getPhone() != null) {
                edtPhone.setText(this.address.getPhone());
            }
            if (this.address.getMobile() != null) {
                edtMobile.setText(this.address.getMobile());
            }
        }

        return view;
    }

    /**
     * Clears every earlier error, then checks the fields in a fixed order and stops at the first
     * failure, marking and focusing that one input, so at most one error shows at a time. Landmark
     * and phone have no checks; a request is built and sent only when every check passes.
     */
    private void updateAddress() {
        inputAddress1.setError(null);
        inputAddress2.setError(null);
        inputFirstName.setError(null);
        inputLastName.setError(null);
        inputMobile.setError(null);
        inputPhone.setError(null);
        inputLandmark.setError(null);
        inputCity.setError(null);
        inputState.setError(null);
        inputPincode.setError(null);

        String first_name = edtFirstName.getText().toString();
        String last_name = edtLastName.getText().toString();
        String address1 = edtAddress1.getText().toString();
        String address2 = edtAddress2.getText().toString();
        String pincode = edtPincode.getText().toString();
        String landmark = edtLandmark.getText().toString();
        String city = edtCity.getText().toString();
        String state = edtState.getText().toString();
        String phone = edtPhone.getText().toString();
        String mobile = edtMobile.getText().toString();

        if (!(first_name != null && first_name.trim().length() > 0)) {
            inputFirstName.setError("Enter valid first name");
            inputFirstName.requestFocus();
        } else if (!(last_name != null && last_name.trim().length() > 0)) {
            inputLastName.setError("Enter valid last name");
            inputLastName.requestFocus();
        } else if (!(address1 != null && address1.trim().length() > 0)) {
            inputAddress1.setError("Enter valid address line 1");
            inputAddress1.requestFocus();
        } else if (!(address2 != null && address2.trim().length() > 0)) {
            inputAddress2.setError("Enter valid address line 2");
            inputAddress2.requestFocus();
        } else if (!(pincode != null && pincode.trim().length() == 6) || !isServicable) {
            inputPincode.setError("Enter valid pincode");
            inputPincode.requestFocus();
        } else if (!(state != null && state.trim().length() > 0)) {
            inputState.setError("Enter valid state");
            inputState.requestFocus();
        } else if (!(city != null && city.trim().length() > 0)) {
            inputCity.setError("Enter valid city");
            inputCity.requestFocus();
        } else if (!(mobile != null && mobile.trim().length() == 10)) {
            inputMobile.setError("Enter valid mobile number");
            inputMobile.requestFocus();
        } else {
            Address address = new Address();

            // An edit needs the original addressId; an address passed in without an id is sent as
            // a new "add".
            if (this.address != null && this.address.getAddressId() != null) {
                address.setAddressId(this.address.getAddressId());
                address.setAction("edit");
            } else {
                address.setAction("add");
            }

            address.setAddress1(address1);
            address.setAddress2(address2);
            address.setMobile(mobile);
            address.setFirstName(first_name);
            address.setLastName(last_name);
            address.setZipcode(pincode);
            address.setState(state);
            address.setCity(city);
            if (landmark != null) {
                address.setAddress3(landmark);
            } else {
                address.setAddress3("");
            }
            if (phone != null) {
                address.setPhone(phone);
            } else {
                address.setPhone("");
            }

            // Country and both billing and shipping flags are the same for every address saved
            // from this form.
            address.setCountry("India");
            address.setIsBilling("Y");
            address.setIsShipping("Y");

            // With no connection the request is never started and the error is anchored on the
            // save button.
            if (NetworkUtil.checkNetworkConnection(getActivity())) {
                AddAddressTask updateTask = new AddAddressTask(address);
                updateTask.execute();
            } else {
                ActivityHelper.showErrorNoConnection(btnSave, getActivity());
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden for any click before dispatch; only btn_save leads to further
        // work.
        ApplicationUtil.hideKeyboard(getActivity());
        switch (v.getId()) {
            case R.id.btn_save: {
                updateAddress();
                break;
            }
        }
    }

    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }

    /**
     * Fetches the place details for one pincode off the UI thread while a progress dialog that
     * cannot be cancelled covers the screen.
     */
    class GetAddressTask extends AsyncTask<Void, Void, Boolean> {

        private ProgressDialog progressDialog;
        private Address address_input;
        private Address pincode_detail;

        public GetAddressTask(Address address_input) {
            this.address_input = address_input;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(getActivity(), "", "Loading address...", true, false);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Gson gson = new Gson();
            // The request body is an Address with only its zipcode set, sent under the API name
            // GetPincodeAddressDetail.
            String request = gson.toJson(address_input);
            Common common = new Common();
            common.setApiName("GetPincodeAddressDetail");
            common.setRequest(request);

            HttpInvoker commonInvoker = new HttpInvoker();

            Common commonResult;
            try {
                commonResult = commonInvoker.loadFromNetwork(getActivity(), common);
                if (commonResult != null) {
                    // Any non-null reply counts as success here; whether the pincode exists is
                    // decided later on the UI thread from the parsed zipcode.
                    pincode_detail = gson.fromJson(commonResult.getResponse(), Address.class);
                    return true;
                } else {
                    return false;
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progressDialog.cancel();
            // A pincode counts as found only when the detail parsed and its zipcode is neither
            // null nor the server's "Pincode not exist in record." text; in every other case city
            // and state are cleared, so values left from an earlier pincode do not survive.
            if (result && pincode_detail != null && pincode_detail.getZipcode() != null &&
                    !pincode_detail.getZipcode().equals("Pincode not exist in record.")) {
                isServicable = true;
                // A found pincode with no city or state still empties those fields instead of
                // keeping earlier text.
                if (pincode_detail.getCity() != null) {
                    edtCity.setText(pincode_detail.getCity());
                }else {
                    edtCity.setText("");
                }
                if (pincode_detail.getState() != null) {
                    edtState.setText(pincode_detail.getState());
                }else {
                    edtState.setText("");
                }
            }else {
                isServicable = false;
                edtCity.setText("");
                edtState.setText("");
                ActivityHelper.showError(btnSave, "Error in loading address");
            }
        }
    }

    /**
     * Saves the address built by updateAddress under the API name AddAddress; only a reply whose
     * response equals "success" counts as saved.
     */
    class AddAddressTask extends AsyncTask<Void, Void, Boolean> {

        private ProgressDialog progressDialog;
        private Address address_input;

        public AddAddressTask(Address address_input) {
            this.address_input = address_input;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(getActivity(), "", "Updating address...", true, false);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Gson gson = new Gson();
            String request = gson.toJson(address_input);
            Common common = new Common();
            common.setApiName("AddAddress");
            common.setRequest(request);

            HttpInvoker commonInvoker = new HttpInvoker();

            Common commonResult;
            try {
                commonResult = commonInvoker.loadFromNetwork(getActivity(), common);
                // Putting the literal first keeps a null response a plain failure.
                if (commonResult != null && "success".equals(commonResult.getResponse())) {
                    return true;
                } else {
                    return false;
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progressDialog.cancel();
            if (result) {
                // Both branches refresh the fragment tagged "address_list" before going back, so
                // the new or edited address appears on return.
                if (option.equals("list")) {
                    ((AddressListFragment) getActivity().getSupportFragmentManager().findFragmentByTag("address_list")).updateAddressList();
                    ((MyAddressActivity) getActivity()).onBack();
                } else if (option.equals("choose")) {
                    ((AddressListFragment) getActivity().getSupportFragmentManager().findFragmentByTag("address_list")).updateAddressList();
                    ((ChooseAddressActivity) getActivity()).onBack();
                }
            } else {
                // Failure keeps the form and its input, so the user can press save again.
                ActivityHelper.showError(btnSave, "Error in updating address");
            }
        }
    }
}

/*
 * Runs a user sign-up screen that first confirms the mobile number by one-time code and links the
 * user to a loyalty service before creating the account. Each server step is an AsyncTask whose
 * onPostExecute starts the next one, so the chain is: GetTokenTask at view creation stores token,
 * then the send button runs SendOtpTask, which stores requestId; the sign-up button runs
 * VerifyOtpTask, then SearchMemberTask, then RegisterUserTask only if the member is missing, and
 * finally validateSignUp runs SignUpTask. The loyalty calls exchange XML strings parsed with DOM,
 * while the final account call sends the User as JSON. Every loyalty request embeds token, so it
 * must be fetched before the others.
 */
package com.talrotor.bataapplication.fragment.login;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.talrotor.bataapplication.R;
import com.talrotor.bataapplication.helper.ActivityHelper;
import com.talrotor.bataapplication.loyalty.HttpInvokerLoy;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.helper.HelperInterface;
import com.evnoza.common.model.Common;
import com.evnoza.common.model.User;
import com.evnoza.common.util.ApplicationUtil;
import com.evnoza.common.util.HttpInvoker;
import com.evnoza.common.util.NetworkUtil;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Acts as its own click listener for the four buttons. It also implements HelperInterface by
 * returning the shared ApplicationHelper instance.
 */
public class SignUpFragment extends Fragment implements View.OnClickListener, HelperInterface {

    private EditText edtFirstName;
    private EditText edtLastName;
    private EditText edtEmail;
    private EditText edtPassword;
    private EditText edtMobile;
    private EditText edtOtp;
    private Button btnSignUp;
    private Button btnSendOtp;
    private Button btnResendOtp;
    private Button btnVerifyOtp;
    /**
     * Read only in addVerifySignUp, where its checked state is passed on to the next screen as "Y"
     * or "N".
     */
    private CheckBox chkRegisterToBataClub;

    /**
     * The two gender radio buttons are read by validateSignUp and registerUSer, and they are set
     * from the member record in SearchMemberTask.
     */
    private RadioButton rdgMale;
    private RadioButton rdgFemale;
    private TextInputLayout inputFirstName;
    private TextInputLayout inputLastName;
    private TextInputLayout inputEmail;
    private TextInputLayout inputPassword;
    private TextInputLayout inputMobile;
    private TextInputLayout inputOtp;
    /**
     * Taken from the arguments in onCreate and passed unchanged to VerifySignUpFragment after a
     * successful sign-up.
     */
    private String option;

    /**
     * Security token written only by GetTokenTask.onPostExecute and copied into every loyalty XML
     * request.
     */
    private String token;
    /**
     * Id of the pending one-time code, written by SendOtpTask.onPostExecute and echoed back by
     * verifyOtp.
     */
    private String requestId;

    /**
     * Puts option into the argument bundle, so it is restored with the fragment after recreation,
     * where onCreate reads it back.
     */
    public static Fragment newInstance(String option) {
        SignUpFragment fragment = new SignUpFragment();
        Bundle bundle = new Bundle();
        bundle.putString("option", option);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was built through newInstance; otherwise getArguments() returns
        // null and this line throws.
        option = getArguments().getString("option");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Finds the views and wires the listeners, then starts the token request, because all
        // later loyalty calls need that token.
        View view = inflater.inflate(R.layout.fragment_sign_up, container, false);
        btnSignUp = view.findViewById(R.id.btn_sign_up);
        btnSignUp.setOnClickListener(this);

        btnSendOtp = view.findViewById(R.id.btn_sent_otp);
        btnSendOtp.setOnClickListener(this);

        btnResendOtp = view.findViewById(R.id.btn_re_sent_otp);
        btnResendOtp.setOnClickListener(this);

        btnVerifyOtp = view.findViewById(R.id.btn_verify_opt);
        btnVerifyOtp.setOnClickListener(this);

        edtFirstName = view.findViewById(R.id.edt_first_name);
        edtLastName = view.findViewById(R.id.edt_last_name);
        edtEmail = view.findViewById(R.id.edt_email);
        edtPassword = view.findViewById(R.id.edt_password);
        edtMobile = view.findViewById(R.id.edt_mobile);
        edtOtp = view.findViewById(R.id.edt_otp);

        rdgMale = view.findViewById(R.id.rdg_male);
        rdgFemale = view.findViewById(R.id.rdg_female);

        inputEmail = view.findViewById(R.id.input_email);
        inputPassword = view.findViewById(R.id.input_password);
        inputFirstName = view.findViewById(R.id.input_first_name);
        inputLastName = view.findViewById(R.id.input_last_name);

        inputMobile = view.findViewById(R.id.input_mobile);
        inputOtp = view.findViewById(R.id.input_otp);

        chkRegisterToBataClub = view.findViewById(R.id.chk_register_to_bata_club);

        // Runs each time the view is created, so a recreated view fetches and overwrites token
        // again.
        GetTokenTask getTokenTask = new GetTokenTask();
        getTokenTask.execute();

        return view;
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden before any branch, so even a click that matches no case still
        // closes it.
        ApplicationUtil.hideKeyboard(getActivity());
        switch (view.getId()) {
            case R.id.btn_sign_up:
                // Sign-up starts with code verification. Account creation happens only at the end
                // of the verify, search and register chain, via validateSignUp.
                verifyOtp(edtOtp.getText().toString().trim());
                break;

            case R.id.btn_sent_otp:
                generateOtp();
                break;

            // Resend runs the same validation and request as send, so it produces a fresh
            // RequestID that replaces requestId.
            case R.id.btn_re_sent_otp:
                generateOtp();
                break;
        }
    }

    // Escapes user input before it is placed into an XML request.
    private static String escapeXml(String value) {
        // A null input gives back null, which then appears as the text "null" inside the
        // concatenated element.
        if (value == null) {
            return null;
        }
        // The ampersand must be replaced first: "a<b" becomes "a&lt;b", whereas replacing "<"
        // first would turn the new "&lt;" into "&amp;lt;".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * Checks the form and asks the loyalty service to send a code to the mobile number. The errors
     * are cleared first, so only the field that fails now shows a message.
     */
    private void generateOtp() {
        inputEmail.setError(null);
        inputPassword.setError(null);
        inputFirstName.setError(null);
        inputLastName.setError(null);
        inputMobile.setError(null);

        String email = edtEmail.getText().toString();
        String password = edtPassword.getText().toString();
        String firstName = edtFirstName.getText().toString();
        String lastName = edtLastName.getText().toString();
        String mobile = edtMobile.getText().toString();
        // The checks run in a fixed order and stop at the first failure, which gets the error text
        // and focus. A form with a bad email and a bad mobile therefore flags only the email.
        if (email == null || email.trim().length() <= 0 || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            inputEmail.setError("Enter valid email address");
            inputEmail.requestFocus();
            return;
        } else if (password == null || password.trim().length() <= 0) {
            inputPassword.setError("Enter valid password");
            inputPassword.requestFocus();
            return;
        } else if (password.trim().length() <= 5) {
            inputPassword.setError("Password contain at least 5 char");
            inputPassword.requestFocus();
            return;
        } else if (firstName == null || firstName.trim().length() <= 0) {
            inputFirstName.setError("Enter valid first name");
            inputFirstName.requestFocus();
            return;
        } else if (lastName == null || lastName.trim().length() <= 0) {
            inputLastName.setError("Enter valid last name");
            inputLastName.requestFocus();
            return;
        } else if (mobile == null || mobile.trim().length() != 10) {
            inputMobile.setError("Enter valid mobile number");
            inputMobile.requestFocus();
            return;
        }

        // Email and mobile are escaped because they come from the user. The token is inserted as
        // received from the server, and the store code and user name are fixed values.
        StringBuffer request = new StringBuffer().append("<Request>").append("<EmailID>" + escapeXml(email) + "</EmailID>")
                .append("<MobileNumber>" + escapeXml(mobile) + "</MobileNumber>").append("<StoreCode>Website</StoreCode>")
                .append("<UserName>apiuser@shop.example</UserName>").append("<SecurityToken>" + token + "</SecurityToken>").append("</Request>");

        // Without a connection no task starts, and the no-connection error is anchored on the
        // sign-up button.
        if (NetworkUtil.checkNetworkConnection(getActivity())) {
            SendOtpTask sendOtpTask = new SendOtpTask(request.toString());
            sendOtpTask.execute();
        } else {
            ActivityHelper.showErrorNoConnection(btnSignUp, getActivity());
        }
    }

    /**
     * Builds the code check request from the stored requestId and the typed code. It does not
     * re-validate the form, which happens later in validateSignUp.
     */
    private void verifyOtp(String otp) {
        StringBuffer request = new StringBuffer();
        request.append("<Request>");
        // If no code has been requested yet, an empty RequestID element is sent, leaving the
        // server to reject it.
        if (requestId != null) {
            request.append("<RequestID>" + requestId + "</RequestID>");
        } else {
            request.append("<RequestID></RequestID>");
        }
        request.append("<OTP>" + escapeXml(otp) + "</OTP>").append("<StoreCode>Website</StoreCode>")
                .append("<UserName>apiuser@shop.example</UserName>").append("<SecurityToken>" + token + "</SecurityToken>")
                .append("</Request>");


        VerifyOtpTask task = new VerifyOtpTask(request.toString());
        task.execute();
    }

    /**
     * The last step of the chain: it validates the form again and creates the account. The fields
     * may by now hold values that SearchMemberTask copied from the loyalty record.
     */
    private void validateSignUp() {
        inputEmail.setError(null);
        inputPassword.setError(null);
        inputFirstName.setError(null);
        inputLastName.setError(null);
        inputMobile.setError(null);

        String email = edtEmail.getText().toString();
        String password = edtPassword.getText().toString();
        String firstName = edtFirstName.getText().toString();
        String lastName = edtLastName.getText().toString();
        String mobile = edtMobile.getText().toString();
        // Stays "F" when neither radio button is checked, because neither branch below runs.
        String gender = "F";

        if (rdgFemale.isChecked()) {
            gender = "F";
        } else if (rdgMale.isChecked()) {
            gender = "M";
        }
        if (email == null || email.trim().length() <= 0 || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            inputEmail.setError("Enter valid email address");
            inputEmail.requestFocus();
            return;
        } else if (password == null || password.trim().length() <= 0) {
            inputPassword.setError("Enter valid password");
            inputPassword.requestFocus();
            return;
        } else if (password.trim().length() <= 5) {
            inputPassword.setError("Password contain at least 5 char");
            inputPassword.requestFocus();
            return;
        } else if (firstName == null || firstName.trim().length() <= 0) {
            inputFirstName.setError("Enter valid first name");
            inputFirstName.requestFocus();
            return;
        } else if (lastName == null || lastName.trim().length() <= 0) {
            inputLastName.setError("Enter valid last name");
            inputLastName.requestFocus();
            return;
        } else if (mobile == null || mobile.trim().length() != 10) {
            inputMobile.setError("Enter valid mobile number");
            inputMobile.requestFocus();
            return;
        }

        // This is the only object sent by SignUpTask, and it is serialized to JSON by Gson field
        // names.
        User user = new User();
        user.setEmail(email);
        user.setPassword(password);
        user.setMobile(mobile);
        user.setFirstName(firstName);
        user.setLastName(lastName);
        user.setGender(gender);

        // The no-connection case starts no task, so the chain stops here without a toast.
        if (NetworkUtil.checkNetworkConnection(getActivity())) {
            SignUpTask signUpTask = new SignUpTask(user);
            signUpTask.execute();
        } else {
            ActivityHelper.showErrorNoConnection(btnSignUp, getActivity());
        }
    }


    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }

    /**
     * Creates the app account through the shared HttpInvoker, using JSON rather than the loyalty
     * XML endpoints.
     */
    class SignUpTask extends AsyncTask<Void, Void, Boolean> {
        private User user;
        private ProgressDialog progressDialog;

        SignUpTask(User user) {
            this.user = user;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is indeterminate and cannot be cancelled, so it blocks input until
            // onPostExecute closes it.
            progressDialog = ProgressDialog.show(getActivity(), "", "Creating account...", true, false);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // The User is turned into JSON and sent as the request text of a Common envelope
            // tagged with the API name "SignUp".
            Gson gson = new Gson();
            String userObject = gson.toJson(user);
            Common common = new Common();
            common.setApiName("SignUp");
            common.setRequest(userObject);

            HttpInvoker httpInvoker = new HttpInvoker();
            try {
                // A null Common means no usable response and yields false. An IOException is
                // printed and also yields false.
                common = httpInvoker.loadFromNetwork(getActivity(), common);
                if (common != null) {
                    // Replaces the outgoing user with the server's reply, whose status field
                    // decides the outcome in onPostExecute.
                    user = gson.fromJson(common.getResponse(), User.class);
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean responseOk) {
            progressDialog.cancel();
            if (responseOk) {
                // Only the exact status "user successfully registered" moves on. The two "already
                // exist" strings give one shared message, and any other status is a generic error.
                if (user.getStatus() != null && user.getStatus().equals("user successfully registered")) {
                    addVerifySignUp(user, option);
                } else if (user.getStatus() != null && (user.getStatus().equals("user already exist") || user.getStatus().equals("user mobile number already exist"))) {
                    ActivityHelper.showError(edtEmail, "User already exist");
                } else {
                    ActivityHelper.showError(edtEmail, "Error in sign up");
                }
            } else {
                ActivityHelper.showError(edtEmail, "Error in sign up");
            }
        }
    }

    /**
     * Asks the loyalty service to send a one-time code and keeps the raw reply so onPostExecute
     * can read RequestID from it.
     */
    class SendOtpTask extends AsyncTask<Void, Void, Boolean> {
        private String request;
        private ProgressDialog progressDialog;
        private String returnCode;
        private String res;

        SendOtpTask(String request) {
            this.request = request;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(getActivity(), "", "Creating account...", true, false);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            HttpInvokerLoy httpInvoker = new HttpInvokerLoy();
            try {
                // Posts the XML built by generateOtp. A null or blank reply falls through to
                // false.
                String res = httpInvoker.loadFromNetwork(getActivity(), request, "https://lpaaswebapi.easyrewardz.com/api/GenerateOTP");
                if (res != null && res.trim().length() > 0) {
                    // The raw reply is kept because RequestID is extracted later on the UI thread,
                    // not here.
                    this.res = res;
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    try {
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        InputSource is = new InputSource(new StringReader(res));
                        Document doc = db.parse(is);
                        // Reads the text of the first ReturnCode element; "0" is treated as
                        // success in onPostExecute.
                        NodeList returnCode = doc.getElementsByTagName("ReturnCode");
                        System.out.println(returnCode.item(0).getTextContent());
                        this.returnCode = returnCode.item(0).getTextContent();
                        return true;
                    } catch (ParserConfigurationException | SAXException | IOException e) {
                        // A parse failure still returns true but leaves returnCode null, so
                        // onPostExecute takes the error branch.
                        return true;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean responseOk) {
            progressDialog.cancel();
            // Success needs both a response and a ReturnCode of "0"; anything else shows "Error in
            // sending otp".
            if (responseOk && "0".equals(returnCode)) {
                Toast.makeText(getActivity(), "Otp sent to registered mobile number ", Toast.LENGTH_SHORT).show();
                String res = this.res;
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                try {
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    InputSource is = new InputSource(new StringReader(res));
                    Document doc = db.parse(is);
                    // The first RequestID element becomes the fragment's requestId, which
                    // verifyOtp sends with the code. A parse failure here is ignored and keeps the
                    // old value.
                    NodeList requestId = doc.getElementsByTagName("RequestID");
                    System.out.println(requestId.item(0).getTextContent());

                    SignUpFragment.this.requestId = requestId.item(0).getTextContent();
                } catch (ParserConfigurationException | SAXException | IOException e) {
                }
            } else {
                ActivityHelper.showError(edtEmail, "Error in sending otp");
            }
        }
    }

    /**
     * Checks the typed code against the service and records its return code and message for
     * display.
     */
    class VerifyOtpTask extends AsyncTask<Void, Void, Boolean> {
        private String request;
        private ProgressDialog progressDialog;
        private String return_code;
        private String msg;

        VerifyOtpTask(String request) {
            this.request = request;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(getActivity(), "", "Verifying OTP...", true, false);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            HttpInvokerLoy httpInvoker = new HttpInvokerLoy();
            try {
                String res = httpInvoker.loadFromNetwork(getActivity(), request, "https://lpaaswebapi.easyrewardz.com/api/ValidateOTP");
                if (res != null && res.trim().length() > 0) {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    try {
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        InputSource is = new InputSource(new StringReader(res));
                        Document doc = db.parse(is);
                        NodeList returnCode = doc.getElementsByTagName("ReturnCode");
                        System.out.println(returnCode.item(0).getTextContent());
                        // Both ReturnCode and ReturnMessage are read, so a failed check can show
                        // the server's own text.
                        this.return_code = returnCode.item(0).getTextContent();

                        NodeList returnMessage = doc.getElementsByTagName("ReturnMessage");
                        System.out.println(returnMessage.item(0).getTextContent());
                        this.msg = returnMessage.item(0).getTextContent();

                        return true;
                    } catch (ParserConfigurationException | SAXException | IOException e) {
                        // A parse failure returns true with return_code still null, which leads
                        // onPostExecute to its error branch.
                        return true;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean responseOk) {
            progressDialog.cancel();
            // A null return_code covers both no response and unparseable XML. Both show msg and a
            // generic verify error.
            if (responseOk && return_code != null) {
                if (return_code.equals("0")) {
                    // A return code of "0" continues the chain to the member lookup. Any other
                    // code only toasts the server message and stops.
                    searchMember();
                    Toast.makeText(getActivity(), "Otp verify successfully", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                ActivityHelper.showError(edtEmail, "Error in verifying otp");
            }
        }
    }

    /**
     * Looks up the loyalty member by mobile number, which is sent as EasyId. The other search
     * filters are empty, with a fixed first page of 10 sorted by LastUpdated descending.
     */
    private void searchMember() {
        String mobile = edtMobile.getText().toString().trim();

        StringBuffer request = new StringBuffer();

        request.append("<Request><EasyId>" + escapeXml(mobile) + "</EasyId>").append("<SecurityToken>" + token + "</SecurityToken>")
                .append("<FirstName></FirstName>").append("<LastName></LastName>").append("<DateOfBirth></DateOfBirth>")
                .append("<MobileNo></MobileNo>").append("<PageSize>10</PageSize>").append("<PageNumber>1</PageNumber>")
                .append("<SortExpression>LastUpdated</SortExpression>").append("<SortDirection>desc</SortDirection>")
                .append("<MemberShipCardNumber></MemberShipCardNumber>").append("<CountryCode></CountryCode>").append("</Request>");

        SearchMemberTask task = new SearchMemberTask(request.toString());
        task.execute();
    }

    /**
     * Builds the loyalty registration from the trimmed form fields. Gender is written as "Female"
     * or "Male" here, unlike the "F" or "M" used by validateSignUp, and is left empty when neither
     * is checked.
     */
    private void registerUSer() {
        String mobile = edtMobile.getText().toString().trim();
        String first_name = edtFirstName.getText().toString().trim();
        String last_name = edtLastName.getText().toString().trim();
        String email = edtEmail.getText().toString().trim();
        String gender = "";
        if (rdgFemale.isChecked())
            gender = "Female";
        else if (rdgMale.isChecked())
            gender = "Male";

        StringBuffer request = new StringBuffer();

        // The token and gender are inserted as they are. Names, email and mobile are escaped, and
        // date, pin and card fields are sent empty.
        request.append("<Request>").append("<SecurityToken>" + token + "</SecurityToken>").append("<FirstName>" + escapeXml(first_name) + "</FirstName>")
                .append("<LastName>" + escapeXml(last_name) + "</LastName>").append("<DateOfBirth></DateOfBirth>").append("<AnniversaryDate></AnniversaryDate>")
                .append("<PinCode></PinCode>").append("<EmailId>" + escapeXml(email) + "</EmailId>").append("<MobileNo>" + escapeXml(mobile) + "</MobileNo>")
                .append("<EasyPin></EasyPin>").append("<UserName>apiuser@shop.example</UserName>").append("<Gender>" + gender + "</Gender>")
                .append("<MemberShipCardNumber></MemberShipCardNumber>").append("<StoreCode>Website</StoreCode>")
                .append("<AssignMembershipCard></AssignMembershipCard>").append("<ChannelCode>Online</ChannelCode>")
                .append("<CustomerTypeCode></CustomerTypeCode>").append("<CountryCode></CountryCode>")
                .append("<ReferralCode></ReferralCode>").append("</Request>");

        RegisterUserTask task = new RegisterUserTask(request.toString());
        task.execute();
    }

    /**
     * Runs the member search, and its return code picks the next step: register a new member, or
     * fill the form from the existing one.
     */
    class SearchMemberTask extends AsyncTask<Void, Void, Boolean> {
        private String request;
        private ProgressDialog progressDialog;
        private String res;
        private String return_code;

        SearchMemberTask(String request) {
            this.request = request;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(getActivity(), "", "Loading...", true, false);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            HttpInvokerLoy httpInvoker = new HttpInvokerLoy();
            try {
                // The same service pattern as the other tasks. The extra Exception catch also
                // turns unexpected failures into false.
                String res = httpInvoker.loadFromNetwork(getActivity(), request.toString(), "https://lpaaswebapi.easyrewardz.com/api/SearchMember");
                if (res != null && res.trim().length() > 0) {
                    this.res = res;
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    try {
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        InputSource is = new InputSource(new StringReader(res));
                        Document doc = db.parse(is);
                        NodeList returnCode = doc.getElementsByTagName("ReturnCode");
                        System.out.println(returnCode.item(0).getTextContent());
                        this.return_code = returnCode.item(0).getTextContent();
                        return true;
                    } catch (ParserConfigurationException | SAXException | IOException e) {
                        return true;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean responseOk) {
            progressDialog.cancel();
            // All three must hold. A parse failure leaves return_code null and shows "Error in
            // getting member list".
            if (responseOk && return_code != null && res != null) {
                // A true response whose code is neither "172" nor "0" matches no branch, so the
                // dialog closes and nothing else happens.
                if (return_code.equals("172")) {
                    // member not found, register a new one
                    registerUSer();
                } else if (return_code.equals("0")) {
                    // Parses the stored reply again and copies the first FirstName, LastName,
                    // Email, Mobile and Gender elements over what the user typed.
                    String res = this.res;
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    try {
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        InputSource is = new InputSource(new StringReader(res));
                        Document doc = db.parse(is);
                        NodeList firstName = doc.getElementsByTagName("FirstName");
                        System.out.println(firstName.item(0).getTextContent());
                        edtFirstName.setText(firstName.item(0).getTextContent());

                        NodeList lastName = doc.getElementsByTagName("LastName");
                        System.out.println(lastName.item(0).getTextContent());
                        edtLastName.setText(lastName.item(0).getTextContent());

                        NodeList email = doc.getElementsByTagName("Email");
                        System.out.println(email.item(0).getTextContent());
                        edtEmail.setText(email.item(0).getTextContent());

                        NodeList mobile = doc.getElementsByTagName("Mobile");
                        System.out.println(mobile.item(0).getTextContent());
                        edtMobile.setText(mobile.item(0).getTextContent());

                        NodeList gender = doc.getElementsByTagName("Gender");
                        System.out.println(gender.item(0).getTextContent());

                        // Only the exact text "Male" checks the male button; any other value,
                        // including empty, checks female.
                        String gen = gender.item(0).getTextContent();
                        if (gen.equals("Male")) {
                            rdgMale.setChecked(true);
                        } else {
                            rdgFemale.setChecked(true);
                        }
                        // Finishes the chain with the values just copied in, which then go through
                        // the same form validation.
                        validateSignUp();
                    } catch (ParserConfigurationException | SAXException | IOException e) {
                    }
                }
            } else {
                ActivityHelper.showError(edtEmail, "Error in getting member list");
            }
        }
    }

    /**
     * Registers a new loyalty member and records the return code, the optional bonus points and
     * the server message.
     */
    class RegisterUserTask extends AsyncTask<Void, Void, Boolean> {
        private String request;
        private ProgressDialog progressDialog;
        private String returnCode;
        private String bonusPoints;
        private String msg;

        public RegisterUserTask(String request) {
            this.request = request;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(getActivity(), "", "Loading...", true, false);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            HttpInvokerLoy httpInvoker = new HttpInvokerLoy();
            try {
                String res = httpInvoker.loadFromNetwork(getActivity(), request.toString(), "https://lpaaswebapi.easyrewardz.com/api/RegisterEasyAccount");
                if (res != null && res.trim().length() > 0) {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    try {
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        InputSource is = new InputSource(new StringReader(res));
                        Document doc = db.parse(is);
                        NodeList returnCode = doc.getElementsByTagName("ReturnCode");
                        System.out.println(returnCode.item(0).getTextContent());
                        this.returnCode = returnCode.item(0).getTextContent();

                        NodeList bonusPoints = doc.getElementsByTagName("BonusPoints");
                        // BonusPoints may be absent, so it is read only when at least one element
                        // exists, unlike ReturnCode and ReturnMessage.
                        if (bonusPoints.getLength() > 0) {
                            System.out.println(bonusPoints.item(0).getTextContent());
                            this.bonusPoints = bonusPoints.item(0).getTextContent();
                        }

                        NodeList message = doc.getElementsByTagName("ReturnMessage");
                        System.out.println(message.item(0).getTextContent());
                        this.msg = message.item(0).getTextContent();

                        return true;
                    } catch (ParserConfigurationException | SAXException | IOException e) {
                        return true;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean responseOk) {
            progressDialog.cancel();
            if (responseOk) {
                // "0" means the member was created and the account step follows.
                if ("0".equals(returnCode)) {
                    Toast.makeText(getActivity(), " User registered successfully ", Toast.LENGTH_SHORT).show();
                    validateSignUp();
                } else if ("207".equals(returnCode)) {
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                } else {
                    // Any other code still goes on to validateSignUp after the error toast, so the
                    // app account can be created without a loyalty member.
                    Toast.makeText(getActivity(), "Error in registering user", Toast.LENGTH_SHORT).show();
                    validateSignUp();
                }
            } else {
                ActivityHelper.showError(edtEmail, "Error in registering user");
            }
        }
    }

    /**
     * Fetches the security token that every other loyalty request embeds; it runs automatically
     * from onCreateView.
     */
    class GetTokenTask extends AsyncTask<Void, Void, Boolean> {
        private ProgressDialog progressDialog;
        private String res;
        private String returnCode;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(getActivity(), "", "Loading...", true, false);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            HttpInvokerLoy httpInvoker = new HttpInvokerLoy();
            StringBuffer request = new StringBuffer();
            // The request carries fixed account, device and app fields plus a program code. None
            // of them come from the form.
            request.append("<Request><UserName>loyaltyapiuser</UserName>").append("<UserPassword>YOUR_API_PASSWORD</UserPassword>")
                    .append("<DevId>YOUR_DEV_ID</DevId>").append("<AppId>YOUR_APP_ID</AppId>")
                    .append("<ProgramCode>Bataclub</ProgramCode>").append("</Request>");
            try {
                // A blank or null reply, an IOException or any other Exception makes this return
                // false.
                String res = httpInvoker.loadFromNetwork(getActivity(), request.toString(), "https://lpaaswebapi.easyrewardz.com/api/GenerateSecurityToken");
                if (res != null && res.trim().length() > 0) {
                    this.res = res;
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    try {
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        InputSource is = new InputSource(new StringReader(res));
                        Document doc = db.parse(is);
                        NodeList returnCode = doc.getElementsByTagName("ReturnCode");
                        System.out.println(returnCode.item(0).getTextContent());
                        this.returnCode = returnCode.item(0).getTextContent();
                        return true;
                    } catch (ParserConfigurationException | SAXException | IOException e) {
                        return true;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean responseOk) {
            progressDialog.cancel();
            // The token is taken only when the reply parsed and ReturnCode is "0"; otherwise the
            // error is shown and token keeps its old value, which is null on first load.
            if (responseOk && "0".equals(returnCode)) {
                String res = this.res;
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                try {
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    InputSource is = new InputSource(new StringReader(res));
                    Document doc = db.parse(is);
                    NodeList securityToken = doc.getElementsByTagName("SecurityToken");

                    // Becomes the SecurityToken text sent in every later XML request built by this
                    // fragment.
                    token = securityToken.item(0).getTextContent();
                } catch (ParserConfigurationException | SAXException | IOException e) {
                }
            } else {
                ActivityHelper.showError(edtEmail, "Error in getting SecurityToken");
            }
        }
    }

    /**
     * Shows the verification screen for the newly registered user on top of this one.
     */
    private void addVerifySignUp(User user, String option) {
        FragmentTransaction tr = getFragmentManager().beginTransaction();
        // The new screen receives the server's returned user, the original option and the checkbox
        // as "Y" or "N".
        Fragment fragment = VerifySignUpFragment.newInstance(user, option, chkRegisterToBataClub.isChecked() ? "Y" : "N");
        tr.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        // The fragment is added rather than replaced, so this form stays underneath. The back
        // stack entry lets Back remove the verification screen again.
        tr.add(R.id.frame_sign_up, fragment, "forgot_password");
        tr.addToBackStack("forgot_password");
        // This commit still goes through after the activity's state has been saved, in which case
        // the transaction can be lost on restore.
        tr.commitAllowingStateLoss();
    }
}

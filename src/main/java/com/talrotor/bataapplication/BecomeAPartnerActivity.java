/*
 * Collects a prospective partner's name, email, mobile number, city and state, and registers them
 * with the server. A tap on submit runs validateSignUp, which checks the fields one at a time in
 * form order and stops at the first bad one, setting its error and focus. When every field passes,
 * a User is built and handed to PartnerSignUpTask. That task posts it as the "PartnerRegistration"
 * API call on a background thread and reads an optional message from the JSON reply. Back on the
 * UI thread, the task either shows a success dialog that closes the screen, shows the server's
 * message as a toast, or reports an error.
 */
package com.talrotor.bataapplication;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.evnoza.common.model.Common;
import com.evnoza.common.model.User;
import com.evnoza.common.util.HttpInvoker;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class BecomeAPartnerActivity extends AppCompatActivity implements View.OnClickListener {

    private TextInputLayout inputName;
    private TextInputLayout inputEmail;
    private TextInputLayout inputMobile;
    private TextInputLayout inputCity;
    private TextInputLayout inputState;

    private EditText edtName;
    private EditText edtEmail;
    private EditText edtMobile;
    private EditText edtCity;
    private EditText edtState;

    private Button btnSubmit;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_become_apartner );
        Toolbar toolbar = findViewById( R.id.toolbar );
        setSupportActionBar( toolbar );
        getSupportActionBar().setDisplayHomeAsUpEnabled( true );

        inputName = findViewById( R.id.input_name );
        inputEmail = findViewById( R.id.input_email );
        inputMobile = findViewById( R.id.input_mobile );
        inputCity = findViewById( R.id.input_city );
        inputState = findViewById( R.id.input_state );

        edtName = findViewById( R.id.edt_name );
        edtEmail = findViewById( R.id.edt_email );
        edtMobile = findViewById( R.id.edt_mobile );
        edtCity = findViewById( R.id.edt_city );
        edtState = findViewById( R.id.edt_state );

        btnSubmit = findViewById( R.id.btn_submit );
        btnSubmit.setOnClickListener( this );
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        switch ( item.getItemId() ) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected( item );
    }

    /**
     * Only the submit button registers this listener, so every click here is a submit.
     */
    @Override
    public void onClick( View view ) {
        validateSignUp();
    }

    /**
     * Each error hint is cleared before checking, so only the first field that fails keeps an
     * error and gets focus.
     */
    private void validateSignUp() {
        inputName.setError( null );
        inputEmail.setError( null );
        inputMobile.setError( null );
        inputCity.setError( null );
        inputState.setError( null );

        final String name = edtName.getText().toString();
        final String email = edtEmail.getText().toString();
        final String mobile = edtMobile.getText().toString();
        final String city = edtCity.getText().toString();
        final String state = edtState.getText().toString();

        // A value made only of spaces is not empty to TextUtils.isEmpty, so the trim check is what
        // rejects input such as "   ".
        if ( !TextUtils.isEmpty( name ) && name.trim().length() > 0 ) {
            if ( !TextUtils.isEmpty( email ) ) {
                // The address must match Android's built-in email pattern; an empty address is
                // caught by the check above and gets a different message.
                if ( Patterns.EMAIL_ADDRESS.matcher( email ).matches() ) {
                    if ( !TextUtils.isEmpty( mobile ) && mobile.trim().length() > 0 ) {
                        // The length is counted on the raw text, so "98765 4321" (10 characters
                        // with a space) passes, while 10 digits with a trailing space (11
                        // characters) fail.
                        if ( mobile.length() == 10 ) {
                            if ( !TextUtils.isEmpty( city ) && city.trim().length() > 0 ) {
                                if ( !TextUtils.isEmpty( state ) && state.trim().length() > 0 ) {
                                    // Only these five fields are set on the User; it is serialized
                                    // as-is to build the request.
                                    User user = new User();
                                    user.setName( name );
                                    user.setEmail( email );
                                    user.setMobile( mobile );
                                    user.setCity( city );
                                    user.setState( state );

                                    new PartnerSignUpTask( user ).execute();
                                } else {
                                    inputState.setError( getString( R.string.please_enter_state ) );
                                    edtState.requestFocus();
                                }
                            } else {
                                inputCity.setError( getString( R.string.please_enter_city ) );
                                edtCity.requestFocus();
                            }
                        } else {
                            inputMobile.setError( getString( R.string.please_enter_valid_mobile_no ) );
                            edtMobile.requestFocus();
                        }
                    } else {
                        inputMobile.setError( getString( R.string.please_enter_mobile_no ) );
                        edtMobile.requestFocus();
                    }
                } else {
                    inputEmail.setError( getString( R.string.please_enter_a_valid_email_id ) );
                    edtEmail.requestFocus();
                }
            } else {
                inputEmail.setError( getString( R.string.please_enter_email ) );
                edtEmail.requestFocus();
            }
        } else {
            inputName.setError( getString( R.string.please_specify_your_name ) );
            edtName.requestFocus();
        }
    }

    /**
     * The dialog cannot be cancelled, so the screen closes only through its Ok button, which
     * dismisses the dialog and then calls finish.
     */
    private void showDialogSuccess() {
        new AlertDialog.Builder( this )
                .setTitle( "Partner Registered Successfully" )
                .setCancelable( false )
                .setMessage( "Thanks, you are all set. You can also call Example Retail to help you with your Franchise query Connect at 5550100100, 5550100101." )
                .setPositiveButton( "Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( DialogInterface dialogInterface, int i ) {
                        dialogInterface.dismiss();
                        finish();
                    }
                } )
                .show();
    }

    /**
     * Runs the registration call in the AsyncTask order onPreExecute, doInBackground and
     * onPostExecute, with user as input and message as the result carried between the two threads.
     */
    class PartnerSignUpTask extends AsyncTask<Void, Void, Boolean> {

        private ProgressDialog progressDialog;
        private User user;
        /**
         * Set only when the reply JSON has a "message" key; it stays null otherwise.
         */
        private String message;

        PartnerSignUpTask( User user ) {
            this.user = user;
        }

        @Override
        protected void onPreExecute() {
            // A non-cancelable indeterminate dialog blocks further input until onPostExecute
            // cancels it.
            progressDialog = ProgressDialog.show( BecomeAPartnerActivity.this, "", "Creating account...", true, false );
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground( Void... params ) {
            String request = new Gson().toJson( user );
            Common common = new Common();
            common.setApiName( "PartnerRegistration" );
            common.setRequest( request );

            HttpInvoker httpInvoker = new HttpInvoker();
            try {
                Common output_common = httpInvoker.loadFromNetwork( BecomeAPartnerActivity.this, common );
                // The call counts as successful only when the reply is present and its status is
                // exactly "success"; any other status returns false.
                if ( output_common != null && output_common.getStatus() != null && output_common.getStatus().equals( "success" ) ) {
                    // The response body must be a JSON object, and a parse failure is caught below
                    // and also returns false.
                    JSONObject jsonObject = new JSONObject( output_common.getResponse() );
                    if ( jsonObject.has( "message" ) ) {
                        message = jsonObject.getString( "message" );
                    }
                    return true;
                }
            } catch ( IOException e ) {
                e.printStackTrace();
            } catch ( JSONException j ) {
                j.printStackTrace();
            }
            // Reached on a null reply, a status other than "success", a network IOException or a
            // JSON parse error.
            return false;
        }

        @Override
        protected void onPostExecute( Boolean result ) {
            progressDialog.cancel();
            // When result is true, the exact message "partner registered successfully" opens the
            // success dialog and any other non-blank text is shown as a toast; with a blank or
            // missing message the dialog closes and only a debug log line is written.
            if ( result ) {
                if ( message != null && message.trim().length() > 0 ) {
                    if ( message.equals( "partner registered successfully" ) ) {
                        showDialogSuccess();
                    } else {
                        Toast.makeText( BecomeAPartnerActivity.this, message, Toast.LENGTH_SHORT ).show();
                    }
                } else {
                    Log.d( "Alex", "Error in Registration" );
                }
            } else
                Toast.makeText( BecomeAPartnerActivity.this, "Error in Registration", Toast.LENGTH_SHORT ).show();
        }
    }

}

/*
 * Shows a change-password form and validates its two fields when the update button is pressed. It
 * then sends an old/new password request through HttpInvoker under the API name ChangePassword.
 * UpdateUserTask shows a non-cancelable progress dialog and posts the request off the main thread.
 * Afterwards it either shows the server's status and returns through MyAccountActivity.onBack, or
 * shows an error against the update button. The current user's id and email come from the
 * ApplicationHelper singleton.
 */
package com.talrotor.bataapplication.fragment.account;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.talrotor.bataapplication.MyAccountActivity;
import com.talrotor.bataapplication.R;
import com.talrotor.bataapplication.helper.ActivityHelper;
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

public class ChangePasswordFragment  extends Fragment implements HelperInterface, View.OnClickListener {



    private EditText edtOldPassword,edtNewPassword;
    private TextInputLayout inputOldPassword,inputNewPassword;
    private Button btnUpdate;


    public static Fragment newInstance() {
        return  new ChangePasswordFragment();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_change_password,container,false);
        edtOldPassword = view.findViewById(R.id.edt_old_password);
        edtNewPassword = view.findViewById(R.id.edt_new_password);
        inputOldPassword = view.findViewById(R.id.input_old_password);
        inputNewPassword = view.findViewById(R.id.input_new_password);
        btnUpdate = view.findViewById(R.id.btn_update);
        // The fragment itself is the click listener; onClick dispatches on the view id.
        btnUpdate.setOnClickListener(this);
        return view;
    }

    /**
     * Runs one password change. user_input carries the request, and user receives the parsed
     * response that onPostExecute inspects.
     */
    class UpdateUserTask extends AsyncTask<Void,Void,Boolean>{

        private ProgressDialog progressDialog;
        private User user,user_input;

        public UpdateUserTask(User user_input){
            this.user_input = user_input;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is indeterminate and not cancelable, so it stays until onPostExecute
            // cancels it.
            progressDialog = ProgressDialog.show(getActivity(),"", "Updating password...", true, false);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            boolean success = false;

            Gson gson = new Gson();
            // Sets the user id again from the stored current user just before the request is
            // serialised.
            user_input.setUserId(getHelper().getUser(getActivity()).getUserId());

            Common common = new Common();
            common.setApiName("ChangePassword");
            common.setRequest(gson.toJson(user_input));

            HttpInvoker invoker = new HttpInvoker();
            try{
                Common commonResponse = invoker.loadFromNetwork(getActivity(),common);
                // Any non-null response counts as success here; whether the password actually
                // changed is decided in onPostExecute from the status text.
                if(commonResponse != null) {
                    user = gson.fromJson(commonResponse.getResponse(),User.class);
                    success = true;
                }
            } catch (IOException e){
                e.printStackTrace();
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            progressDialog.cancel();
            // The change is treated as done only when the status equals this exact sentence. Any
            // other status, a null response or a failed request shows an error, with the status
            // appended when a response was parsed.
            if(success && user!=null && user.getStatus().equals("Your password has been changed.")){
                Toast.makeText(getActivity(),user.getStatus(),Toast.LENGTH_SHORT).show();
                if(getActivity() instanceof MyAccountActivity){
                    ((MyAccountActivity)getActivity()).onBack();
                }
            } else{
                ActivityHelper.showError(btnUpdate,"Error in updating password "+(user != null ? user.getStatus() : ""));
            }
        }

    }


    private void updateUser(){
        // Clears earlier errors so that only the first failing check below is shown.
        inputOldPassword.setError(null);
        inputNewPassword.setError(null);

        String oldPassword = edtOldPassword.getText().toString();
        String newPassword = edtNewPassword.getText().toString();

        // The checks run in order and stop at the first failure; whitespace-only input counts as
        // empty.
        if(oldPassword==null || !(oldPassword.trim().length()>0)){
            inputOldPassword.setError("Enter valid password");
            inputOldPassword.requestFocus();
            return;
        }
        if(newPassword==null || !(newPassword.trim().length()>0)){
            inputNewPassword.setError("Enter valid password");
            inputNewPassword.requestFocus();
            return;
        }
        // The trimmed new password must be longer than five characters: "abcde" fails and "abcdef"
        // passes.
        if(!(newPassword.trim().length()>5)){
            inputNewPassword.setError("Password contain at least 5 char");
            inputNewPassword.requestFocus();
            return;
        }

        User user = new User();
        // The id and email come from the stored current user, and the passwords are sent
        // untrimmed, as typed.
        user.setUserId(getHelper().getUser(getActivity()).getUserId());
        user.setEmail(getHelper().getUser(getActivity()).getEmail());
        user.setPassword(oldPassword);
        user.setNewPassword(newPassword);

        // With no connection no task starts, and a no-connection error is shown against the button
        // instead.
        if(NetworkUtil.checkNetworkConnection(getActivity())){
            UpdateUserTask updateUserTask = new UpdateUserTask(user);
            updateUserTask.execute();
        } else {
            ActivityHelper.showErrorNoConnection(btnUpdate,getActivity());
        }

    }

    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_update:
                ApplicationUtil.hideKeyboard(getActivity());
                updateUser();
                break;
            default:
        }
    }
}

/*
 * Lets a signed-in user edit their profile and change their profile photo. onCreateView fills the
 * form from the user cached by the ApplicationHelper singleton. The update button checks the
 * fields in a fixed order; when all pass and a network is up, UpdateUserTask posts the edited user
 * as JSON under the "UpdateProfile" API name, saves the reply to the cache and refreshes the
 * profile screen. Photo changes go through the camera or the gallery after a runtime permission
 * check: onActivityResult resolves the chosen file into lastCaptured, shows a downsampled preview
 * and starts UploadImageTask, a multipart upload whose returned photo is merged into the cached
 * user. The static edtDOB field is shared with the static DatePickerFragment, which writes the
 * picked date into it.
 */
package com.talrotor.bataapplication.fragment.account;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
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
import com.evnoza.common.util.HttpInvokerMultipart;
import com.evnoza.common.util.NetworkUtil;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.io.output.ByteArrayOutputStream;

/**
 * Implements HelperInterface so that getHelper supplies the shared ApplicationHelper. The fragment
 * is also the one click listener for the update button, the date link, the camera button and the
 * gallery button.
 */
public class EditProfileFragment extends Fragment implements HelperInterface, View.OnClickListener {

    private EditText edtEmail, edtMobile;
    private EditText edtFirstName, edtLastName;
    private RadioButton rdbMale, rdbFemale;
    private CheckBox chkSubsNotification, chkSubsPromotion, chkSubsProductAvail;
    private TextInputLayout inputEmail, inputFirstName, inputLastName, inputMobile, inputDob;
    private Button btnUpdate, btnCamera, btnGallery;
    private ImageView imgUser;
    private Spinner spinnerRelationshipStatus, spinnerOccupation;
    /**
     * Static so the static nested DatePickerFragment can write into it without a reference to this
     * fragment; it points at the field of the most recently inflated view.
     */
    private static EditText edtDOB;
    private TextView txtEditDob;

    /**
     * Takes no arguments, so the form gets all of its data from the cached user in onCreateView.
     */
    public static Fragment newInstance() {
        return new EditProfileFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager attaches the returned view
        // itself.
        View view = inflater.inflate(R.layout.fragment_edit_profile, container, false);
        edtFirstName = view.findViewById(R.id.edt_first_name);
        edtLastName = view.findViewById(R.id.edt_last_name);
        edtEmail = view.findViewById(R.id.edt_email);
        edtMobile = view.findViewById(R.id.edt_mobile);
        rdbMale = view.findViewById(R.id.rdb_male);
        rdbFemale = view.findViewById(R.id.rdb_female);

        inputEmail = view.findViewById(R.id.input_email);
        inputFirstName = view.findViewById(R.id.input_first_name);
        inputLastName = view.findViewById(R.id.input_last_name);
        inputMobile = view.findViewById(R.id.input_mobile);
        inputDob = view.findViewById(R.id.input_dob);

        edtDOB = view.findViewById(R.id.edt_dob);

        btnUpdate = view.findViewById(R.id.btn_update);
        btnUpdate.setOnClickListener(this);

        spinnerRelationshipStatus = view.findViewById(R.id.spinner_relationship_status);
        spinnerOccupation = view.findViewById(R.id.spinner_occupation);
        txtEditDob = view.findViewById(R.id.txt_edit_dob);
        txtEditDob.setOnClickListener(this);
        imgUser = view.findViewById(R.id.img_user);

        btnGallery = view.findViewById(R.id.btn_gallery);
        btnGallery.setOnClickListener(this);
        btnCamera = view.findViewById(R.id.btn_camera);
        btnCamera.setOnClickListener(this);

        chkSubsNotification = view.findViewById(R.id.chk_subs_notification);
        chkSubsPromotion = view.findViewById(R.id.chk_subs_promotion);
        chkSubsProductAvail = view.findViewById(R.id.chk_subs_product_avail);

        // The cached user seeds the form; when it is null every field keeps its layout default.
        // Each field is also only set when its value is non-null.
        User user = getHelper().getUser(getActivity());

        if (user != null) {
            if (user.getEmail() != null) {
                edtEmail.setText(user.getEmail());
            }
            if (user.getMobile() != null) {
                edtMobile.setText(user.getMobile());
            }
            if (user.getFirstName() != null) {
                edtFirstName.setText(user.getFirstName());
            }
            if (user.getLastName() != null) {
                edtLastName.setText(user.getLastName());
            }
            if (user.getDob() != null) {
                edtDOB.setText(user.getDob());
            }
            // The stored code is turned into a display label and then into a spinner position; a
            // blank or missing code leaves the spinner on its default entry.
            if (user.getRelationshipStatus() != null && user.getRelationshipStatus().trim().length() > 0) {
                String relationshipStatus = ActivityHelper.getRelationshipStatus(user.getRelationshipStatus());
                spinnerRelationshipStatus.setSelection(ActivityHelper.getRelationshipStatusPosition(relationshipStatus));
            }
            if (user.getJobProfile() != null && user.getJobProfile().trim().length() > 0) {
                String occupation = ActivityHelper.getOccupation(user.getJobProfile());
                spinnerOccupation.setSelection(ActivityHelper.getOccupationPosition(occupation));
            }

            // Matched exactly and case-sensitively against "Male" and "Female"; any other value
            // leaves both radio buttons unchecked.
            if (user.getGender() != null) {
                if (user.getGender().equals("Male")) {
                    rdbMale.setChecked(true);
                } else if (user.getGender().equals("Female")) {
                    rdbFemale.setChecked(true);
                }
            }
            // Only the exact value "Y" checks a box; null or anything else leaves it unchecked.
            if (user.getSubsNotification() != null && user.getSubsNotification().equals("Y")) {
                chkSubsNotification.setChecked(true);
            }
            if (user.getSubsPromotion() != null && user.getSubsPromotion().equals("Y")) {
                chkSubsPromotion.setChecked(true);
            }
            if (user.getSubsProductAvail() != null && user.getSubsProductAvail().equals("Y")) {
                chkSubsProductAvail.setChecked(true);
            }

            // Picasso loads the photo asynchronously, scaled to 150 by 150, and shows the default
            // image until it arrives. A blank photo keeps whatever image the layout defines.
            if (user.getPhoto() != null && user.getPhoto().trim().length() > 0) {
                Picasso.with(getActivity()).load(user.getPhoto()).resize(150, 150)
                        .placeholder(R.drawable.img_default_user).into(imgUser);
            }
        }

        // Each label comes from a string resource, with the descriptive text passed as a format
        // argument, and is parsed as HTML so markup in the resource is rendered.
        chkSubsNotification.setText(Html.fromHtml(getActivity().getString(R.string.subs_notification, "(E-mail with previews and info on new events)")));
        chkSubsPromotion.setText(Html.fromHtml(getActivity().getString(R.string.subs_promotion, "(Coupons, discounts, and promotions beyond our everyday great deals)")));
        chkSubsProductAvail.setText(Html.fromHtml(getActivity().getString(R.string.subs_product_avail)));

        return view;
    }

    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }

    /**
     * Dispatches on the id of the clicked view; ids not listed are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Hides the soft keyboard, then validates and, if the fields pass, submits the form.
            case R.id.btn_update:
                ApplicationUtil.hideKeyboard(getActivity());
                updateUser();
                break;

            case R.id.txt_edit_dob:
                // The picked date reaches the form through the static edtDOB field, not through a
                // callback to this fragment.
                DialogFragment newFragment = new DatePickerFragment();
                newFragment.show(getFragmentManager(), "datePicker");
                break;

            case R.id.btn_camera:
                // The camera path needs storage and camera permissions. If any one is missing, the
                // permissions are requested under code 101 and onRequestPermissionsResult opens
                // the camera after a grant; otherwise the camera opens at once.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA}, 101);
                } else {
                    showCamera();
                }
                break;

            case R.id.btn_gallery:
                // The gallery path needs only the two storage permissions and uses request code
                // 102.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE}, 102);
                } else {
                    showGallery();
                }
                break;
        }
    }

    /**
     * Clears earlier errors first, so that after this pass only the first failing field shows a
     * message.
     */
    private void updateUser() {
        inputEmail.setError(null);
        inputFirstName.setError(null);
        inputLastName.setError(null);
        inputMobile.setError(null);

        String email = edtEmail.getText().toString();
        String firstName = edtFirstName.getText().toString();
        String lastName = edtLastName.getText().toString();
        String mobile = edtMobile.getText().toString();
        String dob = edtDOB.getText().toString();

        // An item id above 0 is mapped to its code through ActivityHelper; any other id sends an
        // empty string.
        String occupation = "";
        if (spinnerOccupation.getSelectedItemId() > 0) {
            occupation = ActivityHelper.getOccupationCode((String) spinnerOccupation.getSelectedItem());
        }
        String relationshipStatus = "";
        if (spinnerRelationshipStatus.getSelectedItemId() > 0) {
            relationshipStatus = ActivityHelper.getRelationshipStatusCode((String) spinnerRelationshipStatus.getSelectedItem());
        }

        // Defaults to "F" and becomes "M" only when female is unchecked and male is checked, so
        // with neither checked the value sent is "F".
        String gender = "F";
        if (!rdbFemale.isChecked()) {
            if (rdbMale.isChecked()) {
                gender = "M";
            }
        }
        // Each subscription flag is sent as "Y" when its box is checked and "N" otherwise.
        String subsNotification = "N";
        if (chkSubsNotification.isChecked()) {
            subsNotification = "Y";
        }
        String subsPromotion = "N";
        if (chkSubsPromotion.isChecked()) {
            subsPromotion = "Y";
        }
        String subsProductAvail = "N";
        if (chkSubsProductAvail.isChecked()) {
            subsProductAvail = "Y";
        }

        // The date is parsed only when it contains "/", so an empty field leaves isDate false and
        // blocks the update: a date of birth is required.
        boolean isDate = false;
        if (dob != null && dob.contains("/")) {
            isDate = isValidDOB(dob);
        }

        // Checks run in this order: email pattern, first name, last name, mobile, date of birth;
        // the first failure sets its error, takes focus and stops. The mobile must be exactly 10
        // characters after trimming, of any kind: "9876543210" passes, while " 987654321 " trims
        // to 9 characters and fails.
        if (email != null && email.trim().length() > 0 && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            if (firstName != null && firstName.trim().length() > 0) {
                if (lastName != null && lastName.trim().length() > 0) {
                    if (mobile != null && mobile.trim().length() == 10) {
                        if (isDate) {
                            // A fresh User holds only the edited fields plus the user id from the
                            // cache; the photo is sent as an empty string.
                            User user = new User();
                            user.setUserId(getHelper().getUser(getActivity()).getUserId());
                            user.setEmail(email);
                            user.setMobile(mobile);
                            user.setFirstName(firstName);
                            user.setLastName(lastName);
                            user.setGender(gender);
                            user.setSubsNotification(subsNotification);
                            user.setSubsPromotion(subsPromotion);
                            user.setSubsProductAvail(subsProductAvail);
                            if (dob != null) {
                                user.setDob(dob);
                            }
                            if (occupation != null) {
                                user.setJobProfile(occupation);
                            }
                            if (relationshipStatus != null) {
                                user.setRelationshipStatus(relationshipStatus);
                            }
                            user.setPhoto("");
                            // Without a connection nothing is sent, and the error is shown
                            // anchored to the date link view.
                            if (NetworkUtil.checkNetworkConnection(getActivity())) {
                                new UpdateUserTask(user).execute();
                            } else {
                                ActivityHelper.showErrorNoConnection(txtEditDob, getActivity());
                            }
                        } else {
                            inputDob.setError("Enter valid DOB");
                            inputDob.requestFocus();
                        }
                    } else {
                        inputMobile.setError("Enter valid mobile number");
                        inputMobile.requestFocus();
                    }
                } else {
                    inputLastName.setError("Enter valid last name");
                    inputLastName.requestFocus();
                }
            } else {
                inputFirstName.setError("Enter valid first name");
                inputFirstName.requestFocus();
            }
        } else {
            inputEmail.setError("Enter valid email address");
            inputEmail.requestFocus();
        }

    }

    /**
     * Runs the profile update: onPreExecute and onPostExecute run on the UI thread around the
     * network call in doInBackground.
     */
    class UpdateUserTask extends AsyncTask<Void, Void, Boolean> {

        private ProgressDialog progressDialog;
        private User user_input;
        /**
         * Holds the parsed reply; it stays null unless a response arrives.
         */
        private User user;

        public UpdateUserTask(User user) {
            this.user_input = user;
        }

        @Override
        protected void onPreExecute() {
            // Indeterminate and not cancelable by the user, so the form cannot be used again until
            // onPostExecute closes the dialog.
            progressDialog = ProgressDialog.show(getActivity(), "", "Updating user...", true, false);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            Gson gson = new Gson();

            // The user id is read from the cache again on the background thread and overwrites the
            // one set in updateUser.
            user_input.setUserId(getHelper().getUser(getActivity()).getUserId());
            // The request is a Common envelope holding the API name and the user as JSON;
            // HttpInvoker.loadFromNetwork performs the transport.
            Common request = new Common();
            request.setApiName("UpdateProfile");
            request.setRequest(gson.toJson(user_input));

            HttpInvoker invoker = new HttpInvoker();
            try {
                // Any non-null response returns true. Gson yields null for a null payload, so user
                // may still be null, and onPostExecute checks for that.
                Common response = invoker.loadFromNetwork(getActivity(), request);
                if (response != null) {
                    user = gson.fromJson(response.getResponse(), User.class);
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // The dialog is closed first, on every path.
            progressDialog.cancel();
            if (success && user != null && user.getStatus() != null) {
                // Success is recognised only by this exact status string; any other status, or
                // none, shows the generic error.
                if (user.getStatus().equals("successfully updated exist record")) {
                    Toast.makeText(getActivity(), "User successfully updated!!", Toast.LENGTH_SHORT).show();
                    // The reply replaces the cached user. Only when the host is MyAccountActivity
                    // is the fragment tagged "profile" refreshed and the back action taken.
                    getHelper().setUser(getActivity(), user);
                    if (getActivity() instanceof MyAccountActivity) {
                        ((ProfileFragment) getActivity().getSupportFragmentManager()
                                .findFragmentByTag("profile")).updateView();
                        ((MyAccountActivity) getActivity()).onBack();
                    }
                } else {
                    ActivityHelper.showError(txtEditDob, "Error in updating user");
                }
            } else {
                ActivityHelper.showError(txtEditDob, "Error in updating user");
            }
        }
    }

    /**
     * Must be a static nested class so the fragment manager can recreate it with its no-argument
     * constructor.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // The maximum date is now, so the picker offers no future dates.
            Calendar maxDate = Calendar.getInstance();
            maxDate.setTimeInMillis(System.currentTimeMillis());

            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, year, month, day);
            dialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
            return dialog;
        }

        /**
         * Month arrives zero-based, hence the +1. Parts are not zero-padded, so 5 March 1990 gives
         * "5/3/1990", which the dd/MM/yyyy parse in isValidDOB still accepts.
         */
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Show the chosen date in the DOB field
            edtDOB.setText(day + "/" + (month + 1) + "/" + year);
        }

    }

    /**
     * Creates the target file first and keeps it in lastCaptured, because the camera writes to the
     * EXTRA_OUTPUT location and onActivityResult reads the photo back from that field. If no file
     * is created the camera is not launched; an IOException is only logged.
     */
    private void showCamera() {
        try {
            Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            lastCaptured = ActivityHelper.createImageFile(getActivity());
            if (lastCaptured != null) {
                capture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(lastCaptured));
                startActivityForResult(capture, REQUEST_CAPTURE_IMAGE);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for any image from external media storage; the result returns under REQUEST_LOAD_FILE.
     */
    private void showGallery() {
        Intent i = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, REQUEST_LOAD_FILE);
    }

    /**
     * Only the first entry of grantResults is checked, so a denial or an empty result does
     * nothing. After a grant, the permissions are requested again only when every one of them is
     * still missing; otherwise the matching picker opens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 101:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED
                            && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED
                            && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 101);
                    } else {
                        showCamera();
                    }
                }
                break;

            case 102:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED
                            && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE}, 102);
                    } else {
                        showGallery();
                    }

                }
                break;
        }
    }

    /**
     * These request codes tell the camera, gallery and crop returns apart in onActivityResult.
     */
    private int REQUEST_LOAD_FILE = 110;
    private int REQUEST_CAPTURE_IMAGE = 111;
    private int REQUEST_CROP_IMAGE = 112;
    /**
     * The image file currently being handled. It is set by showCamera or the gallery result, then
     * read by the preview, crop and upload steps.
     */
    private File lastCaptured;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The gallery returns a content URI, which is resolved to a file path through the
        // MediaStore DATA column of the first row. A null cursor leaves the path null, and
        // lastCaptured becomes null.
        if (requestCode == REQUEST_LOAD_FILE && resultCode == Activity.RESULT_OK && data != null) {

            Uri selectedImage = data.getData();
            String[] filePath = {MediaStore.Images.Media.DATA};
            Cursor c = getActivity().getContentResolver().query(selectedImage, filePath, null, null, null);
            String imagePath = null;
            if (c != null) {
                c.moveToFirst();
                int columnIndex = c.getColumnIndex(filePath[0]);
                imagePath = c.getString(columnIndex);
                c.close();
            }
            lastCaptured = imagePath != null ? new File(imagePath) : null;

            // Only a file that exists gets a preview and an upload; anything else is just logged.
            if (lastCaptured != null && lastCaptured.exists()) {
                generateImageInfo();
                Log.d("devlog", "File : " + lastCaptured.getAbsolutePath());
            } else {
                Log.d("devlog", "File not exist : " + lastCaptured);
            }
        } else if (requestCode == REQUEST_CAPTURE_IMAGE && resultCode == Activity.RESULT_OK) {
            if (lastCaptured != null && lastCaptured.exists()) {
                generateImageInfo();
                Log.d("devlog", "File: " + lastCaptured.getAbsolutePath());
            } else {
                Log.d("devlog", "File not exist : " + lastCaptured);
            }
        } else if (requestCode == REQUEST_CROP_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
            Bundle extras = data.getExtras();

            if (extras != null) {
                Bitmap thePic = (Bitmap) extras.get("data");
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                thePic.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(lastCaptured);
                    fos.write(bytes.toByteArray());
                    fos.close();
                    if (lastCaptured != null) {
                        new UploadImageTask(getHelper().getUser(getActivity()), lastCaptured).execute();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                imgUser.setImageBitmap(thePic);
            }
        } else {
            ActivityHelper.showError(btnCamera, "Capture document failed");
        }
    }

    /**
     * Requests a square crop with 1:1 aspect ratio at 256 by 256, returned as a bitmap in the
     * result extras. If starting the crop throws, the uncropped lastCaptured file is uploaded
     * instead.
     */
    private void doCrop(Uri picUri) {
        try {
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            cropIntent.setDataAndType(picUri, "image/*");
            cropIntent.putExtra("crop", "true");
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
            cropIntent.putExtra("outputX", 256);
            cropIntent.putExtra("outputY", 256);
            cropIntent.putExtra("return-data", true);
            startActivityForResult(cropIntent, REQUEST_CROP_IMAGE);
        } // respond to users whose devices do not support the crop action
        catch (Exception e) {
            String errorMessage = "No Crop Facility For Your Phone";
            Log.d("devcrop", errorMessage + e.toString());
            if (lastCaptured != null) {
                new UploadImageTask(getHelper().getUser(getActivity()), lastCaptured).execute();
            }
        }
    }

    /**
     * An inSampleSize of 32 decodes every 32nd pixel in each direction, so a 4000 by 3000 photo
     * becomes a preview of about 125 by 94, which keeps memory low. The full-size file is what
     * gets uploaded.
     */
    private void generateImageInfo() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 32;
        Bitmap bitmap = BitmapFactory.decodeFile(lastCaptured.getAbsolutePath(), options);
        imgUser.setImageBitmap(bitmap);
        if (lastCaptured != null) {
            new UploadImageTask(getHelper().getUser(getActivity()), lastCaptured).execute();
        }
    }

    /**
     * Uploads a profile image as multipart form data; it follows the same dialog and UI-thread
     * pattern as UpdateUserTask.
     */
    class UploadImageTask extends AsyncTask<Void, Void, Boolean> {

        private ProgressDialog progressDialog;
        private User user;
        private File file;

        public UploadImageTask(User user, File file) {
            this.user = user;
            this.file = file;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(getActivity(), "", "Uploading image...", true, false);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            Log.d("devlog", "Connecting : " + "https://shop.example/app/faces/jsp/apiService.jsp");

            try {
                // The Common envelope, carrying the API name and the user as JSON, is added
                // through addCommon, and the image goes in a part named "parseUpload". finish
                // sends the request and returns the response body as a string.
                HttpInvokerMultipart multipart = new HttpInvokerMultipart("https://shop.example/app/faces/jsp/apiService.jsp", "UTF-8");
                Common common = new Common();
                common.setApiName("UploadUserImage");

                Gson gson = new Gson();
                common.setRequest(gson.toJson(user));
                Log.d("devlog", "Request : " + gson.toJson(common));
                multipart.addCommon(getActivity(), common);

                multipart.addFilePart("parseUpload", file);

                String response = multipart.finish();

                Log.d("devlog", "Response : " + response);

                // A null or blank body fails. Otherwise the body is parsed as a Common, and its
                // inner response is parsed as a User, which replaces the user field.
                if (response != null && response.trim().length() > 0) {
                    common = gson.fromJson(response, Common.class);
                    if (common != null && common.getResponse() != null) {
                        user = gson.fromJson(common.getResponse(), User.class);
                        return true;
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            progressDialog.cancel();
            // A non-blank photo in the reply means success: the cached user gets only the new
            // photo and is saved, the image is reloaded, and the profile fragment is refreshed
            // when the host is MyAccountActivity. Without a photo, a non-blank server status is
            // shown as is; otherwise a generic message is shown.
            if (success && user != null) {
                if (user.getPhoto() != null && user.getPhoto().trim().length() > 0) {
                    ActivityHelper.showError(btnCamera, "Image successfully uploaded!!");
                    User existingUser = getHelper().getUser(getActivity());
                    existingUser.setPhoto(user.getPhoto());
                    getHelper().setUser(getActivity(), existingUser);
                    Picasso.with(getActivity()).load(user.getPhoto()).resize(150, 150)
                            .placeholder(R.drawable.img_default_user).into(imgUser);

                    if (getActivity() instanceof MyAccountActivity) {
                        ((ProfileFragment) getActivity().getSupportFragmentManager()
                                .findFragmentByTag("profile")).updateView();
                    }
                } else if (user.getStatus() != null && user.getStatus().trim().length() > 0) {
                    ActivityHelper.showError(btnCamera, user.getStatus());
                } else {
                    ActivityHelper.showError(btnCamera, "Error in uploading image");
                }
            } else {
                ActivityHelper.showError(btnCamera, "Error in uploading image");
            }
            super.onPostExecute(success);
        }

    }

    /**
     * Parses the text as dd/MM/yyyy and returns true when the date is not after now. The parsed
     * date falls at midnight, so today's date passes through before(): "31/12/1990" gives true and
     * tomorrow's date gives false. Text that does not parse logs the exception and gives false.
     */
    public boolean isValidDOB(String dob) {

        Date date1 = null;
        Date currentDate = Calendar.getInstance().getTime();

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        try {
            date1 = dateFormat.parse(dob);
            if (date1.before(currentDate) || date1.equals(currentDate)) {
                return true;
            }
            return false;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

}

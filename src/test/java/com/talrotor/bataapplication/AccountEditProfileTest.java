/*
 * Drives the edit-profile form for signed-in user U1001 against the shop backend. A full save
 * updates the profile shown on screen, the backend user and the user held by ApplicationHelper. A
 * bad mobile number or birth date is refused before any call. A gallery pick uploads the picked
 * file and stores the file's URL. The camera asks for permissions that are missing. A pick with no
 * file, and a camera result with no pending file, upload nothing. The Gallery provider answers
 * media queries with the path held in the static field picked.
 */
package com.talrotor.bataapplication;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.evnoza.common.helper.ApplicationHelper;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import stubs.ShopBackend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Edit profile: EditProfileFragment (from the profile's subscriptions card) saves the profile and uploads a photo. */
public class AccountEditProfileTest extends ShopTestBase {

    /**
     * This is the path Gallery reports for every query, and null makes it report no file. It is
     * static so the provider instance that Robolectric creates can read it.
     */
    private static File picked;

    /** The gallery's media store: answers the picked image's file path. */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Answers every query with one row in the DATA column, whatever the uri or projection;
         * that row is where the form reads the picked file's path.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{picked == null ? null : picked.getAbsolutePath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private MyAccountActivity account;

    /**
     * Signs in, sets an empty order, opens the account, taps the subscriptions card and then the
     * dialog's edit button, and waits for the edit_profile fragment's view.
     */
    private View open() {
        signIn();
        ApplicationHelper.getInstance().setOrder(new com.evnoza.common.model.Order());
        account = launch(MyAccountActivity.class);
        account.findViewById(R.id.card_my_subscriptions).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_edit).performClick();
        waitUntil("the edit form", () -> account.getSupportFragmentManager().findFragmentByTag("edit_profile") != null
                && account.getSupportFragmentManager().findFragmentByTag("edit_profile").getView() != null);
        return account.getSupportFragmentManager().findFragmentByTag("edit_profile").getView();
    }

    private static void type(View form, int id, String value) {
        ((EditText) form.findViewById(id)).setText(value);
    }

    @Test
    public void savedProfileShowsOnTheProfile() {
        View f = open();
        type(f, R.id.edt_last_name, "Menon");
        type(f, R.id.edt_mobile, "9988776655");
        f.findViewById(R.id.rdb_male).performClick();
        ((Spinner) f.findViewById(R.id.spinner_relationship_status)).setSelection(2);
        ((Spinner) f.findViewById(R.id.spinner_occupation)).setSelection(2);
        f.findViewById(R.id.chk_subs_promotion).performClick();
        f.findViewById(R.id.chk_subs_product_avail).performClick();
        f.findViewById(R.id.txt_edit_dob).performClick();
        waitUntil("the date picker", () -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 2 shows as 3 in the day/month/year text the
        // field is checked against.
        picker.updateDate(1991, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the picked date", () -> ((EditText) f.findViewById(R.id.edt_dob)).getText().toString().equals("5/3/1991"));
        f.findViewById(R.id.btn_update).performClick();

        waitUntil("saved", () -> "User successfully updated!!".equals(ShadowToast.getTextOfLatestToast()));
        waitUntil("back on the profile", () -> account.getSupportFragmentManager().findFragmentByTag("edit_profile") == null);
        // Spinner index 2 shows as Married and Salaried and is stored as M and SAL; after the two
        // checkbox clicks, the subscription flags are stored as Y, N, Y.
        assertTrue(texts(account.findViewById(R.id.frame_my_account)).containsAll(Arrays.asList(
                "Asha Menon", "Male", "5/3/1991", "Married", "Salaried", "9988776655")));
        ShopBackend.User saved = stubs.shop().user("U1001");
        assertEquals(Arrays.asList("Menon", "9988776655", "Male", "5/3/1991", "M", "SAL", "Y", "N", "Y"), Arrays.asList(
                saved.lastName, saved.mobile, saved.gender, saved.dob, saved.relationshipStatus, saved.jobProfile,
                saved.subsNotification, saved.subsPromotion, saved.subsProductAvail));
        // The user held by ApplicationHelper gets the new mobile number as well as the backend
        // user.
        assertEquals("9988776655", ApplicationHelper.getInstance().getUser(account).getMobile());
    }

    @Test
    public void badMobileAndDateAreRefused() {
        View f = open();
        type(f, R.id.edt_mobile, "98765");
        f.findViewById(R.id.btn_update).performClick();
        assertEquals("Enter valid mobile number", ((TextInputLayout) f.findViewById(R.id.input_mobile)).getError().toString());
        type(f, R.id.edt_mobile, "9876543210");
        // Both a dash-separated date and a date in the year 2999 get the DOB error; the dob string
        // is passed as the assertion message to show which date failed.
        for (String dob : new String[]{"15-08-1990", "1/1/2999"}) {
            type(f, R.id.edt_dob, dob);
            f.findViewById(R.id.btn_update).performClick();
            assertEquals(dob, "Enter valid DOB", ((TextInputLayout) f.findViewById(R.id.input_dob)).getError().toString());
        }
        // None of the refused saves sent UpdateProfile.
        assertFalse(stubs.shop().calls.contains("UpdateProfile"));
    }

    @Test
    public void pickedPhotoIsUploadedAndStored() throws Exception {
        // Writes a real 8×8 PNG so the uploaded bytes can be compared with the file.
        picked = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Robolectric.setupContentProvider(Gallery.class, "media");
        View f = open();
        // With storage permissions granted, the gallery tap starts an ACTION_PICK activity.
        shadowOf(account.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        f.findViewById(R.id.btn_gallery).performClick();
        Intent pick = shadowOf(account).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The form resolves this uri through Gallery to the temp file's path and uploads that
        // file.
        shadowOf(account).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));

        waitUntil("the upload", () -> texts(account.getWindow().getDecorView()).contains("Image successfully uploaded!!"));
        Map<String, byte[]> uploads = stubs.shop().uploads();
        // Exactly one upload is expected, its bytes must equal the file's, and its URL must be
        // saved on both the held user and the backend user.
        assertEquals(1, uploads.size());
        String url = uploads.keySet().iterator().next();
        assertArrayEquals(Files.readAllBytes(picked.toPath()), uploads.get(url));
        assertEquals(url, ApplicationHelper.getInstance().getUser(account).getPhoto());
        assertEquals(url, stubs.shop().user("U1001").photo);
    }

    @Test
    public void cameraAsksForEachMissingPermission() {
        View f = open();
        // Only CAMERA is granted, yet tapping the camera still sends a permission request with
        // code 101.
        shadowOf(account.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        f.findViewById(R.id.btn_camera).performClick();
        assertEquals(101, shadowOf(account).getLastRequestedPermission().requestCode);
    }

    @Test
    public void pickWithoutAFileAndCameraReturnAfterRecreationAreIgnored() {
        // No path comes back from the provider, so the gallery pick below must not upload
        // anything.
        picked = null;
        Robolectric.setupContentProvider(Gallery.class, "media");
        View f = open();
        // the camera returns to a recreated screen, which has no file of its own
        account.getSupportFragmentManager().findFragmentByTag("edit_profile").onActivityResult(111, Activity.RESULT_OK, null);
        shadowOf(account.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        f.findViewById(R.id.btn_gallery).performClick();
        shadowOf(account).receiveResult(shadowOf(account).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/8")));
        // Neither the camera result nor the pick led to an upload.
        assertTrue(stubs.shop().uploads().isEmpty());
    }
}

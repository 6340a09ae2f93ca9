/*
 * Lets a user rate a product, given as a JSON "product" intent extra, and send a written review
 * for it. Pressing submit runs submitReview, which checks the star rating, title and message in
 * that order and builds a Review only when all three pass. AddReviewTask then shows a blocking
 * progress dialog, posts the review as the "ReviewAndRating" API call on a background thread, and
 * on the UI thread either closes the screen with a toast or shows an error next to the submit
 * button.
 */
package com.talrotor.bataapplication;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.talrotor.bataapplication.helper.ActivityHelper;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.helper.HelperInterface;
import com.evnoza.common.model.Common;
import com.evnoza.common.model.Product;
import com.evnoza.common.model.Review;
import com.evnoza.common.util.HttpInvoker;

import java.io.IOException;
import java.util.Date;

public class AddReviewRatingActivity extends AppCompatActivity implements View.OnClickListener, HelperInterface {

    /**
     * Parsed once in onCreate from the intent extra; the product name is shown in the header and
     * its id goes into each submitted review.
     */
    private Product product;

    private EditText edtTitle, edtMessage;
    private TextInputLayout inputTitle, inputMessage;
    private RatingBar ratingBar;
    private TextView txtRate;
    private Button btnSubmit;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_add_review_rating );
        Toolbar toolbar = findViewById( R.id.toolbar );
        setSupportActionBar( toolbar );
        getSupportActionBar().setDisplayHomeAsUpEnabled( true );

        String productDetail = getIntent().getStringExtra( "product" );
        // Gson maps the JSON string onto a Product, so the caller must pass a serialized Product
        // under the key "product".
        product = new Gson().fromJson( productDetail, Product.class );

        txtRate = findViewById( R.id.txt_rate );
        edtTitle = findViewById( R.id.edt_review_title );
        edtMessage = findViewById( R.id.edt_review_message );
        inputTitle = findViewById( R.id.input_review_title );
        inputMessage = findViewById( R.id.input_review_message );
        ratingBar = findViewById( R.id.rating );
        btnSubmit = findViewById( R.id.btn_submit );
        btnSubmit.setOnClickListener( this );

        txtRate.setText( "Your review is important to us. Rate : " + product.getProductName() );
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

    @Override
    public void onClick( View v ) {
        switch ( v.getId() ) {
            case R.id.btn_submit:
                submitReview();
                break;

            default:
                break;
        }
    }

    /**
     * Error hints are cleared first so that a message from an earlier attempt does not stay on a
     * field that is now valid.
     */
    private void submitReview() {
        inputTitle.setError( null );
        inputMessage.setError( null );
        final String title = edtTitle.getText().toString();
        final String message = edtMessage.getText().toString();
        // The cast drops any fraction, so a rating of 3.5 is sent as 3 and a half star (0.5)
        // becomes 0, which the next check rejects.
        final long rating = (long) ratingBar.getRating();
        // Only the first failing check is reported, in the order rating, title, message; a title
        // or message of only spaces counts as empty.
        if ( rating > 0 ) {
            if ( title != null && title.trim().length() > 0 ) {
                if ( message != null && message.trim().length() > 0 ) {
                    Review review = new Review();
                    review.setProductId( product.getProductId() );
                    review.setTitle( title );
                    review.setRating( rating );
                    // The review goes out as a new "ADD" action with zero likes and dislikes and
                    // an empty helpful value.
                    review.setAction( "ADD" );
                    review.setHelpful( "" );
                    review.setReview( message );
                    review.setLike( 0l );
                    review.setDislike( 0l );
                    // The user id comes from the shared ApplicationHelper singleton.
                    review.setUserId( getHelper().getUser( this ).getUserId() );
                    review.setDate( new Date().toString() );

                    new AddReviewTask( review ).execute();
                } else {
                    inputMessage.setError( "Enter message" );
                    inputMessage.requestFocus();
                }
            } else {
                inputTitle.setError( "Enter title" );
                inputTitle.requestFocus();

            }
        } else ActivityHelper.showError(btnSubmit, "Rate the product" );
    }

    /**
     * Holds the outgoing review and the review parsed from the server reply, which onPostExecute
     * reads after doInBackground has set it.
     */
    private class AddReviewTask extends AsyncTask<Void, Void, Boolean> {

        private Review review;
        private Review output_review;

        public AddReviewTask( Review review ) {
            this.review = review;
        }

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            // The dialog is indeterminate and not cancelable, so the user cannot press submit
            // again while the request is running.
            progressDialog = ProgressDialog.show( AddReviewRatingActivity.this, "", "Adding review...", true, false );
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground( Void... params ) {
            Common common = new Common();
            common.setApiName( "ReviewAndRating" );
            common.setRequest( new Gson().toJson( review ) );
            HttpInvoker httpInvoker = new HttpInvoker();
            try {
                Common output_common = httpInvoker.loadFromNetwork( AddReviewRatingActivity.this, common );
                if ( output_common != null ) {
                    // The server reply is parsed as a Review, and its status field decides success
                    // in onPostExecute.
                    output_review = new Gson().fromJson( output_common.getResponse(), Review.class );
                    return true;
                }

            } catch ( IOException e ) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute( Boolean result ) {
            progressDialog.cancel();
            // Success needs the call to have returned a reply plus one of two status strings,
            // either "success" or the one for an updated existing record; any other status is
            // shown as an error.
            if ( result && output_review != null && output_review.getStatus() != null && ( output_review.getStatus().equals( "successfully updated exist record" ) || output_review.getStatus().equals( "success" ) ) ) {
                Toast.makeText( AddReviewRatingActivity.this, "Review successfully added!!", Toast.LENGTH_SHORT ).show();
                finish();
            } else ActivityHelper.showError(btnSubmit, "Error in adding review" );
        }
    }

    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }
}

/*
 * Lists product reviews in a RecyclerView and lets a logged-in user vote a review helpful or not
 * helpful, or report it as abuse. Each vote button checks login through the application helper,
 * then starts a SetHelpTask. The task shows a progress dialog, sends a "ReviewHelpful" request on
 * a background thread, and thanks the user on the UI thread if the reply carries a status. The
 * adapter owns its review list; swap replaces the contents and redraws all rows.
 */
package com.talrotor.bataapplication.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.talrotor.bataapplication.R;
import com.google.gson.Gson;
import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.helper.HelperInterface;
import com.evnoza.common.model.Common;
import com.evnoza.common.model.Review;
import com.evnoza.common.util.HttpInvoker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ReviewAdapter extends RecyclerView.Adapter<ReviewAdapter.CustomViewHolder> implements HelperInterface {

    // Vote options sent by SetHelpTask
    private static final int HELP_YES = 1;
    private static final int HELP_NO = 2;
    private static final int REPORT_ABUSE = 3;

    /**
     * Refilled by swap; it starts empty so the RecyclerView can bind before any data arrives.
     */
    private List<Review> reviews = new ArrayList<Review>();
    private Activity activity;

    public ReviewAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Clears and copies, so the adapter never shares the caller's list; the argument must not be
     * null because addAll is called on it directly.
     */
    public void swap(List<Review> reviews) {
        this.reviews.clear();
        this.reviews.addAll(reviews);
        notifyDataSetChanged();
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent,
                                               int viewType) {

        View v = LayoutInflater.from(parent
                .getContext())
                .inflate(R.layout.layout_review_row, parent, false);

        return new CustomViewHolder(v);
    }

    /**
     * Holds one row's views, looked up once when the row layout is inflated.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        public TextView txtUserName;
        public TextView txtDate;
        public TextView txtTitle;
        public TextView txtMessage;
        public RatingBar ratingBar;
        public TextView txtReportAbuse;
        public TextView txtYes;
        public TextView txtNo;
        public TextView txtHelpful;
        public TextView txtTotal;

        public CustomViewHolder(View itemView) {
            super(itemView);
            txtUserName = itemView.findViewById(R.id.txt_user_name);
            txtDate = itemView.findViewById(R.id.txt_date);
            txtTitle = itemView.findViewById(R.id.txt_title);
            txtMessage = itemView.findViewById(R.id.txt_message);
            ratingBar = itemView.findViewById(R.id.rating_bar_total);
            txtReportAbuse = itemView.findViewById(R.id.txtreportabuse);
            txtYes = itemView.findViewById(R.id.txtyes);
            txtNo = itemView.findViewById(R.id.txtno);
            txtHelpful = itemView.findViewById(R.id.txthelpful);
            txtTotal = itemView.findViewById(R.id.txttotal);

        }
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int position) {
        final Review review = reviews.get(position);
        // Each text is set in both branches so recycled rows never keep the previous review's
        // values.
        if (review.getUserName() != null) {
            customViewHolder.txtUserName.setText(review.getUserName());
        } else {
            customViewHolder.txtUserName.setText("");
        }
        if (review.getDate() != null) {
            customViewHolder.txtDate.setText(review.getDate());
        } else {
            customViewHolder.txtDate.setText("");
        }
        if (review.getTitle() != null) {
            customViewHolder.txtTitle.setText(review.getTitle());
        } else {
            customViewHolder.txtTitle.setText("");
        }
        if (review.getReview() != null) {
            customViewHolder.txtMessage.setText(review.getReview());
        } else {
            customViewHolder.txtMessage.setText("");
        }
        // On every bind, tints layer 2 of the rating bar's layered progress drawable with a fixed
        // color.
        LayerDrawable stars = (LayerDrawable) customViewHolder.ratingBar.getProgressDrawable();
        stars.getDrawable(2).setColorFilter(Color.parseColor("#FFB300"), PorterDuff.Mode.SRC_ATOP);
        if (review.getRating() != null) {
            // longValue drops any fractional part, so a rating of 3.7 shows as 3 stars; a missing
            // rating clears the stars to 0.
            customViewHolder.ratingBar.setRating(review.getRating().longValue());
        } else {
            customViewHolder.ratingBar.setRating(0);
        }
        // The helpful count shows the like count alone, or "0" when it is missing.
        if (review.getLike() != null) {
            customViewHolder.txtHelpful.setText(review.getLike().toString());
        } else {
            customViewHolder.txtHelpful.setText("0");
        }
        if (review.getLike() != null && review.getDislike() != null)
        {
            // The total is likes plus dislikes, e.g. 3 and 2 show 5. It shows 0 unless both
            // counts are present.
            Long totalCount=review.getLike()+review.getDislike();
            customViewHolder.txtTotal.setText(totalCount.toString());
        } else {
            customViewHolder.txtTotal.setText("0");
        }
        // All three listeners capture this row's review, so recycling replaces them with ones for
        // the newly bound review; without a login only a toast appears and nothing is sent.
        customViewHolder.txtReportAbuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getHelper().getAppDetails().getLogin(activity)){
                    new SetHelpTask(REPORT_ABUSE,review.getReviewId()).execute();
                }else{
                    Toast.makeText(activity,"Please login",Toast.LENGTH_SHORT).show();
                }

            }
        });
        customViewHolder.txtYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getHelper().getAppDetails().getLogin(activity)){
                    new SetHelpTask(HELP_YES,review.getReviewId()).execute();
                }else{
                    Toast.makeText(activity,"Please login",Toast.LENGTH_SHORT).show();
                }
            }
        });
        customViewHolder.txtNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getHelper().getAppDetails().getLogin(activity)){
                    new SetHelpTask(HELP_NO,review.getReviewId()).execute();
                }else{
                    Toast.makeText(activity,"Please login",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    @Override
    public int getItemCount() {
        return (null != reviews ? reviews.size() : 0);
    }
    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }

    /**
     * One instance sends one vote; AsyncTask runs onPreExecute, then doInBackground on a worker
     * thread, then onPostExecute back on the UI thread.
     */
    public class SetHelpTask extends AsyncTask<Void, Void, Boolean> {

        private ProgressDialog progress;
        /**
         * Parsed server reply, written in doInBackground and read in onPostExecute; it stays null
         * when the request fails.
         */
        private Review respopnse;
        private int option;
        private String reviewId;

        public SetHelpTask(int option,String reviewId) {
            this.option = option;
            this.reviewId = reviewId;
        }

        @Override
        protected void onPreExecute() {
            // Indeterminate and not cancelable, so the dialog covers the screen until
            // onPostExecute closes it.
            progress = ProgressDialog.show(activity, "", "Loading ...", true, false);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Review reviewRequest = new Review();
            // The user id comes from the stored user; the click handlers start this task only
            // after the login check.
            reviewRequest.setUserId(getHelper().getUser(activity).getUserId());
            reviewRequest.setReviewId(reviewId);
            // The option becomes the helpful field: HELP_YES sends "Y", HELP_NO sends "N" and
            // REPORT_ABUSE sends "reportAbuse"; any other option leaves it unset.
            if (option == HELP_YES) {
                reviewRequest.setHelpful("Y");
            } else if (option == HELP_NO) {
                reviewRequest.setHelpful("N");
            } else if (option == REPORT_ABUSE) {
                reviewRequest.setHelpful("reportAbuse");
            }
            // The review JSON is wrapped in a Common envelope that names the API, and the reply's
            // response field is parsed back into a Review.
            Common commonRequest = new Common();
            commonRequest.setApiName("ReviewHelpful");
            commonRequest.setRequest(new Gson().toJson(reviewRequest));
            HttpInvoker httpInvoker = new HttpInvoker();
            Common commonResponse = null;
            try {
                commonResponse = httpInvoker.loadFromNetwork(activity, commonRequest);
                if (commonResponse != null) {
                    respopnse = new Gson().fromJson(commonResponse.getResponse(), Review.class);
                    // True means a reply envelope arrived; an IOException is logged and yields
                    // false, as does a null reply.
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The dialog is closed first, on failures as well as successes.
            progress.cancel();
            if (result != null) {
                if (respopnse != null) {
                    // The thank-you toast appears only when the parsed reply has a non-blank
                    // status; failures and empty replies close the dialog without a message.
                    if (respopnse.getStatus() != null && respopnse.getStatus().trim().length() > 0) {
                        Toast.makeText(activity, "Thank you for your vote!", Toast.LENGTH_LONG).show();
                    }
                }
            }
            super.onPostExecute(result);
        }
    }
}

/*
 * Shows the signed-in user's pending action notifications in a swipe-to-refresh list and lets the
 * user act on each one. The user id and token come from shared preferences; when isOnline reports
 * a connection, an ActionTask GETs the notifications off the UI thread and then shows one of four
 * panes: a generic error, an empty message, a network error or the list. Tapping a row whose
 * action reads "Review" opens a rating dialog whose submit runs a userReviewTask POST, while any
 * other row opens SchedulePickupActivity with that row's order ids. Tasks and UI pass data through
 * shared fields, so the review fields must be set before postUserReview runs.
 */
package com.bradevik.hanchu.activities.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.bradevik.hanchu.R;
import com.bradevik.hanchu.RequestPackage;
import com.bradevik.hanchu.activities.SchedulePickupActivity;
import com.bradevik.hanchu.activities.login.AppControllerActivity;
import com.bradevik.hanchu.core.ConstantsFragment;
import com.bradevik.hanchu.handlers.HttpManagerHandler;
import com.bradevik.hanchu.models.AlertModel;
import com.bradevik.hanchu.models.ErrorModel;
import com.bradevik.hanchu.parsers.jsonParser.JsonParser;
import com.bradevik.hanchu.viewHandlers.RoundedNetworkImageView;

import java.util.List;

public class ActionFragment extends ConstantsFragment implements SwipeRefreshLayout.OnRefreshListener {

    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    RecyclerView.Adapter adapter;
    /**
     * Written by ActionTask on its background thread and read by updateRecycler, so it holds the
     * list from the most recent load that produced one.
     */
    List<AlertModel> alertModels;
    /**
     * Server answer to the review POST; postUserReview clears it before each post.
     */
    List<ErrorModel> ErrorResponse;
    /**
     * Reused for two files: the user-id file in onCreate, then the token file in onCreateView.
     */
    SharedPreferences sharedpreferences;
    String TokenKey;
    String hanchuUserId;
    ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    Dialog dialog;
    Dialog Reviewdialog;
    RatingBar userRating;
    /**
     * Set by the review dialog's submit handler and read by postUserReview when it builds the POST
     * parameters.
     */
    String mUserRating;
    String mUserComment;
    String mSeller;

    ProgressDialog progress;
    Button submit;
    EditText userComment;
    RelativeLayout error;
    RelativeLayout actionError;
    RelativeLayout networkError;
    Button networkSettings;

    RoundedNetworkImageView userProfilePic;
    private ImageLoader imageLoader = AppControllerActivity.getInstance().getImageLoader();
    String imageUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read in onCreate so that the id is available before onCreateView builds the first
        // request URL.
        sharedpreferences = getActivity().getSharedPreferences("HANCHU_USER_ID", Context.MODE_PRIVATE);
        hanchuUserId = sharedpreferences.getString("HANCHU_USER_ID","");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.alerts_recycler_view, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        // Must be read before requestData below, because requestData copies TokenKey into the
        // request package at the moment it is called.
        sharedpreferences = getActivity().getSharedPreferences("HANCHU_TOKEN", Context.MODE_PRIVATE);
        TokenKey = sharedpreferences.getString("HANCHU_TOKEN","");
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        error = (RelativeLayout) view.findViewById(R.id.error);
        actionError = (RelativeLayout) view.findViewById(R.id.actionError);
        networkError = (RelativeLayout) view.findViewById(R.id.networkError);
        networkSettings = (Button) view.findViewById(R.id.networkSettings);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // Hidden by default; only the first online load shows it, while refreshes rely on the
        // swipe spinner instead.
        progressBar.setVisibility(View.INVISIBLE);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(ActionFragment.this);
        if (isOnline()) {
            progressBar.setVisibility(View.VISIBLE);
            requestData("https://api.shop.example/api/notification/user/action/" + hanchuUserId);
        } else {
            // Offline: shows only the network pane and starts no request.
            networkError.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            error.setVisibility(View.GONE);
            actionError.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        }

        networkSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the system wireless settings; nothing reloads on return, so the user
                // swipes to refresh.
                Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void onRefresh() {
        // The online branch leaves the spinner running until ActionTask.onPostExecute stops it;
        // the offline branch stops it at once.
        swipeRefreshLayout.setRefreshing(true);
        if (isOnline()) {
            requestData("https://api.shop.example/api/notification/user/action/" + hanchuUserId);
        } else {
            networkError.setVisibility(View.VISIBLE);
            error.setVisibility(View.GONE);
            actionError.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Builds a new layout manager and a new AlertAdapter over the current alertModels on every
     * call, replacing the previous adapter. It is called only from the non-empty branch of
     * onPostExecute, so the list is never null here.
     */
    protected void updateRecycler(){
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        AlertAdapter adapter = new AlertAdapter(alertModels);
        recyclerView.setAdapter(adapter);
    }



    /* *************************************************************************** */
/*                              COMMUNICATION STARTUP                          */
/* *************************************************************************** */
    public void requestData(String uri) {
        RequestPackage requestPackage = new RequestPackage();
        requestPackage.setMethod("GET");
        requestPackage.setUri(uri);
        requestPackage.setToken(TokenKey);
        // A new task on each call, since an AsyncTask instance can run execute only once.
        ActionTask task = new ActionTask();
        task.execute(requestPackage);
    }

    public void postUserReview(String uri) {
        RequestPackage requestPackage = new RequestPackage();
        requestPackage.setMethod("POST");
        requestPackage.setUri(uri);
        // The rating is sent as the float's string form, for example "4.0".
        requestPackage.setParam("rating", mUserRating);
        requestPackage.setParam("comment", mUserComment);
        requestPackage.setParam("reviewer", hanchuUserId);
        requestPackage.setParam("seller", mSeller);
        requestPackage.setToken(TokenKey);
        // Cleared first so that a failed download yields null instead of the answer from an
        // earlier review.
        ErrorResponse = null;
        userReviewTask task = new userReviewTask();
        task.execute(requestPackage);
    }
//*************************************************************************** */
/*                              COMMUNICATION ENDING                          */
/* *************************************************************************** */


    /* *********************************************************************** */
/*                               ALERT TASK STARTS HERE                                 */
/* *********************************************************************** */

    public class ActionTask extends AsyncTask<RequestPackage, String, List<AlertModel>> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<AlertModel> doInBackground(RequestPackage... params) {
            // When the download returns null the field is left untouched, so the first failed load
            // returns null, while a failure after a successful load returns the earlier list.
            String content = HttpManagerHandler.getData(params[0]);
            if (content != null) alertModels = JsonParser.parseAlerts(content);

            return alertModels;
        }

        @Override
        protected void onPostExecute(List<AlertModel> result) {
            // Runs on the UI thread and hides the bar whatever the outcome.
            progressBar.setVisibility(View.INVISIBLE);
            alertModels = result;
            // A null result shows the generic error pane, an empty list shows the empty-actions
            // pane, and anything else shows the list.
            if (result == null) {
                error.setVisibility(View.VISIBLE);
                actionError.setVisibility(View.GONE);
                networkError.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
            } else if (alertModels.size() == 0) {
                actionError.setVisibility(View.VISIBLE);
                error.setVisibility(View.GONE);
                networkError.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
            } else {
                error.setVisibility(View.GONE);
                actionError.setVisibility(View.GONE);
                networkError.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                updateRecycler();
            }
            // Stops the swipe spinner in all three branches.
            swipeRefreshLayout.setRefreshing(false);

        }
    }

    /* *********************************************************************** */
/*                               ALERT TASK ENDS HERE                                 */
/* *********************************************************************** */


    /* *************************************************************************** */
/*                               ALERT ADAPTER STARTS HERE                             */
/* *************************************************************************** */
    public class AlertAdapter extends RecyclerView.Adapter<AlertAdapter.ViewHolder> implements View.OnClickListener {

        private List<AlertModel> alertModels;

        public AlertAdapter(List<AlertModel> alertModels) {
            this.alertModels = alertModels;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.alerts_listing, viewGroup, false);
            ViewHolder viewHolder = new ViewHolder(view);
            // Attached once per inflated view; a recycled view keeps the listener and only its
            // texts change on rebind.
            view.setOnClickListener(this);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {

           AlertModel alertModel = alertModels.get(i);
           viewHolder.id.setText(alertModel.get_id());
           viewHolder.order.setText(alertModel.getOrder());
           viewHolder.orderItem.setText(alertModel.getOrderItem());
           viewHolder.seller.setText(alertModel.getSeller());
           // For example, action "Review" with message "Rate your seller" reads "Review: Rate your
           // seller".
           viewHolder.message.setText(alertModel.getAction() + ": " + alertModel.getMessage());
           // This text decides what onClick does for the row.
           viewHolder.action.setText(alertModel.getAction());


        }

        @Override
        public int getItemCount() {
            // Has no null check; it relies on updateRecycler building this adapter only from a
            // non-null list.
            return alertModels.size();
        }

        @Override
        public void onClick(final View v) { //handle action
            // The row's root view must be a ViewGroup holding the action, seller, order and
            // orderItem views; onClick reads them from the views the last bind filled.
            ViewGroup view = (ViewGroup) v;
            TextView action = (TextView)view.findViewById(R.id.action);
            TextView seller = (TextView)view.findViewById(R.id.seller);

            // Only an exact "Review" opens the rating dialog; every other action opens the pickup
            // screen.
            if(action.getText().equals("Review"))
            {
                Reviewdialog = new Dialog(v.getContext());
                Reviewdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                Reviewdialog.setContentView(R.layout.user_review_layout);
                // Outside taps do not close the dialog, so a half-written review is kept.
                Reviewdialog.setCanceledOnTouchOutside(false);
                userRating = (RatingBar) Reviewdialog.findViewById(R.id.userRatingInput);
                userComment = (EditText) Reviewdialog.findViewById(R.id.userComment);
                // The seller is captured when the row is tapped, so the later post names this
                // row's seller even if the list changes meanwhile.
                mSeller = seller.getText().toString();
                submit = (Button) Reviewdialog.findViewById(R.id.submit);
                submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mUserComment = userComment.getText().toString();
                        // getRating returns a float, so 3.5 stars becomes "3.5"; only the comment
                        // is checked, so a rating of zero is posted as "0.0".
                        mUserRating = String.valueOf(userRating.getRating());
                        // An empty comment shows a prompt and leaves the review dialog open
                        // without posting.
                        if(mUserComment.isEmpty())
                        {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage("Please enter all fields")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    });
                            builder.show();
                        }
                        else
                        {
                            // The URL carries the reviewer's own id; the seller travels as a POST
                            // parameter.
                            postUserReview(String.format("https://api.shop.example/api/user/%s/review/", hanchuUserId));
                        }

                    }
                });
                Reviewdialog.show();

            }
            else
            {
                // The order and item ids are passed as the CharSequence text shown in the row.
                TextView orderItem = (TextView) view.findViewById(R.id.orderItem);
                TextView order = (TextView) view.findViewById(R.id.order);
                Intent intent = new Intent(v.getContext(), SchedulePickupActivity.class);
                intent.putExtra("OrderIdFromAlert", order.getText());
                intent.putExtra("OrderItemIdFromAlert", orderItem.getText());
                v.getContext().startActivity(intent);
            }

        }


        /**
         * Caches the six row views once per inflated row so that binding does not search the view
         * tree again.
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            public TextView id;
            public TextView orderItem;
            public TextView order;
            public TextView action;
            public TextView message;
            public TextView seller;

            public ViewHolder(View itemView) {
                super(itemView);

               id = (TextView) itemView.findViewById(R.id.id);
               orderItem = (TextView) itemView.findViewById(R.id.orderItem);
               order = (TextView) itemView.findViewById(R.id.order);
               action = (TextView) itemView.findViewById(R.id.action);
               message = (TextView) itemView.findViewById(R.id.message);
               seller = (TextView) itemView.findViewById(R.id.seller);

            }

        }

    }


    /* *************************************************************************** */
    /*                               ALERT ADAPTER ENDS HERE                             */
    /* *************************************************************************** */

    /*	************************************USER REVIEW TASK STARTS HERE***************************** */

    private class userReviewTask extends AsyncTask<RequestPackage, String, List<ErrorModel>> {

        @Override
        protected void onPreExecute() {
            // A modal, indeterminate dialog blocks the screen until onPostExecute dismisses it.
            progress = ProgressDialog.show(getActivity(), "", "Please wait...", true);
        }

        @Override
        protected List<ErrorModel> doInBackground(RequestPackage... params) {
            String content = HttpManagerHandler.getData(params[0]);
            // Because postUserReview reset the field, a null download returns null here.
            if (content != null) ErrorResponse = JsonParser.parseErrorResponse(content);

            return ErrorResponse;
        }

        @Override
        protected void onPostExecute(List<ErrorModel> result) {
            // A screen recreated meanwhile (a rotation) has no window left for the answer.
            if (getActivity() == null) return;
            progress.dismiss();
            ErrorResponse = result;
            // A null result closes the progress dialog with no message and leaves the review
            // dialog open.
            if(result != null) {
                // Only the first entry's flag and message are read.
                if(result.get(0).isError() == true){

                    // On error only the message dialog closes, so the user can correct the review
                    // and submit again.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(result.get(0).getMessage())
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    builder.show();
                }
                else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(result.get(0).getMessage())
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    // On success the OK button closes both the message and the
                                    // review dialog.
                                    Reviewdialog.dismiss();
                                }
                            });
                    builder.show();

                }

            }
        }
    }

/*	************************************USER REVIEW TASK ENDS HERE***************************** */
}

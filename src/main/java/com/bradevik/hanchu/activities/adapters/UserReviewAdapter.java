/*
 * Shows user reviews, one row each with a profile picture loaded by URL, the name, comment, star
 * rating and review id. The adapter keeps the caller's list and only reads it, and rows have no
 * click handling. The image loader comes from the AppControllerActivity singleton at construction.
 */
package com.bradevik.hanchu.activities.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.bradevik.hanchu.R;
import com.bradevik.hanchu.activities.login.AppControllerActivity;
import com.bradevik.hanchu.models.UserReviewModel;
import com.bradevik.hanchu.viewHandlers.RoundedNetworkImageView;

import java.util.List;

public class UserReviewAdapter extends RecyclerView.Adapter<UserReviewAdapter.ViewHolder> {

    /**
     * Must not be null, because getItemCount calls size on it directly.
     */
    private List<UserReviewModel> userReviewModels;
    private ImageLoader imageLoader = AppControllerActivity.getInstance().getImageLoader();

    public UserReviewAdapter(List<UserReviewModel> myOpentDataset) {
        this.userReviewModels = myOpentDataset;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemLayoutView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.user_review_listing, viewGroup, false);
        return new ViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {

        UserReviewModel userReviewModel = userReviewModels.get(position);
        // Every field is set on each bind, so a recycled row never keeps the previous review's
        // data.
        viewHolder.id.setText(userReviewModel.get_id());
        viewHolder.userProfilePic.setImageUrl(userReviewModel.getProfilePicture(), imageLoader);
        viewHolder.userName.setText(userReviewModel.getProfileName());
        viewHolder.userComment.setText(userReviewModel.getComment());
        viewHolder.userRating.setRating(userReviewModel.getRating());
    }

    @Override
    public int getItemCount() {
        return userReviewModels.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public TextView id;
        public RoundedNetworkImageView userProfilePic;
        public TextView userName;
        public RatingBar userRating;
        public TextView userComment;

        /**
         * The profile picture view in user_review_listing must be a RoundedNetworkImageView, or
         * this cast throws ClassCastException.
         */
        public ViewHolder(View v) {
            super(v);

            id = (TextView) v.findViewById(R.id.id);
            userProfilePic = (RoundedNetworkImageView) v.findViewById(R.id.userProfilePic);
            userName = (TextView) v.findViewById(R.id.userName);
            userRating = (RatingBar) v.findViewById(R.id.userRating);
            userComment = (TextView) v.findViewById(R.id.userComment);
        }
    }
}

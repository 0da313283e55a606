/*
 * Binds the user's own games, as GameModel entries, to rows inflated from the my_games_listing
 * layout. Each row shows the title, platform, rating, rupee price, id and cover image, plus a
 * badge whose drawable reflects the game's visibility. Every row shares this adapter as its click
 * listener. onClick reads the game id from the tapped row's id TextView and opens
 * EditTitleActivity with it, so the id bound in onBindViewHolder is the only link between a row
 * and the title being edited.
 */
package com.bradevik.hanchu.activities.adapters;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.bradevik.hanchu.R;
import com.bradevik.hanchu.activities.EditTitleActivity;
import com.bradevik.hanchu.activities.login.AppControllerActivity;
import com.bradevik.hanchu.models.GameModel;
import com.bradevik.hanchu.viewHandlers.AnimatedNetworkImageView;

import java.util.List;
import java.util.Random;

public class LibraryAdapter extends RecyclerView.Adapter<LibraryAdapter.ViewHolder> implements View.OnClickListener {

    /**
     * Fetched once per adapter, when the adapter is constructed, from the AppControllerActivity
     * singleton.
     */
    private ImageLoader imageLoader = AppControllerActivity.getInstance().getImageLoader();
    private List<GameModel> gameModelList;

    public LibraryAdapter(List<GameModel> game) {
        this.gameModelList = game;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.my_games_listing, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(itemView);
        // One listener instance serves every row, and onClick tells rows apart only by the id text
        // inside the clicked view.
        itemView.setOnClickListener(this);
        return viewHolder;


    }


    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {

        GameModel game = gameModelList.get(i);
        viewHolder.gameTitle.setText(game.getName());
        viewHolder.platform.setText(game.getPlatform());
        // discQuality must be a decimal integer string, since parseInt throws
        // NumberFormatException otherwise.
        viewHolder.gameRating.setRating(Integer.parseInt(game.getDiscQuality()));
        // The rupee sign is prefixed to the price as-is, so a price of 450 shows as ₹450.
        viewHolder.price.setText("\u20B9" + game.getPrice());
        viewHolder.id.setText(game.get_id());
        viewHolder.gameImage.setImageUrl(game.getCoverImage(), imageLoader);
        viewHolder.gameImage.setErrorImageResId(R.drawable.menu_hanchu);

        // This is an exact, case-sensitive match, so only "Private" gets badge_circle. Every other
        // value, "private" included, gets the white badge.
        if (game.getVisibility().equals("Private")) {
            viewHolder.badgeLayout.setBackgroundResource(R.drawable.badge_circle);
        } else {
            viewHolder.badgeLayout.setBackgroundResource(R.drawable.badge_circle_white);
        }

        // Randomly selects background color from the Hanchu Default Colors
        int[] hanchuColors = AppControllerActivity.getInstance().getResources().getIntArray(R.array.hanchuColors);
        // A new pick is made on every bind, so a recycled row can change color. With n colors,
        // nextInt(n) gives an index from 0 to n-1.
        int randomHanchuColor = hanchuColors[new Random().nextInt(hanchuColors.length)];
        viewHolder.gameImageLayout.setBackgroundColor(randomHanchuColor);

    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public TextView user;
        public TextView gameTitle;
        public TextView platform;
        public AnimatedNetworkImageView gameImage;
        public TextView price;
        public RatingBar gameRating;
        public TextView id;
        public RelativeLayout gameImageLayout;
        public RelativeLayout badgeLayout;


        public ViewHolder(View itemView) {
            super(itemView);
            gameTitle = (TextView) itemView.findViewById(R.id.gameTitle);
            platform = (TextView) itemView.findViewById(R.id.platform);
            gameImage = (AnimatedNetworkImageView) itemView.findViewById(R.id.gameImage);
            price = (TextView) itemView.findViewById(R.id.price);
            gameRating = (RatingBar) itemView.findViewById(R.id.gameRating);
            id = (TextView) itemView.findViewById(R.id.id);
            gameImageLayout = (RelativeLayout) itemView.findViewById(R.id.gameImageLayout);
            badgeLayout = (RelativeLayout) itemView.findViewById(R.id.badgeLayout);
        }
    }


    @Override
    public int getItemCount() {
        // The list given to the constructor must be non-null, because size() is called on it
        // directly.
        return gameModelList.size();
    }


    @Override
    public void onClick(View view) {
        // The cast assumes the clicked view is the inflated row root that contains the id
        // TextView.
        ViewGroup vg = (ViewGroup) view;
        TextView idTV = (TextView) vg.findViewById(R.id.id);

        Intent intent = new Intent(view.getContext(), EditTitleActivity.class);
        // Only the id is passed on, taken as the text that onBindViewHolder last wrote into this
        // row.
        intent.putExtra("GameIdFromLibraryAdapter", idTV.getText());

        view.getContext().startActivity(intent);
    }

}

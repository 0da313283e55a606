/*
 * Binds a list of GameModel entries to RecyclerView rows inflated from the game_listing layout.
 * Each row shows the title, platform, rupee price, id, a disc-quality rating, the seller and a
 * cover image fetched through the shared Volley ImageLoader. The adapter is itself the click
 * listener for every row. Its onClick reads the title and id back out of the tapped row's
 * TextViews and opens ViewGameProfileActivity with them, so the id written during binding is what
 * carries the row's identity to the next screen. The list is kept by reference.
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
import com.bradevik.hanchu.activities.ViewGameProfileActivity;
import com.bradevik.hanchu.activities.login.AppControllerActivity;
import com.bradevik.hanchu.models.GameModel;
import com.bradevik.hanchu.viewHandlers.AnimatedNetworkImageView;

import java.util.List;
import java.util.Random;

public class GameAdapter extends RecyclerView.Adapter<GameAdapter.ViewHolder> implements View.OnClickListener {

    /**
     * Fetched once per adapter, when the adapter is constructed, from the AppControllerActivity
     * singleton.
     */
    private ImageLoader imageLoader = AppControllerActivity.getInstance().getImageLoader();
    private List<GameModel> gameModelList;

    public GameAdapter(List<GameModel> game) {
        this.gameModelList = game;
    }

    public GameAdapter(List<GameModel> gameModels, RecyclerView recyclerView) {
        this.gameModelList = gameModels;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.game_listing, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(itemView);
        // One listener instance serves all rows, and onClick tells rows apart only by reading the
        // clicked view's children.
        itemView.setOnClickListener(this);
        return viewHolder;


    }


    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {

        GameModel game = gameModelList.get(i);
        viewHolder.gameTitle.setText(game.getName());
        viewHolder.platform.setText(game.getPlatform());
        // The rupee sign is prefixed to the price as-is with no number formatting, so a price of
        // 450 shows as ₹450.
        viewHolder.price.setText("\u20B9" + game.getPrice());
        viewHolder.id.setText(game.get_id());
        // discQuality must be a decimal integer string, since parseInt throws
        // NumberFormatException for anything else, including null or empty.
        viewHolder.gameRating.setRating(Integer.parseInt(game.getDiscQuality()));
        viewHolder.seller.setText(game.getSeller());
        viewHolder.gameImage.setImageUrl(game.getCoverImage(), imageLoader);
        // The error drawable is what the view falls back to if the cover image cannot be loaded.
        viewHolder.gameImage.setErrorImageResId(R.drawable.hanchu_loading);

        // Randomly selects background color from the Hanchu Default Colors
        int[] hanchuColors = AppControllerActivity.getInstance().getResources().getIntArray(R.array.hanchuColors);
        // A new Random is drawn on every bind, so a row may get a different background each time
        // it is rebound. With n colors, nextInt(n) picks an index from 0 to n-1, and an empty
        // array would make nextInt throw.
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
        public TextView seller;
        public RelativeLayout gameImageLayout;


        public ViewHolder(View itemView) {
            super(itemView);
            gameTitle = (TextView) itemView.findViewById(R.id.gameTitle);
            platform = (TextView) itemView.findViewById(R.id.platform);
            gameImage = (AnimatedNetworkImageView) itemView.findViewById(R.id.gameImage);
            price = (TextView) itemView.findViewById(R.id.price);
            gameRating = (RatingBar) itemView.findViewById(R.id.gameRating);
            id = (TextView) itemView.findViewById(R.id.id);
            seller = (TextView) itemView.findViewById(R.id.seller);
            gameImageLayout = (RelativeLayout) itemView.findViewById(R.id.gameImageLayout);

        }
    }

    @Override
    public long getItemId(int i) {
        // The adapter position itself serves as the item id.
        return i;
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty, giving zero rows.
        return (gameModelList == null) ? 0 : gameModelList.size();
    }


    @Override
    public void onClick(View view) {
        // The cast assumes the clicked view is the inflated row root, which holds the gameTitle
        // and id children.
        ViewGroup vg = (ViewGroup) view;
        TextView titleTV = (TextView) vg.findViewById(R.id.gameTitle);
        TextView idTV = (TextView) vg.findViewById(R.id.id);

        Intent intent = new Intent(view.getContext(), ViewGameProfileActivity.class);
        // Passes the displayed text rather than the model, so the extras are exactly what
        // onBindViewHolder last wrote into this row.
        intent.putExtra("GameTitleFromAdapter", titleTV.getText());
        intent.putExtra("GameIdFromAdapter", idTV.getText());
        view.getContext().startActivity(intent);
    }

}

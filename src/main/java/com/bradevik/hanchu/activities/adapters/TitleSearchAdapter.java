/*
 * Lists game search results with title, platform, id and a box-art thumbnail, and opens
 * AddTitleActivity for the tapped game. The id is both shown as text and used to build the
 * thumbnail URL. onClick reads the title, id and platform back from the tapped row's text views,
 * because the single listener shared by all rows gets no position.
 */
package com.bradevik.hanchu.activities.adapters;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.bradevik.hanchu.R;
import com.bradevik.hanchu.activities.AddTitleActivity;
import com.bradevik.hanchu.activities.login.AppControllerActivity;
import com.bradevik.hanchu.models.GameDBModel;

import java.util.List;

public class TitleSearchAdapter extends RecyclerView.Adapter<TitleSearchAdapter.ViewHolder> implements View.OnClickListener {

    private List<GameDBModel> gameDropdownList;
    private ImageLoader imageLoader = AppControllerActivity.getInstance().getImageLoader();

    public TitleSearchAdapter(List<GameDBModel> myOpentDataset) {
        // Kept as passed; a null list counts as 0 rows in getItemCount.
        gameDropdownList = myOpentDataset;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemLayoutView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.title_search_listing, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(itemLayoutView);
        itemLayoutView.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {

            GameDBModel gameDBModel = gameDropdownList.get(position);
            viewHolder.gameTitle.setText(gameDBModel.getGameTitle());
        viewHolder.platform.setText(gameDBModel.getPlatform());
        // The numeric id is stored as text so that onClick can hand it on as GameIdForAddTitle.
        viewHolder.gameId.setText(String.valueOf(gameDBModel.getId()));
        String gameIdImage = String.valueOf(gameDBModel.getId());
        // The URL is the fixed thumbnail path followed by the id and "-1.jpg", so for id 42 it
        // ends in "/42-1.jpg".
        viewHolder.gameImage.setImageUrl("http://thegamesdb.net/banners/boxart/thumb/original/front/" + gameIdImage + "-1.jpg", imageLoader);
    }

    @Override
    public int getItemCount() {
        return gameDropdownList == null ? 0 : gameDropdownList.size();
    }

    @Override
    public void onClick(View v) {
        // The row root must be a ViewGroup for this cast, and each lookup searches only the tapped
        // row.
        ViewGroup view = (ViewGroup) v;

        TextView gameTitle = (TextView) view.findViewById(R.id.gameTitle);
        TextView gameId = (TextView) view.findViewById(R.id.gameId);
        TextView platform = (TextView) view.findViewById(R.id.platform);

        Intent intent = new Intent(v.getContext(), AddTitleActivity.class);
        // The extras are the displayed CharSequences, so the id arrives as text such as "42", not
        // as an int.
        intent.putExtra("GameTitleForAddTitle", gameTitle.getText());
        intent.putExtra("GameIdForAddTitle", gameId.getText());
        intent.putExtra("PlatformForAddTitle", platform.getText());
        v.getContext().startActivity(intent);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public TextView gameTitle;
        public TextView platform;
        public NetworkImageView gameImage;
        public TextView gameId;

        public ViewHolder(View v) {
            super(v);

            gameTitle = (TextView) v.findViewById(R.id.gameTitle);
            platform = (TextView) v.findViewById(R.id.platform);
            gameImage = (NetworkImageView) v.findViewById(R.id.gameImage);
            gameId = (TextView) v.findViewById(R.id.gameId);
        }
    }
}

/*
 * Shows a list of PSN trophy titles and opens the title search screen when a row is tapped. Each
 * row has a name, platform, icon, last-played text and a progress bar. onCreateViewHolder inflates
 * each row and registers the adapter itself as its click listener, and onBindViewHolder copies one
 * PSNModel into the cached views. onClick reads the title and platform back out of the tapped
 * row's text views, because the shared listener is not given the row's position. The image loader
 * comes from the AppControllerActivity singleton when the adapter is built, so that instance must
 * already exist.
 */
package com.bradevik.hanchu.activities.adapters;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.bradevik.hanchu.R;
import com.bradevik.hanchu.activities.TitleSearchActivity;
import com.bradevik.hanchu.activities.login.AppControllerActivity;
import com.bradevik.hanchu.models.PSNModel;

import java.util.List;

public class PSNLoginAdapter extends RecyclerView.Adapter<PSNLoginAdapter.ViewHolder> implements View.OnClickListener{

    /**
     * Held by reference as passed in, so the caller's list decides getItemCount and what each
     * bound row shows.
     */
    private List<PSNModel> psnListItem;
    private ImageLoader imageLoader = AppControllerActivity.getInstance().getImageLoader();

    public PSNLoginAdapter(List<PSNModel> psnListItem) {
        this.psnListItem = psnListItem;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemLayoutView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.library_psn_recycler_view, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(itemLayoutView);
        // One listener serves every row, so onClick must find its data inside the clicked view
        // itself.
        itemLayoutView.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {

        PSNModel psnModel = psnListItem.get(position);

        viewHolder.gameTitle.setText(psnModel.getTrophyTitleName());
        viewHolder.platform.setText(psnModel.getTrophyTitlePlatfrom());
        viewHolder.trophyImage.setImageUrl(psnModel.getTrophyTitleIconUrl(), imageLoader);
        viewHolder.trophyImage.setErrorImageResId(R.drawable.menu_hanchu);
        // Visibility is set on both branches because rows are recycled; without the else, a row
        // hidden once would stay hidden for a later item that has a date. INVISIBLE, unlike GONE,
        // keeps the view's layout space.
        if (psnModel.getLastUpdateDate() == null) {
            viewHolder.lastPlayed.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.lastPlayed.setVisibility(View.VISIBLE);
        }
        viewHolder.lastPlayed.setText("Last Played - " + psnModel.getLastUpdateDate());

        if (psnModel.getProgress() != null) {
            // The progress string must be a plain decimal integer: "75" sets the bar to 75, while
            // anything non-numeric makes parseInt throw NumberFormatException.
            viewHolder.gameProgressSeekbar.setProgress(Integer.parseInt(psnModel.getProgress()));
        }
    }

    @Override
    public int getItemCount() {
        return psnListItem.size();
    }

    @Override
    public void onClick(View v) {
        // The cast needs the row layout's root to be a ViewGroup, and each lookup searches only
        // this row, so the values belong to the tapped item.
        ViewGroup view = (ViewGroup) v;
        TextView gameTitle = (TextView) view.findViewById(R.id.gameTitle);
        TextView platform = (TextView) view.findViewById(R.id.platform);

        Intent intent = new Intent(v.getContext(), TitleSearchActivity.class);
        // Sends the displayed CharSequences, so the receiver sees exactly what the row shows; it
        // switches on the platform whenever a title comes from PSN, as PSNAdapter passes it.
        intent.putExtra("GameTitleFromPSN", gameTitle.getText());
        intent.putExtra("PlatformFromPSN", platform.getText());
        v.getContext().startActivity(intent);
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView gameTitle;
        public TextView platform;
        public SeekBar gameProgressSeekbar;
        public TextView lastPlayed;
        public NetworkImageView trophyImage;

        /**
         * Looks up each child once, so later binds reuse the references instead of searching the
         * row again.
         */
        public ViewHolder(View v) {
            super(v);

            gameTitle = (TextView) v.findViewById(R.id.gameTitle);
            platform = (TextView) v.findViewById(R.id.platform);
            lastPlayed = (TextView) v.findViewById(R.id.lastPlayed);
            trophyImage = (NetworkImageView) v.findViewById(R.id.trophyImage);
            gameProgressSeekbar = (SeekBar) v.findViewById(R.id.gameProgressSeekbar);
            // Consume all touches so the progress bar is display-only
            gameProgressSeekbar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
    }
}

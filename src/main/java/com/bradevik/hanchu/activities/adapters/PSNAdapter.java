/*
 * Binds PSNModel trophy entries to rows inflated from the psn_recycler_view layout. Each row shows
 * the title name, platform, trophy icon, platinum, gold, silver and bronze counts, last update
 * date and a progress bar. Missing trophy counts are displayed as "0". The progress bar is for
 * display only, because its touch listener swallows every touch. The adapter is the click listener
 * for all rows: onClick reads the title and platform text from the tapped row and opens
 * TitleSearchActivity with them.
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

public class PSNAdapter extends RecyclerView.Adapter<PSNAdapter.ViewHolder> implements View.OnClickListener {

    /**
     * Fetched once per adapter, when the adapter is constructed, from the AppControllerActivity
     * singleton.
     */
    private ImageLoader imageLoader = AppControllerActivity.getInstance().getImageLoader();
    private List<PSNModel> psnModelList;

    public PSNAdapter(List<PSNModel> psnModelList) {
        this.psnModelList = psnModelList;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.psn_recycler_view, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(itemView);
        // One listener instance serves all rows, and onClick tells rows apart only by the title
        // and platform text inside the clicked view.
        itemView.setOnClickListener(this);
        return viewHolder;

    }


    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {

        PSNModel psn = psnModelList.get(i);
        viewHolder.gameTitle.setText(psn.getTrophyTitleName());
        viewHolder.platform.setText(psn.getTrophyTitlePlatfrom());
        // No error drawable is set here, unlike the other list adapters.
        viewHolder.trophyImage.setImageUrl(psn.getTrophyTitleIconUrl(), imageLoader);

        // Each of the four counts falls back to "0" when the model holds null, so a title with no
        // platinum data shows 0 rather than blank text. Non-null values are shown as given.
        if (psn.getPlatinum() == null) { viewHolder.platinumTextView.setText("0"); }
        else { viewHolder.platinumTextView.setText(psn.getPlatinum()); }

        if (psn.getGold() == null) { viewHolder.goldTextView.setText("0"); }
        else { viewHolder.goldTextView.setText(psn.getGold()); }

        if (psn.getSilver() == null) { viewHolder.silverTextView.setText("0"); }
        else { viewHolder.silverTextView.setText(psn.getSilver()); }

        if (psn.getBronze() == null) { viewHolder.bronzeTextView.setText("0"); }
        else { viewHolder.bronzeTextView.setText(psn.getBronze()); }

        viewHolder.lastPlayedDate.setText(psn.getLastUpdateDate());

        // Progress is applied only when it is non-null, and it must then be a decimal integer
        // string or parseInt throws NumberFormatException. For example, "45" sets the bar to 45.
        if (psn.getProgress() != null) { viewHolder.gameProgressSeekbar.setProgress(Integer.parseInt(psn.getProgress())); }
    }


    @Override
    public void onClick(View view) {
        // The cast assumes the clicked view is the inflated row root, which holds the gameTitle
        // and platform children.
        ViewGroup vg = (ViewGroup) view;
        TextView titleTV = (TextView) vg.findViewById(R.id.gameTitle);
        TextView platformTV = (TextView) vg.findViewById(R.id.platform);

        Intent intent = new Intent(view.getContext(), TitleSearchActivity.class);
        // Sends the displayed title and platform text, exactly as onBindViewHolder last wrote
        // them, as search input for TitleSearchActivity.
        intent.putExtra("GameTitleFromPSN", titleTV.getText());
        intent.putExtra("PlatformFromPSN", platformTV.getText());
        view.getContext().startActivity(intent);
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty, giving zero rows.
        return (psnModelList == null) ? 0 : psnModelList.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {

        public TextView gameTitle;
        public TextView platform;
        public TextView lastPlayedDate;
        public NetworkImageView trophyImage;
        public SeekBar gameProgressSeekbar;
        public TextView platinumTextView;
        public TextView goldTextView;
        public TextView silverTextView;
        public TextView bronzeTextView;


        public ViewHolder(View itemView) {
            super(itemView);

            gameTitle = (TextView) itemView.findViewById(R.id.gameTitle);
            platform = (TextView) itemView.findViewById(R.id.platform);
            lastPlayedDate = (TextView) itemView.findViewById(R.id.lastPlayedDate);
            trophyImage = (NetworkImageView) itemView.findViewById(R.id.trophyImage);
            gameProgressSeekbar = (SeekBar) itemView.findViewById(R.id.gameProgressSeekbar);
            platinumTextView = (TextView) itemView.findViewById(R.id.platinumTextView);
            goldTextView = (TextView) itemView.findViewById(R.id.goldTextView);
            silverTextView = (TextView) itemView.findViewById(R.id.silverTextView);
            bronzeTextView = (TextView) itemView.findViewById(R.id.bronzeTextView);

            // Disables seekbar
            gameProgressSeekbar.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    return true; // the listener has consumed the event
                }
            });

        }
    }

}

/*
 * Shows a list of XboxModel entries in a RecyclerView, inflating one xbox_recycler_view row per
 * entry and filling it with a name, two read-only seek bars for the achievement and gamerscore
 * totals, and a last-played text. The adapter keeps the list passed to its constructor by
 * reference, so a caller that changes that list must call the adapter's notify methods for the
 * rows to update.
 */
package com.bradevik.hanchu.activities.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.bradevik.hanchu.R;
import com.bradevik.hanchu.activities.login.AppControllerActivity;
import com.bradevik.hanchu.models.XboxModel;

import java.util.List;

public class XboxAdapter extends RecyclerView.Adapter<XboxAdapter.ViewHolder> {

    private List<XboxModel> xboxModelList;
    private ImageLoader imageLoader = AppControllerActivity.getInstance().getImageLoader();

    public XboxAdapter(List<XboxModel> xboxModelList) {
        this.xboxModelList = xboxModelList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.xbox_recycler_view, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // The two totals arrive as strings and must be decimal integers, since Integer.parseInt
        // throws NumberFormatException on anything else, such as "" or "12.5"; setProgress then
        // clamps a value above the bar's max to that max.
        XboxModel xbox = xboxModelList.get(i);
        viewHolder.name.setText(xbox.getName());
        viewHolder.achievementsSeekbar.setProgress(Integer.parseInt(xbox.getTotalAchievements()));
        viewHolder.gamescoreSeekbar.setProgress(Integer.parseInt(xbox.getTotalGamerscore()));
        viewHolder.lastPlayedDate.setText(xbox.getLastPlayed());
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of throwing, so the adapter can be attached before
        // data arrives.
        return (xboxModelList == null) ? 0 : xboxModelList.size();
    }

    /**
     * Holds the row's views, looked up once per inflated row, so that binding a recycled row does
     * not search the view tree again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        public TextView name;
        public SeekBar achievementsSeekbar;
        public SeekBar gamescoreSeekbar;
        public TextView lastPlayed;
        public TextView lastPlayedDate;

        public ViewHolder(View itemView) {
            super(itemView);

            name = (TextView) itemView.findViewById(R.id.name);
            achievementsSeekbar = (SeekBar) itemView.findViewById(R.id.achievementsSeekbar);
            gamescoreSeekbar = (SeekBar) itemView.findViewById(R.id.gamescoreSeekbar);
            lastPlayed = (TextView) itemView.findViewById(R.id.lastPlayed);
            lastPlayedDate = (TextView) itemView.findViewById(R.id.lastPlayedDate);

            // Seekbars are display-only: swallow touches
            achievementsSeekbar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });

            gamescoreSeekbar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
        }
    }
}

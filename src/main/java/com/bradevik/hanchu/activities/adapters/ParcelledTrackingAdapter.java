/*
 * Lists the tracking events of a parcel, one row each with city, message and timestamp, plus a dot
 * whose image depends on the event's tag. The adapter keeps the caller's list and only reads it,
 * and rows have no click handling.
 */
package com.bradevik.hanchu.activities.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.bradevik.hanchu.R;
import com.bradevik.hanchu.activities.login.AppControllerActivity;
import com.bradevik.hanchu.models.ParcelledTrackingModel;

import java.util.List;

public class ParcelledTrackingAdapter extends RecyclerView.Adapter<ParcelledTrackingAdapter.ViewHolder> {

    /**
     * May be null, in which case getItemCount reports 0 and no row is bound.
     */
    private List<ParcelledTrackingModel> parcelledTrackingModels;
    private ImageLoader imageLoader = AppControllerActivity.getInstance().getImageLoader();

    public ParcelledTrackingAdapter(List<ParcelledTrackingModel> myOpentDataset) {
        this.parcelledTrackingModels = myOpentDataset;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemLayoutView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.tracking_recycler_view, viewGroup, false);
        return new ViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {

        ParcelledTrackingModel parcelledTrackingModel = parcelledTrackingModels.get(position);
        // All three texts are rewritten on every bind, replacing whatever a recycled row showed
        // before.
        viewHolder.city.setText(parcelledTrackingModel.getCity());
        viewHolder.message.setText(parcelledTrackingModel.getMessage());
        viewHolder.timestamp.setText(parcelledTrackingModel.getTimestamp());

        // Tags match exactly and case-sensitively: "Exception" gets the red dot, while "exception"
        // falls to the default. The tag must not be null, because a switch on a null String throws
        // NullPointerException.
        switch(parcelledTrackingModel.getTag()) {
            case "Delivery Attempted":
                viewHolder.dot.setImageResource(R.drawable.circle_dot_red);
                break;
            case "Returning To Origin":
                viewHolder.dot.setImageResource(R.drawable.circle_dot_red);
                break;
            case "Returned To Origin":
                viewHolder.dot.setImageResource(R.drawable.circle_dot_red);
                break;
            case "Exception":
                viewHolder.dot.setImageResource(R.drawable.circle_dot_red);
                break;
            // Other tags get the normal dot, so a recycled row does not keep the red image of an
            // earlier problem event.
            default:
                viewHolder.dot.setImageResource(R.drawable.tracking_dot);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return parcelledTrackingModels == null ? 0 : parcelledTrackingModels.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public TextView city;
        public TextView message;
        public TextView timestamp;
        public ImageView dot;

        /**
         * Caches the four child views found by id in tracking_recycler_view, so binding does no
         * lookups.
         */
        public ViewHolder(View v) {
            super(v);

            city = (TextView) v.findViewById(R.id.city);
            message = (TextView) v.findViewById(R.id.message);
            timestamp = (TextView) v.findViewById(R.id.timestamp);
            dot = (ImageView) v.findViewById(R.id.dot);
        }
    }
}

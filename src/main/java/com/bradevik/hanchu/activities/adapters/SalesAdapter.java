/*
 * Shows sale records and opens ViewGameProfileActivity for the tapped game. It uses the same
 * PurchasesModel data and purchases_listing row layout as the purchases list. onBindViewHolder
 * fills the row's text views, and onClick reads only the title and the record id back from the
 * tapped row, because one listener serves all rows. The FromSales extra marks the launch as coming
 * from this list.
 */
package com.bradevik.hanchu.activities.adapters;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.bradevik.hanchu.R;
import com.bradevik.hanchu.activities.ViewGameProfileActivity;
import com.bradevik.hanchu.activities.login.AppControllerActivity;
import com.bradevik.hanchu.models.PurchasesModel;

import java.util.List;

public class SalesAdapter extends RecyclerView.Adapter<SalesAdapter.ViewHolder> implements View.OnClickListener {

    /**
     * May be null; getItemCount then gives 0.
     */
    private List<PurchasesModel> purchasesModels;
    /**
     * Taken from the AppControllerActivity singleton when the adapter is created, so that instance
     * must already exist.
     */
    private ImageLoader imageLoader = AppControllerActivity.getInstance().getImageLoader();

    public SalesAdapter(List<PurchasesModel> myOpentDataset) {
        this.purchasesModels = myOpentDataset;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemLayoutView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.purchases_listing, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(itemLayoutView);
        // The adapter itself is attached as the listener to every row, so onClick cannot use a
        // position and must read the tapped row's views.
        itemLayoutView.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {

            // Each field below is rewritten on every call, so a recycled row shows the new item's
            // values for them.
            PurchasesModel purchasesModel = purchasesModels.get(position);
            viewHolder.bookingId.setText(purchasesModel.getShipperBookingId());
            viewHolder.fullAddress.setText(purchasesModel.getFullAddress());
            viewHolder.gameTitle.setText(purchasesModel.getName());
            viewHolder.platform.setText(purchasesModel.getPlatform());
            viewHolder.price.setText(String.valueOf(purchasesModel.getPrice()));
            // The record id is bound as text so that onClick can pass it on as GameIdFromAdapter.
            viewHolder.id.setText(purchasesModel.get_id());
            viewHolder.date.setText(purchasesModel.getPaymentDate());
            viewHolder.txnId.setText(purchasesModel.getPaymentSystemId());
            viewHolder.status.setText(purchasesModel.getStatus());
            viewHolder.gameImage.setImageUrl(purchasesModel.getCoverImage(), imageLoader);
            viewHolder.gameImage.setErrorImageResId(R.drawable.menu_hanchu);
        viewHolder.gameImageLink.setText(purchasesModel.getCoverImage());
        }

    @Override
    public int getItemCount() {
        return purchasesModels == null ? 0 : purchasesModels.size();
    }

    @Override
    public void onClick(View v) {
        // The row root must be a ViewGroup for this cast, and the lookups stay inside the tapped
        // row.
        ViewGroup view = (ViewGroup) v;
        TextView gameTitle = (TextView) view.findViewById(R.id.gameTitle);
        TextView gameId = (TextView) view.findViewById(R.id.id);

        Intent intent = new Intent(v.getContext(), ViewGameProfileActivity.class);
        intent.putExtra("GameTitleFromAdapter", gameTitle.getText());
        intent.putExtra("GameIdFromAdapter", gameId.getText());
        // Sent as the string "true", not a boolean, so the receiver must read it as a String
        // extra.
        intent.putExtra("FromSales", "true");
        v.getContext().startActivity(intent);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public TextView user;
        public TextView bookingId;
        public TextView fullAddress;
        public TextView gameTitle;
        public TextView platform;
        public NetworkImageView gameImage;
        public TextView gameImageLink;
        public TextView price;
        public TextView date;
        public TextView txnId;
        public TextView status;
        public RatingBar gameRating;
        public TextView id;
        public TextView seller;

        /**
         * The layout must contain each id bound in onBindViewHolder, because findViewById returns
         * null for a missing id and the later setText would then throw.
         */
        public ViewHolder(View v) {
            super(v);

            bookingId = (TextView) v.findViewById(R.id.bookingId);
            fullAddress = (TextView) v.findViewById(R.id.fullAddress);
            gameTitle = (TextView) v.findViewById(R.id.gameTitle);
            platform = (TextView) v.findViewById(R.id.platform);
            gameImage = (NetworkImageView) v.findViewById(R.id.gameImage);
            gameImageLink = (TextView) v.findViewById(R.id.gameImageLink);
            price = (TextView) v.findViewById(R.id.price);
            date = (TextView) v.findViewById(R.id.date);
            txnId = (TextView) v.findViewById(R.id.txnId);
            status = (TextView) v.findViewById(R.id.status);
            gameRating = (RatingBar) v.findViewById(R.id.gameRating);
            id = (TextView) v.findViewById(R.id.id);
            seller = (TextView) v.findViewById(R.id.seller);
        }
    }
}

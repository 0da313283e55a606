/*
 * Shows purchase records as rows and, on a tap, opens PurchasesDetailsActivity with every
 * displayed field. onBindViewHolder writes each PurchasesModel field into a text view, including
 * the record id and the cover image URL as plain text. onClick then rebuilds the intent from those
 * texts, because the one shared listener does not know which position was tapped. Any field the
 * details screen needs must therefore first be bound into a view of the row. The extra keys here
 * must match the ones the receiving activity reads.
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
import com.bradevik.hanchu.activities.PurchasesDetailsActivity;
import com.bradevik.hanchu.activities.login.AppControllerActivity;
import com.bradevik.hanchu.models.PurchasesModel;

import java.util.List;

public class PurchasesAdapter extends RecyclerView.Adapter<PurchasesAdapter.ViewHolder> implements View.OnClickListener {

    /**
     * Null is allowed; getItemCount returns 0 for it.
     */
    private List<PurchasesModel> purchasesModels;
    /**
     * Taken from the AppControllerActivity singleton at construction, so that instance must
     * already exist.
     */
    private ImageLoader imageLoader = AppControllerActivity.getInstance().getImageLoader();

    public PurchasesAdapter(List<PurchasesModel> myOpentDataset) {
        this.purchasesModels = myOpentDataset;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemLayoutView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.purchases_listing, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(itemLayoutView);
        // The adapter itself is the click listener for every row, which is why onClick reads the
        // data back out of the clicked view.
        itemLayoutView.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {

        PurchasesModel purchasesModel = purchasesModels.get(position);
        viewHolder.bookingId.setText(purchasesModel.getShipperBookingId());
        viewHolder.fullAddress.setText(purchasesModel.getFullAddress());
        viewHolder.city.setText(purchasesModel.getCity());
        viewHolder.country.setText(purchasesModel.getCountry());
        viewHolder.gameTitle.setText(purchasesModel.getName());
        viewHolder.platform.setText(purchasesModel.getPlatform());
        // Converted with String.valueOf, so the price shows in Java's default text form for its
        // type with no currency symbol, and the details screen receives that same text.
        viewHolder.price.setText(String.valueOf(purchasesModel.getPrice()));
        viewHolder.id.setText(purchasesModel.get_id());
        viewHolder.date.setText(purchasesModel.getPaymentDate());
        viewHolder.txnId.setText(purchasesModel.getPaymentSystemId());
        viewHolder.status.setText(purchasesModel.getStatus());
        viewHolder.gameImage.setImageUrl(purchasesModel.getCoverImage(), imageLoader);
        viewHolder.gameImage.setErrorImageResId(R.drawable.menu_hanchu);
        // Stores the cover URL as text so that onClick can pass it on as GameImageFromPurchases.
        viewHolder.gameImageLink.setText(purchasesModel.getCoverImage());
    }

    @Override
    public int getItemCount() {
        return purchasesModels == null ? 0 : purchasesModels.size();
    }

    @Override
    public void onClick(View v) {
        // The cast needs the row root to be a ViewGroup; each lookup finds the child with that id
        // inside this row only, so all values belong to the tapped item.
        ViewGroup view = (ViewGroup) v;
        TextView bookingId = (TextView) view.findViewById(R.id.bookingId);
        TextView gameId = (TextView) view.findViewById(R.id.id);
        TextView fullAddress = (TextView) view.findViewById(R.id.fullAddress);
        TextView city = (TextView) view.findViewById(R.id.city);
        TextView country = (TextView) view.findViewById(R.id.country);
        TextView gameImageLink = (TextView) view.findViewById(R.id.gameImageLink);
        TextView gameTitle = (TextView) view.findViewById(R.id.gameTitle);
        TextView platform = (TextView) view.findViewById(R.id.platform);
        TextView date = (TextView) view.findViewById(R.id.date);
        TextView txnId = (TextView) view.findViewById(R.id.txnId);
        TextView status = (TextView) view.findViewById(R.id.status);
        TextView price = (TextView) view.findViewById(R.id.price);

        Intent intent = new Intent(v.getContext(), PurchasesDetailsActivity.class);
        // Every extra is a CharSequence read from a view, so the receiver gets text exactly as
        // displayed, for example the price string rather than a number.
        intent.putExtra("BookingIdFromPurchases", bookingId.getText());
        intent.putExtra("GameIdFromPurchases", gameId.getText());
        intent.putExtra("FullAddressFromPurchases", fullAddress.getText());
        intent.putExtra("CityFromPurchases", city.getText());
        intent.putExtra("CountryFromPurchases", country.getText());
        intent.putExtra("GameImageFromPurchases", gameImageLink.getText());
        intent.putExtra("GameTitleFromPurchases", gameTitle.getText());
        intent.putExtra("PlatformFromPurchases", platform.getText());
        intent.putExtra("DateFromPurchases", date.getText());
        intent.putExtra("TxnIdFromPurchases", txnId.getText());
        intent.putExtra("StatusFromPurchases", status.getText());
        intent.putExtra("PriceFromPurchases", price.getText());
        v.getContext().startActivity(intent);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public TextView user;
        public TextView bookingId;
        public TextView fullAddress;
        public TextView city;
        public TextView country;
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
         * Caches the row's child views by id so each bind reuses them instead of searching the
         * layout again.
         */
        public ViewHolder(View v) {
            super(v);

            bookingId = (TextView) v.findViewById(R.id.bookingId);
            fullAddress = (TextView) v.findViewById(R.id.fullAddress);
            city = (TextView) v.findViewById(R.id.city);
            country = (TextView) v.findViewById(R.id.country);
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

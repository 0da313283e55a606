/*
 * Binds OrderModel purchases to rows inflated from the purchases_listing layout. Each row shows
 * the name, category, seller price in rupees, id, seller, payment date and cover image. The
 * adapter is the click listener for every row. onClick reads the title and id back from the tapped
 * row and opens ViewGameProfileActivity with the same extra keys that GameAdapter uses, so the
 * profile screen receives purchases and listings the same way. The list is kept by reference, and
 * a null list yields no rows.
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
import com.bradevik.hanchu.models.OrderModel;
import com.bradevik.hanchu.viewHandlers.AnimatedNetworkImageView;

import java.util.List;
import java.util.Random;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.ViewHolder> implements View.OnClickListener {

    /**
     * Fetched once per adapter, when the adapter is constructed, from the AppControllerActivity
     * singleton.
     */
    private ImageLoader imageLoader = AppControllerActivity.getInstance().getImageLoader();
    private List<OrderModel> orderModels;

    public OrderAdapter(List<OrderModel> order) {
        this.orderModels = order;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.purchases_listing, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(itemView);
        // One listener instance serves all rows, and onClick tells rows apart only by reading the
        // clicked view's children.
        itemView.setOnClickListener(this);
        return viewHolder;


    }


    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {

        OrderModel order = orderModels.get(i);
        viewHolder.gameTitle.setText(order.getName());
        // The row's platform view is filled with the order's category, not a platform value.
        viewHolder.platform.setText(order.getCategory());
        // The seller price gets the rupee sign prefixed as-is, so a seller price of 450 shows as
        // ₹450.
        viewHolder.price.setText("\u20B9" + order.getSellerPrice());
        viewHolder.id.setText(order.get_id());
        viewHolder.seller.setText(order.getSeller());
        viewHolder.date.setText(order.getPaymentDate());
        viewHolder.gameImage.setImageUrl(order.getCoverImage(), imageLoader);
        // The error drawable is what the view falls back to if the cover image cannot be loaded.
        viewHolder.gameImage.setErrorImageResId(R.drawable.menu_hanchu);

        // Randomly selects background color from the Hanchu Default Colors
        int[] hanchuColors = AppControllerActivity.getInstance().getResources().getIntArray(R.array.hanchuColors);
        // A new Random on every bind means a rebound row may get a different background. With n
        // colors, nextInt(n) gives an index from 0 to n-1, and an empty array would make nextInt
        // throw.
        int randomHanchuColor = hanchuColors[new Random().nextInt(hanchuColors.length)];
        viewHolder.gameImageLayout.setBackgroundColor(randomHanchuColor);

    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public TextView user;
        public TextView gameTitle;
        public TextView platform;
        public AnimatedNetworkImageView gameImage;
        public TextView price;
        public TextView date;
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
            date = (TextView) itemView.findViewById(R.id.date);
            gameRating = (RatingBar) itemView.findViewById(R.id.gameRating);
            id = (TextView) itemView.findViewById(R.id.id);
            seller = (TextView) itemView.findViewById(R.id.seller);
            gameImageLayout = (RelativeLayout) itemView.findViewById(R.id.gameImageLayout);

        }
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty, giving zero rows.
        return (orderModels == null) ? 0 : orderModels.size();
    }


    @Override
    public void onClick(View view) {
        // The cast assumes the clicked view is the inflated row root, which holds the gameTitle
        // and id children.
        ViewGroup vg = (ViewGroup) view;
        TextView titleTV = (TextView) vg.findViewById(R.id.gameTitle);
        TextView idTV = (TextView) vg.findViewById(R.id.id);

        Intent intent = new Intent(view.getContext(), ViewGameProfileActivity.class);
        // These extra keys match the ones GameAdapter sends, and the values are the texts
        // onBindViewHolder last wrote into this row.
        intent.putExtra("GameTitleFromAdapter", titleTV.getText());
        intent.putExtra("GameIdFromAdapter", idTV.getText());
        view.getContext().startActivity(intent);
    }

}

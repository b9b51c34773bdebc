/*
 * Shows payment options as a RecyclerView grid, one cell per
 * PaymentOptionActivity.PaymentOptionInfo with its name and icon. The constructor turns the given
 * width and height into pixel sizes through calculateSize. Each ViewHolder reads those adapter
 * fields when it is built, to size its cell and icon, so the sizes must exist before the first
 * holder is created. Binding fills the text and icon, tags the cell with its position and tags the
 * row view with its info object.
 */
package com.jalvivio.client.android.app.orderahead.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.activity.PaymentOptionActivity;
import com.jalvivio.client.android.app.orderahead.helper.Utils;

import java.util.List;

public class PaymentOptionGridAdapter extends RecyclerView.Adapter<PaymentOptionGridAdapter.ViewHolder> {
    private Activity activity;
    int width = 0, height = 0;
    private List<PaymentOptionActivity.PaymentOptionInfo> paymentOptionInfos;
    /**
     * Pixel sizes derived from width and height by calculateSize and read by every ViewHolder
     * constructor.
     */
    int paymentImageWidth, paymentImageHeight, paymentImageLeftRightPadding;
    int contentLayoutWidth, contentLayoutHeight;

    public PaymentOptionGridAdapter(Activity activity,int width,int height, List<PaymentOptionActivity.PaymentOptionInfo> paymentOptionInfos) {
        this.activity = activity;
        this.height = height;
        this.width = width;
        this.paymentOptionInfos = paymentOptionInfos;
        // Must run here, before any holder exists, because ViewHolder copies these sizes into
        // layout params only once, at creation.
        calculateSize();
    }


    @Override
    public PaymentOptionGridAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.payment_option_grid_item, parent, false);

        return new ViewHolder(itemView);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(PaymentOptionGridAdapter.ViewHolder holder, int position) {


        // - get element from your dataset at this position
        PaymentOptionActivity.PaymentOptionInfo paymentOptionInfo=paymentOptionInfos.get(position);
        String optionName=paymentOptionInfo.getOptionName();
        // The icon is held as a long and cast back to an int drawable resource id when bound.
        long optionImage=paymentOptionInfo.getImageIcon();


        // - replace the contents of the view with that element
        holder.paymentTextView.setText(optionName);
        holder.paymentOptionImageView.setImageDrawable(activity.getResources().getDrawable((int)optionImage));
        holder.contentLayout.setTag(position);
        // The cell carries its position and the row view carries the whole info object, so code
        // holding either view can get back to the item.
        holder.view.setTag(paymentOptionInfo);
    }


    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return paymentOptionInfos.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout contentLayout;
        ImageView paymentOptionImageView;
        TextView paymentTextView;
        LinearLayout contentImageLayout;
        View view;

        public ViewHolder(View itemView) {
            super(itemView);
            this.view=itemView;
            contentLayout = (LinearLayout) view.findViewById(R.id.contentLayout);
            contentImageLayout = (LinearLayout) view.findViewById(R.id.contentImageLayout);
            paymentOptionImageView = (ImageView) view.findViewById(R.id.paymentOptionImageView);
            paymentTextView = (TextView) view.findViewById(R.id.paymentTextView);

            // The cast needs contentLayout's parent in the item layout to be a RelativeLayout, and
            // the icon's parent below to be a LinearLayout, or a ClassCastException is thrown
            // here. With a padding of 26 the bottom margin is 78.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, paymentImageLeftRightPadding * 3);
            layoutParams.width=contentLayoutWidth;
            layoutParams.height=contentLayoutHeight;
            contentLayout.setLayoutParams(layoutParams);


            LinearLayout.LayoutParams  paymentLayoutParams= (LinearLayout.LayoutParams)paymentOptionImageView.getLayoutParams();

            // Half the padding on each side, so 26 gives 13 left and 13 right.
            paymentLayoutParams.setMargins(paymentImageLeftRightPadding/2, 0, paymentImageLeftRightPadding/2, 0);
            paymentLayoutParams.width=paymentImageWidth;
            paymentLayoutParams.height=paymentImageHeight;
            paymentOptionImageView.setLayoutParams(paymentLayoutParams);


            Utils.convertTextViewFont(activity, Utils.HEADLINES_FONT_TYPE, paymentTextView);



        }
    }

    private void calculateSize(){

        // Fractions of the given size, truncated to int. For width 1080 and height 1920 this gives
        // a 306 by 257 cell, a 159 square icon and a padding of 26.
        contentLayoutWidth= (int) (width*0.2840);
        contentLayoutHeight=(int)(height*0.1343);
        paymentImageWidth=(int)(width*0.1481);
        paymentImageHeight=paymentImageWidth;
        paymentImageLeftRightPadding=(int)(width*0.0247);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView only reuses a holder for the same
        // position.
        return position;
    }
}

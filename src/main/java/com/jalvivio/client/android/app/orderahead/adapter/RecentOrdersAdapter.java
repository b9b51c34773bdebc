/*
 * Lists past orders in a RecyclerView, one row per OrderDetails showing vendor name, time placed
 * and total. The constructor derives margins and arrow size from the given width and height, and
 * MyViewHolder applies them once when each row is created. Binding looks up the row's views again,
 * formats the time according to the current API provider and installs a click handler. A tap
 * passes the tapped order to the hosting RecentOrdersActivity through fetchRestaurantsById,
 * guarded by the static isClicked flag that the activity also resets.
 */
package com.jalvivio.client.android.app.orderahead.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.activity.RecentOrdersActivity;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiProvider;
import com.jalvivio.client.android.app.orderahead.api.model.OrderDetails;
import com.jalvivio.client.android.app.orderahead.helper.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class RecentOrdersAdapter extends RecyclerView.Adapter<RecentOrdersAdapter.MyViewHolder> {
    /**
     * Shared by all rows. Each holder constructor and each bind overwrites them, so they point at
     * whichever row was last created or bound.
     */
    TextView storeNameTextView, itemDateTextView, itemPriceTextView;
    ImageView rightArrowIcon;
    LinearLayout contentLayout;
    /**
     * Pixel spacings from calculateSize. They must be set before any holder is created, and the
     * constructor does this.
     */
    int itemNameTopBottomSpace, itemNameLeftRightSpace, itemDateLeftRightSpace,
            itemPriceLeftRightSpace, itemDividerLeftRightSpace, itemDividerTopBottomSpace;
    /**
     * This is static, so one tap blocks further taps in every instance of this adapter. Nothing in
     * this class sets it back to false; RecentOrdersActivity does when its loader goes away.
     */
    public static boolean isClicked = false;
    int width = 0, height = 0;

    private Activity activity;

    private ArrayList<OrderDetails> data;
    private LayoutInflater inflater = null;
    int arrowIconWidth = 0, arrowIconHeight = 0;

    public RecentOrdersAdapter(Activity a, ArrayList<OrderDetails> d, int width, int height) {
        activity = a;
        this.data = d;
        this.height = height;
        this.width = width;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        calculateSize();

    }

    // Create new views (invoked by the layout manager)
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recent_orders_list_items, parent, false);

        return new MyViewHolder(itemView);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        // - get element from your dataset at this position
        OrderDetails orderDetails = data.get(position);

        // A null entry is skipped, so the row keeps whatever its views already show.
        if (orderDetails != null) {
            // Binds into this holder's own views (a re-bound holder is not the last one created).
            contentLayout = (LinearLayout) holder.itemView.findViewById(R.id.contentLayout);
            storeNameTextView = (TextView) holder.itemView.findViewById(R.id.storeNameTextView);
            itemDateTextView = (TextView) holder.itemView.findViewById(R.id.itemDateTextView);
            itemPriceTextView = (TextView) holder.itemView.findViewById(R.id.itemPriceTextView);

            String storeName = orderDetails.getVendorName();
            String orderTotal = orderDetails.getTotal();
            String timePlaced = orderDetails.getTimePlaced();


            ApiProvider.getInstance();
            // The default source pattern uses 24-hour time and the display uses the full month
            // name with 12-hour time, so 14:30 shows as 02:30 PM. Both use the device's default
            // locale.
            SimpleDateFormat timePlacedFormat = new SimpleDateFormat("yyyyMMdd HH:mm");
            SimpleDateFormat displayFormat = new SimpleDateFormat("MMMM dd, hh:mm a");

            // For OPENDINING the source is month/day/year with seconds and AM/PM, and the display
            // uses a short month name. Both are pinned to Locale.US so month names and AM/PM parse
            // and print the same on any device.
            if (ApiProvider.getApiCurrentProvider() == ApiProvider.Provider.OPENDINING) {
                timePlacedFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
                displayFormat = new SimpleDateFormat("MMM dd, hh:mm a", Locale.US);
            }

            Date date = null;
            // If the time fails to parse, the date text is cleared (no earlier row's date stays);
            // the error is only logged.
            try {
                date = timePlacedFormat.parse(timePlaced);
                itemDateTextView.setText(displayFormat.format(date));
            } catch (Exception e) {
                itemDateTextView.setText("");
                e.printStackTrace();
            }

            // Neither value is guarded: a null name, or a total that Double.parseDouble cannot
            // read, throws out of this bind.
            storeNameTextView.setText(storeName.toUpperCase());
            itemPriceTextView.setText(Utils.convertToTwoDecimalWithDollarSymbol(Double.parseDouble(orderTotal)));

            // The position is stored on the view and read back in the listener, so a click acts on
            // the position this row was last bound to.
            contentLayout.setTag(position);

            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();

                    if (isClicked) {
                        return;
                    }

                    if (!isClicked) {
                        // Set before the call, so a tap arriving while fetchRestaurantsById runs
                        // is dropped. It stays true when the call throws or when the host is not a
                        // RecentOrdersActivity.
                        isClicked = true;
                        // If the position is no longer in data, or the fetch fails in any other
                        // way, the exception is only printed.
                        try {
                            if (activity instanceof RecentOrdersActivity)
                                ((RecentOrdersActivity) activity).fetchRestaurantsById(data.get(position));

                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return data.size();
    }


    /**
     * Keeps no fields of its own. It writes the views it finds into the adapter's shared fields
     * and sets their margins, sizes and fonts once, so a rebound holder keeps the spacing from
     * when it was created.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {


        public MyViewHolder(View view) {
            super(view);

            contentLayout = (LinearLayout) view.findViewById(R.id.contentLayout);
            storeNameTextView = (TextView) view.findViewById(R.id.storeNameTextView);
            itemDateTextView = (TextView) view.findViewById(R.id.itemDateTextView);
            itemPriceTextView = (TextView) view.findViewById(R.id.itemPriceTextView);
            rightArrowIcon = (ImageView) view.findViewById(R.id.rightArrowIcon);

            LinearLayout.LayoutParams storeNameTextViewLayoutParams = (LinearLayout.LayoutParams) storeNameTextView.getLayoutParams();
            storeNameTextViewLayoutParams.setMargins(itemNameLeftRightSpace, itemNameTopBottomSpace, 0, 0);
            storeNameTextView.setLayoutParams(storeNameTextViewLayoutParams);

            LinearLayout.LayoutParams itemDateTextViewLayoutParams = (LinearLayout.LayoutParams) itemDateTextView.getLayoutParams();
            itemDateTextViewLayoutParams.setMargins(itemDateLeftRightSpace, 0, 0, 0);
            itemDateTextView.setLayoutParams(itemDateTextViewLayoutParams);

            LinearLayout.LayoutParams itemPriceTextViewLayoutParams = (LinearLayout.LayoutParams) itemPriceTextView.getLayoutParams();
            itemPriceTextViewLayoutParams.setMargins(itemPriceLeftRightSpace, 0, 0, 0);
            itemPriceTextView.setLayoutParams(itemPriceTextViewLayoutParams);

            // This cast needs the arrow's parent to be a RelativeLayout, and the text views above
            // need LinearLayout parents.
            RelativeLayout.LayoutParams rightArrowIconLayoutParams = (RelativeLayout.LayoutParams) rightArrowIcon.getLayoutParams();
            rightArrowIconLayoutParams.height = arrowIconHeight;
            rightArrowIconLayoutParams.width = arrowIconWidth;
            rightArrowIcon.setLayoutParams(rightArrowIconLayoutParams);


            Utils.convertTextViewFont(activity, Utils.SUB_HEADLINES_REGULAR_FONT_TYPE, itemDateTextView, itemPriceTextView);
            Utils.convertTextViewFont(activity, Utils.SUB_HEADLINES_BOLD_FONT_TYPE, storeNameTextView);


        }
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is only reused for the same position.
        return position;
    }

//***********************************calculate size*******************************************************************************************************************************

    private void calculateSize() {
        // Fractions of the given size, truncated to int. For width 1080 and height 1920 the side
        // spacings are 32, the top and bottom spacings 24, and the arrow is 66 square.
        itemNameTopBottomSpace = (int) (height * 0.0130);
        itemNameLeftRightSpace = (int) (width * 0.0300);
        itemDateLeftRightSpace = (int) (width * 0.0300);
        itemPriceLeftRightSpace = (int) (width * 0.0300);
        itemDividerLeftRightSpace = (int) (width * 0.0300);
        itemDividerTopBottomSpace = (int) (height * 0.0130);
        arrowIconWidth = (int) (width * 0.0617);
        arrowIconHeight = arrowIconWidth;
    }
}

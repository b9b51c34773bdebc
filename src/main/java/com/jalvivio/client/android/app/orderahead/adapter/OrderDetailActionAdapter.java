/*
 * Binds OrderDetailsActionInfo rows, each with a name and an icon found by resource name, and
 * sends a tap to one of three methods of the order details screen, chosen by the row's click
 * position. The activity passed in must be an OrderDetailsActivity, because the click handler
 * casts to it. The icon's side is set from the screen width when each holder is created.
 */
package com.jalvivio.client.android.app.orderahead.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.activity.OrderDetailsActivity;
import com.jalvivio.client.android.app.orderahead.helper.Utils;

import java.util.List;

/** The actions of the order details screen; a tap runs the screen's action of the row's click position. */
public class OrderDetailActionAdapter extends RecyclerView.Adapter<OrderDetailActionAdapter.ViewHolder> {
    /**
     * Compared with each action's click position; any other value makes a tap on that row do
     * nothing.
     */
    public static final int ORDER_AGAIN = 0, SAVE_FAVORITE = 1, EMAIL_RECEIPT = 2;
    private final Activity activity;
    private final List<OrderDetailsActivity.OrderDetailsActionInfo> actions;
    private final int iconSize;

    public OrderDetailActionAdapter(Activity activity, List<OrderDetailsActivity.OrderDetailsActionInfo> actions, int width,
                                    int height) {
        this.activity = activity;
        this.actions = actions;
        // For example, a width of 1080 gives 1080 * 0.0617 = 66.6, which truncates to 66 px;
        // height is not used.
        iconSize = (int) (width * 0.0617);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.order_detail_action_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final OrderDetailsActivity.OrderDetailsActionInfo action = actions.get(position);
        holder.name.setText(action.getActionName());
        // The icon is found by its resource name, through Utils.
        holder.icon.setImageResource(Utils.getDrawableResourceID(activity, action.getIconName()));
        holder.itemView.setOnClickListener(v -> {
            // The cast happens at tap time, so binding works whatever the activity is.
            OrderDetailsActivity screen = (OrderDetailsActivity) activity;
            if (action.getClickPosition() == ORDER_AGAIN) {
                screen.makeOrderAgainRequest();
            } else if (action.getClickPosition() == SAVE_FAVORITE) {
                screen.makeSaveFavoritePopup();
            } else if (action.getClickPosition() == EMAIL_RECEIPT) {
                screen.makeEmailReceiptPopup();
            }
        });
    }

    @Override
    public int getItemCount() {
        return actions.size();
    }

    /**
     * Not static, so it can read iconSize and activity.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        ViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.actionIconImageView);
            name = view.findViewById(R.id.actionNameTextView);
            // A width below 17 gives an iconSize of 0, and the layout's own icon size is then
            // kept.
            if (iconSize > 0) {
                // The layout params are changed in place before the view is first laid out, so no
                // request for a new layout is needed.
                icon.getLayoutParams().width = iconSize;
                icon.getLayoutParams().height = iconSize;
            }
            Utils.convertTextViewFont(activity, Utils.SUB_HEADLINES_REGULAR_FONT_TYPE, name);
        }
    }
}

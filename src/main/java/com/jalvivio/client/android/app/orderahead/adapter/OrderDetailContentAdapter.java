/*
 * Binds each line of an order to one row. The row shows "quantity x name", the line's cost, and
 * one text that joins the chosen options and then the special instructions. The adapter keeps the
 * caller's list reference rather than a copy, and its size is the row count, so any change to that
 * list must be followed by a notify call.
 */
package com.jalvivio.client.android.app.orderahead.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.api.model.BasketProduct;
import com.jalvivio.client.android.app.orderahead.api.model.Choice;
import com.jalvivio.client.android.app.orderahead.helper.Utils;

import java.util.ArrayList;
import java.util.List;

/** The products of an order: quantity and name, the chosen options and special instructions, the line's cost. */
public class OrderDetailContentAdapter extends RecyclerView.Adapter<OrderDetailContentAdapter.ViewHolder> {
    private final Activity activity;
    private final List<BasketProduct> products;

    public OrderDetailContentAdapter(Activity activity, List<BasketProduct> products, int width, int height) {
        this.activity = activity;
        this.products = products;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.order_detail_content_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        BasketProduct product = products.get(position);
        holder.name.setText(product.getQuantity() + " x " + product.getName());
        // totalCost must be numeric text: Double.parseDouble throws a NullPointerException on null
        // and a NumberFormatException on anything unparsable, and either one stops the bind.
        holder.cost.setText(Utils.convertToTwoDecimalWithDollarSymbol(Double.parseDouble(product.getTotalCost())));
        List<String> details = new ArrayList<>();
        if (product.getChoices() != null) {
            for (Choice choice : product.getChoices()) {
                // A choice with an empty or null quantity shows its name alone, for example "Extra
                // cheese"; otherwise it shows the quantity as a prefix, as in "2 x Bacon".
                details.add(TextUtils.isEmpty(choice.getQuantity()) ? choice.getName() : choice.getQuantity() + " x " + choice.getName());
            }
        }
        if (!TextUtils.isEmpty(product.getSpecialInstructions())) {
            details.add(product.getSpecialInstructions());
        }
        // Example: two choices plus the instructions "No onions" give "Extra cheese, 2 x Bacon, No
        // onions".
        holder.choices.setText(TextUtils.join(", ", details));
        // The view is hidden when there is nothing to show, so an empty line leaves no blank gap
        // in the row.
        holder.choices.setVisibility(details.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name, cost, choices;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.productNameTextView);
            cost = view.findViewById(R.id.productCostTextView);
            choices = view.findViewById(R.id.productChoicesTextView);
            // The holder is an inner class, so it can reach the adapter's activity. The font is
            // set once per created view, not on every bind.
            Utils.convertTextViewFont(activity, Utils.SUB_HEADLINES_REGULAR_FONT_TYPE, name, cost, choices);
        }
    }
}

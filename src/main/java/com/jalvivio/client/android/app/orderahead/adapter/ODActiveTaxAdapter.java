/*
 * Binds each Tax to a row with its name and its amount formatted as dollars, using the activity
 * only to set the row font. The width, height and flag arguments are not stored. The list is read
 * at bind time, so changes to it show once the adapter is notified.
 */
package com.jalvivio.client.android.app.orderahead.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.api.model.Tax;
import com.jalvivio.client.android.app.orderahead.helper.Utils;

import java.util.List;

/** Tax and fee rows: name and amount. (The last constructor argument is false at every call.) */
public class ODActiveTaxAdapter extends RecyclerView.Adapter<ODActiveTaxAdapter.ViewHolder> {
    private final Activity activity;
    private final List<Tax> taxes;

    public ODActiveTaxAdapter(Activity activity, List<Tax> taxes, int width, int height, boolean flag) {
        this.activity = activity;
        this.taxes = taxes;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.od_active_tax_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.name.setText(taxes.get(position).getName());
        // Formatted by Utils to two decimals with a dollar sign.
        holder.amount.setText(Utils.convertToTwoDecimalWithDollarSymbol(taxes.get(position).getAmount()));
    }

    @Override
    public int getItemCount() {
        return taxes.size();
    }

    /**
     * Not static, so it can reach the adapter's activity for the font.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name, amount;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.taxNameTextView);
            amount = view.findViewById(R.id.taxAmountTextView);
            // The font is set once when the holder is created, not on each bind.
            Utils.convertTextViewFont(activity, Utils.SUB_HEADLINES_REGULAR_FONT_TYPE, name, amount);
        }
    }
}

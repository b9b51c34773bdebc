/*
 * Fills each payment row at checkout from a JSON object, showing the card label and a formatted
 * amount. Missing keys give a blank label part or a blank amount rather than an error. The rows
 * reuse the tax row layout, so the view ids carry tax names.
 */
package com.jalvivio.client.android.app.orderahead.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.helper.Utils;

import org.json.JSONObject;

import java.util.List;

/** The checkout's payment rows {"cardType","cardNumber","amount"}: "Gift Card 1234" and its amount (text or number). */
public class PlaceOrderCardDetailAdapter extends RecyclerView.Adapter<PlaceOrderCardDetailAdapter.ViewHolder> {
    private final Activity activity;
    private final List<JSONObject> rows;

    public PlaceOrderCardDetailAdapter(Activity activity, int width, int height, List<JSONObject> rows) {
        this.activity = activity;
        this.rows = rows;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.od_active_tax_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        JSONObject row = rows.get(position);
        // optString gives "" for a missing key, and trim drops the leftover space. For example, a
        // cardType of "Gift Card" with no cardNumber shows "Gift Card".
        holder.name.setText((row.optString("cardType") + " " + row.optString("cardNumber")).trim());
        // optDouble turns numeric text such as "12.5" into 12.5. It gives NaN when the key is
        // missing or its value does not convert to a number.
        double amount = row.optDouble("amount");
        // A NaN amount leaves the text empty instead of formatting it.
        holder.amount.setText(Double.isNaN(amount) ? "" : Utils.convertToTwoDecimalWithDollarSymbol(amount));
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name, amount;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.taxNameTextView);
            amount = view.findViewById(R.id.taxAmountTextView);
            Utils.convertTextViewFont(activity, Utils.SUB_HEADLINES_REGULAR_FONT_TYPE, name, amount);
        }
    }
}

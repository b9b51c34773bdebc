/*
 * Binds two parallel sequences: labels.get(i) and icons[i] describe the same card, and the row
 * count follows labels, so icons needs at least as many entries. Rows are plain TextViews built in
 * code, with the icon as the left drawable. A tap shows PlaceOrderActivity's static saved-card
 * alert and does not pass on which card was tapped.
 */
package com.jalvivio.client.android.app.orderahead.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvivio.client.android.app.orderahead.activity.PlaceOrderActivity;

import java.util.List;

/** The catering checkout's saved cards, icon and label; a tap asks to confirm paying with that card (the saved-card alert). */
public class CateringSavedCardsAdapter extends RecyclerView.Adapter<CateringSavedCardsAdapter.ViewHolder> {
    private final Activity activity;
    private final int[] icons;
    private final List<String> labels;

    public CateringSavedCardsAdapter(Activity activity, int width, int height, int[] icons, List<String> labels) {
        this.activity = activity;
        this.icons = icons;
        this.labels = labels;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView row = new TextView(activity);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Raw pixel values (16 px), not density-scaled.
        row.setCompoundDrawablePadding(16);
        row.setPadding(0, 16, 0, 16);
        return new ViewHolder(row);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.label.setText(labels.get(position));
        // Zero for the other three sides means no drawable there.
        holder.label.setCompoundDrawablesWithIntrinsicBounds(icons[position], 0, 0, 0);
        // The listener is set on every bind, and PlaceOrderActivity's static alert view must
        // already exist when a row is tapped.
        holder.label.setOnClickListener(v -> PlaceOrderActivity.savedCardAlertMainLayout.setVisibility(View.VISIBLE));
    }

    @Override
    public int getItemCount() {
        return labels.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView label;

        ViewHolder(TextView label) {
            super(label);
            this.label = label;
        }
    }
}

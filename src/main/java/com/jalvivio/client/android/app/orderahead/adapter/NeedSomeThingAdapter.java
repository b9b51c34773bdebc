/*
 * Shows a list of fields in the platform's one-line row layout: each map as "form_name:
 * form_value", anything else as its string form.
 */
package com.jalvivio.client.android.app.orderahead.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Map;

/** The Open Dining order's own fields ({"form_name","form_value"}), one "name: value" row each. */
public class NeedSomeThingAdapter extends RecyclerView.Adapter<NeedSomeThingAdapter.ViewHolder> {
    private final List<Object> fields;

    public NeedSomeThingAdapter(Activity activity, List<Object> fields) {
        // The activity is not kept; rows are inflated from the parent's context.
        this.fields = fields;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Object field = fields.get(position);
        // For example, {"form_name":"Car","form_value":"Blue"} shows "Car: Blue"; a missing key
        // shows as "null", and so does a null entry.
        holder.text.setText(field instanceof Map
                ? ((Map<?, ?>) field).get("form_name") + ": " + ((Map<?, ?>) field).get("form_value") : String.valueOf(field));
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows rather than an exception.
        return fields == null ? 0 : fields.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView text;

        ViewHolder(View view) {
            super(view);
            text = view.findViewById(android.R.id.text1);
        }
    }
}

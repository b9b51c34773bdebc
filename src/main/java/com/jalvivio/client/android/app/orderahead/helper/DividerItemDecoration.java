/*
 * Adds a divider line to a RecyclerView. getItemOffsets reserves the drawable's height under every
 * row, and onDraw paints the drawable in that gap, across the list's width inside its padding.
 * Space is reserved under every row, though nothing is drawn under the last attached child.
 */
package com.jalvivio.client.android.app.orderahead.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/** Draws the given drawable, at its own height, below every row of a list but the last. */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;

    public DividerItemDecoration(Context context, int drawableId) {
        divider = ContextCompat.getDrawable(context, drawableId);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Adds a bottom inset equal to the drawable's intrinsic height to every row, the last one
        // included.
        outRect.set(0, 0, 0, divider.getIntrinsicHeight());
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // getChildCount counts only attached, on-screen children. The skipped child is therefore
        // the bottom-most visible row, which gets no line even when more items follow it
        // off-screen.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            // The line starts below the child's bottom margin. For example, a bottom of 200, a
            // margin of 8 and a drawable height of 2 give bounds from 208 to 210.
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
            divider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(),
                    top + divider.getIntrinsicHeight());
            divider.draw(canvas);
        }
    }
}

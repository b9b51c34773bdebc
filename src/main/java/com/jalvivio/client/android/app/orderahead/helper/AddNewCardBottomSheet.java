package com.jalvivio.client.android.app.orderahead.helper;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.jalvivio.client.android.app.orderahead.R;

/**
 * The add-card sheet of the checkout: its expiry field (the one the host reads). A tap on it asks the host
 * (RemainderInterface) to open the month/year picker, which writes expMonth, expYear and the field's text.
 */
public class AddNewCardBottomSheet {
    public static int expMonth;
    public static int expYear;
    public static EditText expiryEditText;

    /** Builds the sheet (not shown yet), sized from the screen's width. */
    public BottomSheetDialog addNewCardBottomSheet(Activity activity, int width, int height, final RemainderInterface remainder) {
        BottomSheetDialog dialog = new BottomSheetDialog(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.add_new_card_bottom_sheet, null);
        int padding = (int) (width * 0.0444);
        view.setPadding(padding, padding, padding, padding);
        expiryEditText = view.findViewById(R.id.sheetExpiryEditText);
        expiryEditText.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                remainder.RemainderUpdate();
            }
            return true;
        });
        view.findViewById(R.id.sheetDoneButton).setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(view);
        return dialog;
    }
}

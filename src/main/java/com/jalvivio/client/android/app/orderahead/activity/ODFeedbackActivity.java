package com.jalvivio.client.android.app.orderahead.activity;

/** Open Dining feedback on the order sent under OD_Order_ID; the order-placed screen then takes no second one. */
public class ODFeedbackActivity extends FeedbackActivity {
    public static String OD_Order_ID = "OD_Order_ID";

    @Override
    protected String orderIdKey() {
        return OD_Order_ID;
    }

    @Override
    protected void onFeedbackSent() {
        OrderPlacedActivity.isODFeedbackGiven = true;
    }
}

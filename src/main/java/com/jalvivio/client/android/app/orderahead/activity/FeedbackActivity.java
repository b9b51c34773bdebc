/*
 * Collects a star rating and a free-text comment for one order and posts them as a JSON body
 * through ApiService, with this activity as the listener that gets the answer in onResponse or
 * onError. A submission goes out only when there is a non-zero rating or a non-blank comment and
 * the network is up; otherwise a toast or the connection alert is shown. On success the
 * onFeedbackSent hook runs first, then a thanks toast, then the screen closes. The order id is
 * read from the extra named by orderIdKey, which a subclass may override.
 */
package com.jalvivio.client.android.app.orderahead.activity;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiService;
import com.jalvivio.client.android.app.orderahead.api.listeners.NetworkListener;
import com.jalvivio.client.android.app.orderahead.base.BaseActivity;
import com.jalvivio.client.android.app.orderahead.helper.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/** Feedback on the order sent under "OrderIdArg": a rating and a comment, posted to the ordering service. */
public class FeedbackActivity extends BaseActivity implements NetworkListener {
    private RatingBar ratingBar;
    private EditText commentEditText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        ((TextView) findViewById(R.id.slideMenuTitleTextView)).setText(R.string.order_placed_feedback_text);
        // The back arrow only closes this screen, while the home icon leaves for the home screen.
        findViewById(R.id.slideMenuImageView).setOnClickListener(v -> finish());
        findViewById(R.id.slideMenuHomeImageView).setOnClickListener(v -> Utils.showHomeScreen(this));
        ratingBar = findViewById(R.id.feedbackRatingBar);
        commentEditText = findViewById(R.id.feedbackCommentEditText);
        findViewById(R.id.feedbackSubmitTextView).setOnClickListener(v -> submit());
    }

    /** The extra that carries the order id. */
    protected String orderIdKey() {
        return OrderPlacedActivity.ORDER_ID_ARG;
    }

    private void submit() {
        String comment = commentEditText.getText().toString().trim();
        // A blank comment (after trim) with no stars is refused, but either one alone is enough to
        // submit.
        if (ratingBar.getRating() == 0 && comment.isEmpty()) {
            Toast.makeText(this, R.string.feedback_required_text, Toast.LENGTH_SHORT).show();
        } else if (Utils.isNetworkAvailable(this)) {
            JSONObject body = new JSONObject();
            try {
                // The cast drops any fraction of the rating, so 3.5 stars is sent as 3.
                body.put("rating", (int) ratingBar.getRating()).put("comment", comment);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The tag is the runtime class's simple name, so a subclass sends its own tag, and the
            // order id comes from whatever extra orderIdKey names.
            new ApiService(this, this, getClass().getSimpleName()).postOrderFeedback(getIntent().getStringExtra(orderIdKey()), body);
        } else {
            Utils.showInternetConnectionAlertMsg(this);
        }
    }

    /** The feedback was taken. */
    protected void onFeedbackSent() {
    }

    @Override
    public <T> void onResponse(T response, String tagName) {
        // The hook runs before finish, so a subclass can still act while this activity is alive.
        onFeedbackSent();
        Toast.makeText(this, R.string.feedback_thanks_text, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onError(Object error, String tagName) {
        Utils.showServiceErrorMessage(this, error);
    }
}

package com.jalvivio.client.android.app.orderahead.activity;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.base.BaseActivity;
import com.jalvivio.client.android.app.orderahead.helper.PreferencesManager;
import com.jalvivio.client.android.app.orderahead.helper.Utils;
import com.jalvivio.client.android.app.util.AppUtil;

/**
 * Asks a guest for the order's contact: first name, last name, email and phone, keeps them ("firstname", "lastname",
 * "emailaddress", "contactnumber") and goes on to checkout with the card the card screen sent, or to the checkout that
 * the cash and gift card routes opened ("Checkout", see beforeCheckout).
 */
public class ContactInfoActivity extends BaseActivity {
    private static final String CHECKOUT = "Checkout";
    private static final String EMAIL_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)$";
    private EditText firstNameEditText, lastNameEditText, emailEditText, contactNumberEditText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppCompatTheme);
        setContentView(R.layout.activity_contact_info);
        PreferencesManager preferencesManager = new PreferencesManager(this);
        firstNameEditText = findViewById(R.id.firstNameEditText);
        lastNameEditText = findViewById(R.id.lastNameEditText);
        emailEditText = findViewById(R.id.emailEditText);
        contactNumberEditText = findViewById(R.id.contactNumberEditText);
        findViewById(R.id.contactContinueButton).setOnClickListener(v -> {
            if (isValidAllFields()) {
                preferencesManager.setStringValue("firstname", text(firstNameEditText));
                preferencesManager.setStringValue("lastname", text(lastNameEditText));
                preferencesManager.setStringValue("emailaddress", text(emailEditText));
                preferencesManager.setStringValue("contactnumber", text(contactNumberEditText));
                Intent checkout = getIntent().getParcelableExtra(CHECKOUT);
                if (checkout != null) {
                    startActivity(checkout);
                } else {
                    PhoneNumberActivity.showPlaceOrderScreen(this);
                }
            }
        });
    }

    /**
     * What a payment screen opens checkout from: itself for a signed-in user or on Open Dining; for an Olo guest, a
     * context that asks here for the contact first and then opens that checkout (as the card screen does for a card).
     */
    static Context beforeCheckout(Activity activity) {
        if (AppUtil.sPxAPI != null && AppUtil.sPxAPI.isSignedIn() || activity.getResources().getBoolean(R.bool.is_open_dining_enabled)) {
            return activity;
        }
        return new ContextWrapper(activity) {
            @Override
            public void startActivity(Intent checkout) {
                activity.startActivity(new Intent(activity, ContactInfoActivity.class).putExtra(CHECKOUT, checkout));
            }
        };
    }

    /** The fields in order; the first one missing or malformed is named in a toast. */
    private boolean isValidAllFields() {
        String[] names = {"First name", "Last name", "Email", "Phone number"};
        EditText[] fields = {firstNameEditText, lastNameEditText, emailEditText, contactNumberEditText};
        for (int i = 0; i < 3; i++) {
            if (TextUtils.isEmpty(text(fields[i]))) {
                Utils.showToastMessage(this, names[i] + " is" + CardDetailsActivity.WHITE_SPACE + CardDetailsActivity.REQUIRED_FIELD);
                return false;
            }
        }
        if (!text(emailEditText).matches(EMAIL_PATTERN)) {
            Utils.showToastMessage(this, getString(R.string.invalid_email_address));
            return false;
        }
        return PhoneNumberActivity.isValidPhone(this, text(contactNumberEditText));
    }

    private static String text(EditText field) {
        return field.getText().toString().trim();
    }
}

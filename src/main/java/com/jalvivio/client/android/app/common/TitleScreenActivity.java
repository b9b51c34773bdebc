/*
 * Builds each screen in code as one vertical LinearLayout of text rows. The first row is the
 * intent's "title" extra or, when that extra is absent, the runtime subclass's simple name.
 * Subclasses call super.onCreate first so that contentLayout exists, then append their own rows
 * through addText.
 */
package com.jalvivio.client.android.app.common;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalvivio.client.android.app.R;

/** A screen that a home tile only opens: it shows the "title" it is sent, or its own name. */
public class TitleScreenActivity extends AppCompatActivity {
    protected LinearLayout contentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        String title = getIntent().getStringExtra("title");
        addText(R.id.screenTitleTextView, title != null ? title : getClass().getSimpleName());
        setContentView(contentLayout);
    }

    /**
     * Appends a 20sp row with the given view id to contentLayout and returns it, so the caller can
     * change its text later.
     */
    protected TextView addText(int id, String text) {
        TextView textView = new TextView(this);
        textView.setId(id);
        textView.setText(text);
        textView.setTextSize(20);
        textView.setPadding(32, 32, 32, 0);
        contentLayout.addView(textView);
        return textView;
    }
}

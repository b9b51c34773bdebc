/*
 * Gets the option groups from LargeDataHandler by the key in the intent, shows them all expanded
 * in an editable list, and on Done sends the caller back the positions it was opened with. The
 * choices are not in the result intent: getUpdatedOptionGroupList is called first so that they are
 * applied to the group objects themselves.
 */
package com.jalvivio.client.android.app.orderahead.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.adapter.AddItemQuantityAdapter;
import com.jalvivio.client.android.app.orderahead.api.model.OptionGroup;
import com.jalvivio.client.android.app.orderahead.base.BaseActivity;
import com.jalvivio.client.android.app.orderahead.helper.LargeDataHandler;

import java.util.ArrayList;

/**
 * The sub-options of one option ("OptionsGroup", through LargeDataHandler): the user picks them by the groups' rules
 * and Done returns RESULT_OK with the choices set on those groups' options and the option's positions.
 */
public class SubCategoryActivity extends BaseActivity {
    private AddItemQuantityAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_category);
        Intent intent = getIntent();
        // The intent carries only a key; the groups themselves are held by LargeDataHandler.
        ArrayList<OptionGroup> groups = LargeDataHandler.get().getLargeData(intent.getStringExtra("OptionsGroup"));
        LargeDataHandler.get().getLargeData(intent.getStringExtra("OptionsGroupFullList"));
        ((TextView) findViewById(R.id.subCategoryTitleTextView)).setText(intent.getStringExtra("MenuName"));
        adapter = new AddItemQuantityAdapter(this, groups, false, false, false, getWidth(), getHeight());
        ExpandableListView listView = findViewById(R.id.subCategoryListView);
        listView.setAdapter(adapter);
        // Every group is expanded so that all sub-options show without a tap.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
        findViewById(R.id.subCategoryDoneButton).setOnClickListener(v -> {
            // Called before setResult so the choices are applied to the groups before the caller
            // reads them.
            adapter.getUpdatedOptionGroupList();
            // The positions are echoed back unchanged, or as 0 when the caller sent none, so the
            // caller knows which option was edited.
            setResult(RESULT_OK, new Intent()
                    .putExtra("OptionsGroupPosition", intent.getIntExtra("OptionsGroupPosition", 0))
                    .putExtra("OptionsGroupChildPosition", intent.getIntExtra("OptionsGroupChildPosition", 0)));
            finish();
        });
    }
}

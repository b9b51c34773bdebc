package com.jalvivio.client.android.app.activity;

import com.jalvivio.client.android.app.common.TitleScreenActivity;

/** Opened from the home grid; shows its title. */
public class ReferFriend extends TitleScreenActivity {
}

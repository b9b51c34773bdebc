package com.jalvivio.client.android.app.orderahead.activity;

import com.jalvivio.client.android.app.orderahead.base.BaseActivity;

/**
 * Stand-in for the first commit's OrderPlacedActivity while that file is still left out of the build (issue 6
 * brings it in): BasketAdapter names its class. It sits outside its package folder so that the exclude
 * of the first-commit file (under com/) leaves it in; delete it when that exclude goes.
 */
public class OrderPlacedActivity extends BaseActivity {
}

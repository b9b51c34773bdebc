package com.jalvivio.client.android.app.orderahead.activity;

import com.jalvivio.client.android.app.orderahead.base.BaseActivity;

import java.io.Serializable;

/**
 * Stand-in for GiftCardActivity until the payment screens (issue 5) write it: PlaceOrderActivity's gift card
 * launcher carries its GiftCardInfo. Delete it when the real screen comes.
 */
public class GiftCardActivity extends BaseActivity {
    public static class GiftCardInfo implements Serializable {
    }
}

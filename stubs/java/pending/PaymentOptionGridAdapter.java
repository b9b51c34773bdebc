package com.jalvivio.client.android.app.orderahead.adapter;

/**
 * Stand-in for the first commit's PaymentOptionGridAdapter while that file is still left out of the build (issue 5
 * brings it in): PlaceOrderActivity names it as a field type. It sits outside its package folder so that the
 * exclude of the first-commit file (under com/) leaves it in; delete it when that exclude goes.
 */
public class PaymentOptionGridAdapter {
}

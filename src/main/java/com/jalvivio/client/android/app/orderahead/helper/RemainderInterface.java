package com.jalvivio.client.android.app.orderahead.helper;

/** Asks the host screen to open the month/year picker for AddNewCardBottomSheet's expiry field. */
public interface RemainderInterface {
    void RemainderUpdate();
}

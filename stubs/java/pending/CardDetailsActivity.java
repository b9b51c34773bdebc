package com.jalvivio.client.android.app.orderahead.activity;

import com.jalvivio.client.android.app.orderahead.base.BaseActivity;

import java.io.Serializable;

/**
 * Stand-in for the first commit's CardDetailsActivity while that file is still left out of the build (issue 5
 * brings it in): PlaceOrderActivity reads its CardInfo. It holds that nested class as the first-commit file
 * declares it, sits outside its package folder so that the exclude of the first-commit file (under com/) leaves
 * it in; delete it when that exclude goes.
 */
public class CardDetailsActivity extends BaseActivity {
    public static class CardInfo implements Serializable {
        String cardNumber;
        int expiryYear;
        int expiryMonth;
        String cvv;
        String zip;
        boolean isSaveOnFile;

        public CardInfo(String cardNumber, int expiryYear, int expiryMonth, String cvv, String zip, boolean isSaveOnFile) {
            this.cardNumber = cardNumber;
            this.expiryYear = expiryYear;
            this.expiryMonth = expiryMonth;
            this.cvv = cvv;
            this.zip = zip;
            this.isSaveOnFile = isSaveOnFile;
        }

        public String getCardNumber() { return cardNumber; }
        public int getExpiryYear() { return expiryYear; }
        public int getExpiryMonth() { return expiryMonth; }
        public String getCvv() { return cvv; }
        public String getZip() { return zip; }
        public boolean isSaveOnFile() { return isSaveOnFile; }
    }
}

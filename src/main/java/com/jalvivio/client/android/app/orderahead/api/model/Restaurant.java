/*
 * Holds a restaurant's ids, name and feature flags. supportsElvetro is a primitive and reads false
 * when unset.
 */
package com.jalvivio.client.android.app.orderahead.api.model;

import java.util.List;

/** A restaurant of the ordering service (the stub answers a seed "stores" entry). */
public class Restaurant {
    private String id, extRef, name;
    private boolean supportsElvetro;
    /**
     * These Boolean values may be null, and unboxing a null one in a condition throws
     * NullPointerException. Use Boolean.TRUE.equals to treat null as false.
     */
    private Boolean supportsFeedback, supportsTip, requiresPhoneNumber;
    private List<String> cardsType, tipTypes;

    public String getId() { return id; }
    public String getExtRef() { return extRef; }
    public boolean getSupportsElvetro() { return supportsElvetro; }
    public Boolean getSupportsFeedback() { return supportsFeedback; }
    public Boolean getSupportsTip() { return supportsTip; }
    public Boolean getRequiresPhoneNumber() { return requiresPhoneNumber; }
    public List<String> getCardsType() { return cardsType; }
    public List<String> getTipTypes() { return tipTypes; }
}

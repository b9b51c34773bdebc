package com.jalvivio.client.android.app.orderahead.helper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Keeps lists too large for an Intent in memory; the Intent carries the handle, the next screen takes the list. */
public class LargeDataHandler {
    private static final LargeDataHandler INSTANCE = new LargeDataHandler();
    private final Map<String, Object> data = new HashMap<>();

    public static LargeDataHandler get() {
        return INSTANCE;
    }

    /** Parks value and returns its handle. */
    public String setLargeData(Object value) {
        String handle = UUID.randomUUID().toString();
        data.put(handle, value);
        return handle;
    }

    /** The value parked under handle (released), or null. */
    @SuppressWarnings("unchecked")
    public <T> T getLargeData(String handle) {
        return (T) data.remove(handle);
    }
}

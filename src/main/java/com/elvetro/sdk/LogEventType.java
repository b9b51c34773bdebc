/*
 * Maps each VisualLog entry kind to the string kept in its type field.
 */
package com.elvetro.sdk;

/** Kinds of VisualLog entries. */
enum LogEventType {
    VLTypeAddTrackingForStore("add_tracking_for_store");

    final String type;

    LogEventType(String type) {
        this.type = type;
    }
}

package com.elvetro.sdk.event;

/** What an event reports: the answer to a session call, or a change of the user's status at a site. */
public enum Type {
    REGISTER_TRACKING_ID,
    UNREGISTER_TRACKING_ID,
    START_TRIP,
    COMPLETE_TRIP,
    CANCEL_TRIP,
    APPROACHING_SITE,
    ARRIVED_AT_SITE,
    CAN_NOTIFY_MONITORING_USER_AT_SITE
}

package com.elvetro.sdk.event;

/** SUCCESS or FAILURE answers a call; TRUE tells that a site event happened. */
public enum Status {
    SUCCESS,
    FAILURE,
    TRUE
}

package com.elvetro.sdk.event;

/** Who an event concerns: the app observes the user's events only. */
public enum Path {
    USER
}

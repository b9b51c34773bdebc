package com.elvetro.sdk;

/** Inputs of the session's state. */
enum CSSessionStateEvent {
    /** The user has no trip left: watching stopped. */
    TripsListEmpty
}

package com.elvetro.sdk.event;

/** One event of the session's bus; object is the CSErrorCode of a FAILURE or the CSSite of a site event. */
public class Event {
    public final Path path;
    public final Type type;
    public final Status status;
    public final Object object;

    public Event(Path path, Type type, Status status, Object object) {
        this.path = path;
        this.type = type;
        this.status = status;
        this.object = object;
    }
}

package com.elvetro.sdk;

import android.content.Context;

import com.elvetro.sdk.event.Event;
import com.elvetro.sdk.event.Path;
import com.elvetro.sdk.event.Type;
import com.elvetro.sdk.model.CSUserInfo;

import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * The SDK's session: the app starts it once at process start (init), then registers the device's tracking id and
 * starts, completes or cancels trips to sites. Every answer and every change at a site comes as an Event on the
 * event bus, on the main thread, after the server answered.
 */
public abstract class CSUserSession {
    private static CSUserSessionImpl impl;

    /** Starts the session with the app's context, its usage token and the tracking server's address. */
    public static void init(Context context, String usageToken, String baseUrl) {
        impl = new CSUserSessionImpl(context.getApplicationContext(), usageToken);
        TrackingApi.baseUrl = baseUrl;
    }

    public static CSUserSession getInstance() {
        return impl;
    }

    public static CSUserSessionImpl getImpl() {
        return impl;
    }

    public abstract EventBus getEventBus();

    /** The id registered last, or null. */
    public abstract String getTrackingIdentifier();

    /** The sites whose staff may be told the user is coming: those the user approaches or has reached. */
    public abstract List<CSSite> getSitesToNotifyMonitoringSessionUserOfArrival();

    /** Answered by REGISTER_TRACKING_ID. */
    public abstract void registerTrackingIdentifier(String trackingIdentifier);

    /** Answered by UNREGISTER_TRACKING_ID; watching stops. */
    public abstract void unregisterTrackingIdentifier();

    /** Answered by START_TRIP; on success the site is watched, and APPROACHING_SITE / ARRIVED_AT_SITE follow. */
    public abstract void startTripToSiteWithIdentifier(String siteIdentifier, String orderId);

    /** Answered by COMPLETE_TRIP; orderId may be null (the trip to that site). */
    public abstract void completeTripToSiteWithIdentifier(String siteIdentifier, String orderId);

    /** Answered by CANCEL_TRIP. */
    public abstract void cancelTripToSiteWithIdentifier(String siteIdentifier, String orderId);

    /** Sent with the registered tracking id, now or once one is registered. */
    public abstract void setUserInfo(CSUserInfo userInfo);

    /** The session's events. */
    public static class EventBus {
        private final PublishSubject<Event> subject = PublishSubject.create();

        /** The events of path and type from now on. */
        public Observable<Event> getObservable(final Path path, final Type type) {
            return subject.filter(event -> event.path == path && event.type == type);
        }

        void post(Event event) {
            subject.onNext(event);
        }
    }
}

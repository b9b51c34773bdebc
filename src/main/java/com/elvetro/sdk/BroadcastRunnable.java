/*
 * When run, sends the watcher's bleIntent straight to LocationReceiver; RegionNotifier schedules
 * this after a beacon region is entered.
 */
package com.elvetro.sdk;

class BroadcastRunnable implements Runnable {
    final RegionNotifier notifier;

    BroadcastRunnable(RegionNotifier notifier) {
        this.notifier = notifier;
    }

    @Override
    public void run() {
        CSUserSessionImpl.getContext().sendBroadcast(notifier.watcher.bleIntent);
    }
}

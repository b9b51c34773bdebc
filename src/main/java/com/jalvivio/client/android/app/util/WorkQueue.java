package com.jalvivio.client.android.app.util;

import java.util.LinkedList;

/** A first-in first-out queue of pending work. */
public class WorkQueue<T> extends LinkedList<T> {
}

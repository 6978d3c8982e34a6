// Stand-in for Firebase Analytics (FirebaseAnalytics): keeps the events it is given, readable by
// tests. Nothing is sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalytics {
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();
    private static final List<Event> events = new ArrayList<>();

    /** One logged event: its name and parameters. */
    public static class Event {
        public final String name;
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    /** Logs an event. */
    public void a(String name, Bundle params) {
        events.add(new Event(name, params));
    }

    // Test hooks.

    /** Every event logged so far, in order. */
    public static List<Event> testEvents() {
        return new ArrayList<>(events);
    }

    public static void testReset() {
        events.clear();
    }
}

/*
 * Relays its create, start, stop and destroy callbacks to registered listeners, so helper objects
 * can follow the screen's lifecycle without subclassing it. Each callback first runs the
 * superclass method and then notifies a copy of the listener list, so a listener may unregister
 * itself while it is being notified. NoOpLifecycleListener gives empty defaults, so a listener
 * overrides only the events it needs.
 */
package com.ralrodor.profile.pic.all.crop;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Activity that forwards its lifecycle callbacks to the registered listeners.
 */
public class LifecycleHostActivity extends Activity {
    /**
     * Each method is called once per matching lifecycle event and receives the host activity.
     */
    private interface LifecycleListener {
        void onCreated(LifecycleHostActivity activity);
        void onDestroyed(LifecycleHostActivity activity);
        void onStarted(LifecycleHostActivity activity);
        void onStopped(LifecycleHostActivity activity);
    }

    /**
     * Listeners are kept in registration order and notified in that order; addListener keeps
     * entries unique.
     */
    private final ArrayList<LifecycleListener> listeners = new ArrayList<>();

    public void addListener(LifecycleListener listener) {
        // A repeated registration is ignored, so one removeListener call always detaches the
        // listener fully.
        if (listeners.contains(listener)) return;
        listeners.add(listener);
    }

    public void removeListener(LifecycleListener listener) {
        listeners.remove(listener);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Iterating over a copy lets a callback call removeListener without causing a
        // ConcurrentModificationException.
        for (LifecycleListener listener : new ArrayList<>(listeners)) {
            listener.onCreated(LifecycleHostActivity.this);
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        for (LifecycleListener listener : new ArrayList<>(listeners)) {
            listener.onDestroyed(LifecycleHostActivity.this);
        }
    }

    @Override protected void onStart() {
        super.onStart();
        for (LifecycleListener listener : new ArrayList<>(listeners)) {
            listener.onStarted(LifecycleHostActivity.this);
        }
    }

    @Override protected void onStop() {
        super.onStop();
        for (LifecycleListener listener : new ArrayList<>(listeners)) {
            listener.onStopped(LifecycleHostActivity.this);
        }
    }

    /**
     * Every callback is empty, so subclasses override only the events they care about.
     */
    public static class NoOpLifecycleListener implements LifecycleListener {
        @Override public void onCreated(LifecycleHostActivity activity) {}
        @Override public void onDestroyed(LifecycleHostActivity activity) {}
        @Override public void onStarted(LifecycleHostActivity activity) {}
        @Override public void onStopped(LifecycleHostActivity activity) {}
    }
}

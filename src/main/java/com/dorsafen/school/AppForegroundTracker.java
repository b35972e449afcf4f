/*
 * Measures how long the whole app stays in the background and tells each registered Activity once
 * when the app comes back. A started-activity count shows when no activity is visible. At that
 * point the stop time is recorded and the current listeners are copied into a background set. On
 * the next start, the elapsed whole seconds are stored and that set moves to a pending set, which
 * onActivityResumed drains one Activity at a time. getBackgroundSecondsFor lets an Activity read
 * the same figure earlier, during its own start.
 */
package com.dorsafen.school;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * A small activity-scoped foreground bridge for hot-start splash decisions.
 *
 * <p>Keeps at most one listener per interested Activity and resets transient state
 * when listeners are removed.
 */
public final class AppForegroundTracker implements Application.ActivityLifecycleCallbacks {
    private static final AppForegroundTracker INSTANCE = new AppForegroundTracker();

    public interface Listener {
        void onAppForegrounded(long backgroundSeconds);
    }

    /**
     * Keyed by identity, so each Activity instance holds at most one listener; a second
     * addListener for the same Activity replaces the first.
     */
    private final Map<Activity, Listener> listeners = new IdentityHashMap<>();
    private final Map<Activity, Listener> backgroundListeners = new IdentityHashMap<>();
    private final Map<Activity, Listener> pendingForegroundListeners = new IdentityHashMap<>();
    private int startedActivityCount;
    /**
     * -1 while in foreground; otherwise elapsedRealtime at the stop that left no activity started,
     * so time the device spent asleep is counted.
     */
    private long backgroundAtElapsedMs = -1L;
    /**
     * Seconds handed to pending listeners; reset to -1 once no pending listener remains.
     */
    private long pendingForegroundBackgroundSeconds = -1L;
    private boolean registered;

    private AppForegroundTracker() {
    }

    public static AppForegroundTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Application application) {
        if (registered) {
            return;
        }
        registered = true;
        application.registerActivityLifecycleCallbacks(this);
    }

    public void addListener(Activity activity, Listener listener) {
        listeners.put(activity, listener);
    }

    public void removeListener(Activity activity) {
        listeners.remove(activity);
        backgroundListeners.remove(activity);
        pendingForegroundListeners.remove(activity);
        clearPendingForegroundIfConsumed();
    }

    public long getBackgroundSecondsFor(Activity activity) {
        // While still in background the figure is live: stopped at 1000 ms and asked at 126500 ms
        // gives 125. After the foreground start it comes from the pending value instead.
        if (backgroundAtElapsedMs > 0 && startedActivityCount == 0 && backgroundListeners.containsKey(activity)) {
            return Math.max(0L, (SystemClock.elapsedRealtime() - backgroundAtElapsedMs) / 1000L);
        }

        if (pendingForegroundBackgroundSeconds >= 0 && pendingForegroundListeners.containsKey(activity)) {
            return pendingForegroundBackgroundSeconds;
        }

        return -1L;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        boolean wasBackgrounded = startedActivityCount == 0 && backgroundAtElapsedMs > 0;
        startedActivityCount++;

        if (!wasBackgrounded) {
            return;
        }

        // Integer division floors to whole seconds, so 59999 ms gives 59.
        pendingForegroundBackgroundSeconds = Math.max(0L, (SystemClock.elapsedRealtime() - backgroundAtElapsedMs) / 1000L);
        pendingForegroundListeners.clear();
        // Only listeners present when the app went to background are notified; ones added while in
        // background are not.
        pendingForegroundListeners.putAll(backgroundListeners);
        backgroundListeners.clear();
        backgroundAtElapsedMs = -1L;
        // With no listeners to notify, the seconds are dropped at once, so getBackgroundSecondsFor
        // returns -1.
        clearPendingForegroundIfConsumed();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Clamped so an unmatched stop cannot drive the count below zero.
        startedActivityCount = Math.max(0, startedActivityCount - 1);
        // A stop caused by a configuration change such as rotation is not counted as going to
        // background, because the Activity is recreated straight away.
        if (startedActivityCount == 0 && !activity.isChangingConfigurations()) {
            backgroundAtElapsedMs = SystemClock.elapsedRealtime();
            backgroundListeners.clear();
            backgroundListeners.putAll(listeners);
            pendingForegroundListeners.clear();
            pendingForegroundBackgroundSeconds = -1L;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (pendingForegroundBackgroundSeconds < 0) {
            return;
        }

        Listener listener = pendingForegroundListeners.remove(activity);
        if (listener == null) {
            return;
        }

        long backgroundSeconds = pendingForegroundBackgroundSeconds;
        // The value is copied first because this call resets it to -1 when this was the last
        // pending listener.
        clearPendingForegroundIfConsumed();
        listener.onAppForegrounded(backgroundSeconds);
    }

    private void clearPendingForegroundIfConsumed() {
        if (pendingForegroundListeners.isEmpty()) {
            pendingForegroundBackgroundSeconds = -1L;
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clearing the Activity from all three maps stops a destroyed Activity from being kept or
        // notified.
        removeListener(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}

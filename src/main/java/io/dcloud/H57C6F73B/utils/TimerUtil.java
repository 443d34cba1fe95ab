/*
 * Keeps one running interval and a pool of unread milliseconds. Every state change folds the
 * elapsed interval into the pool through collect before changing the flag, so no interval is
 * counted twice or dropped.
 */
package io.dcloud.H57C6F73B.utils;

import android.os.SystemClock;

/**
 * Study-time counter in seconds. It counts while running; pause() stops and restart()/reSume()
 * go on counting. getTime() hands out the seconds counted since the previous getTime() (the
 * callers add each read to a stored total, on every pause and again on destroy, so a second read
 * without new counting gives 0).
 */
public class TimerUtil {
    private final String name;
    /**
     * Holds counted milliseconds that getTime has not yet returned. The part below one second is
     * kept for the next read.
     */
    private long unreadMillis;
    private long runningSince;
    private boolean running;

    public TimerUtil(int initial, String name) {
        this.name = name;
        // The initial seconds go into the unread pool, so the first getTime returns at least this
        // amount.
        this.unreadMillis = initial * 1000L;
        this.runningSince = SystemClock.elapsedRealtime();
        this.running = true;
    }

    private void collect() {
        if (running) {
            // elapsedRealtime is monotonic, so changes to the wall clock do not affect the count.
            long now = SystemClock.elapsedRealtime();
            unreadMillis += now - runningSince;
            runningSince = now;
        }
    }

    public void pause() {
        collect();
        running = false;
    }

    public void restart() {
        // This does nothing while already running, so a second restart does not reset the start of
        // the current interval.
        if (!running) {
            runningSince = SystemClock.elapsedRealtime();
            running = true;
        }
    }

    public void reSume() {
        restart();
    }

    public void destroy() {
        pause();
    }

    public boolean isRunning() {
        return running;
    }

    public int getTime() {
        collect();
        int seconds = (int) (unreadMillis / 1000);
        // For example, 2500 unread ms returns 2 and leaves 500 ms, which a later read can complete
        // to a full second.
        unreadMillis -= seconds * 1000L;
        LogUtils.d(name, "time " + seconds);
        return seconds;
    }
}

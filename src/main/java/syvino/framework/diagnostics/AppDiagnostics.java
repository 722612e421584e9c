package syvino.framework.diagnostics;

import android.util.Pair;

import com.google.common.base.Function;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Diagnostics for tracking duration of events that occur during an application's lifetime. This
 * class can be used to pull durations of important events.
 */
public final class AppDiagnostics {

    /**
     * A list of all the event keys that are being either timed or used.
     */
    private final static List<String> EVENT_KEYS = new ArrayList<String>();
    /**
     * The durations of the events as they occurred.
     */
    private final static Map<String, DurationEntry> EVENT_DURATIONS = new ConcurrentHashMap<String, DurationEntry>();

    /**
     * Returns all the timed events recorded so far.
     *
     * @return
     *      an iterable of all the timed events that have been recorded since the last initialization
     */
    public static Iterable<Pair<String, DurationEntry>> getTimedEvents() {
        // This is a lazy view. Each iteration reads the current keys and durations, so events
        // started later show up. Order is the order in which keys were first started.
        return Iterables.transform(EVENT_KEYS, new Function<String, Pair<String, DurationEntry>>() {
            @Override
            public Pair<String, DurationEntry> apply(final String key) {
                return new Pair<String, DurationEntry>(key, EVENT_DURATIONS.get(key));
            }
        });
    }

    /**
     * Initializes this class and sets it up for new monitoring of events, discarding any
     * previously recorded events.
     */
    public static void initialize() {
        /**
         * Clear the known lists in case they're being re-initialized again.
         */
        EVENT_KEYS.clear();
        // Clearing both collections together keeps every listed key matched to an entry.
        EVENT_DURATIONS.clear();
    }

    /**
     * Starts timing the event that is specified by the event key.
     *
     * @param eventKey
     *      the key for the event that is being timed
     */
    public static void startTimer(final String eventKey) {
        if (Strings.isNullOrEmpty(eventKey)) {
            return;
        }
        try {
            DurationEntry entry = EVENT_DURATIONS.get(eventKey);
            // Keys are added only on the first start, so restarting an event keeps its single
            // place in the list.
            if (entry == null) {
                EVENT_KEYS.add(eventKey);
                entry = new DurationEntry();
            }
            // Resetting the end time makes a restarted event read a duration of 0 until it is
            // stopped again.
            entry.endTime = 0;
            entry.startTime = new Date().getTime();
            EVENT_DURATIONS.put(eventKey, entry);
        } catch (final Throwable e) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(e, "Failed to record start timer for event %s.", eventKey);
            }
        }
    }

    /**
     * Stops timing the event that corresponds with the specified event key. This method should
     * only be called after the timer has already been started and the event has occurred.
     *
     * @param eventKey
     *      the key for the event that has occurred
     */
    public static void stopTimer(final String eventKey) {
        if (Strings.isNullOrEmpty(eventKey)) {
            return;
        }
        try {
            final DurationEntry entry = EVENT_DURATIONS.get(eventKey);
            // A stop without a prior start is ignored. Stopping twice moves the end time to the
            // later call.
            if (entry == null || entry.startTime <= 0) {
                if (LogManager.getVerboseLogging()) {
                    LogManager.logVerbose("Invalid start entry for event %s.", eventKey);
                }
                return;
            }
            entry.endTime = new Date().getTime();
        } catch (final Throwable e) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(e, "Failed to record start timer for event %s.", eventKey);
            }
        }
    }

    /**
     * Represents an entry for the time taken for an event to occur.
     */
    public static final class DurationEntry {

        private long startTime;
        private long endTime;

        public DurationEntry() {
            super();
        }

        public long getDuration() {
            // Clamped at 0, so an event still running (end time 0) or a clock moved backwards
            // reads 0. Example: start 1000 ms and end 1250 ms give 250.
            return Math.max(0, endTime - startTime);
        }

    }

}

/*
 * Sends the sdk's messages to android.util.Log. The top-level methods log under the base tag, and
 * each nested module class logs under its own tag through a shared ModuleLogger. Every path ends
 * in the private log method, which reads two static settings: the active flag and the visible
 * level. Both settings apply to all modules at once. Stopwatch keeps start times per label until
 * the matching stop, and init discards any that are still pending.
 */
package com.brinovo.android.backspin.common.log;

import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Log wrapper of the sdk: every message goes to android.util.Log under a tag per module, as long
 * as logging is active and the message's level is at least the visible level.
 */
public class Logger {

    /**
     * Base tag for the top-level methods; module tags extend it with "-" and the module name, for
     * example "Backspin-Network".
     */
    private static final String TAG = "Backspin";

    /**
     * The declaration order sets the severity used by the filter in log: VERBOSE is the lowest and
     * ERROR the highest, so reordering the constants changes what is shown.
     */
    public enum DebugLevels {
        VERBOSE, DEBUG, INFO, WARN, ERROR
    }

    /**
     * Starts false, so nothing reaches the system log until setActive(true) is called.
     */
    private static boolean sActive;
    /**
     * With VERBOSE as the default, every level passes once logging is active.
     */
    private static DebugLevels sVisibleLevel = DebugLevels.VERBOSE;

    /**
     * Only clears pending stopwatch starts and leaves the active flag and the level as they are; a
     * stop for a label started before init then logs nothing.
     */
    public static void init() {
        Stopwatch.sStarts.clear();
    }

    public static void setActive(boolean active) {
        sActive = active;
    }

    /**
     * Drops messages below the given level; WARN, for example, still lets WARN and ERROR through
     * but drops VERBOSE, DEBUG and INFO.
     */
    public static void setDebugLevelVisibility(DebugLevels level) {
        sVisibleLevel = level;
    }

    public static void d(String message) {
        log(DebugLevels.DEBUG, TAG, message, null);
    }

    public static void i(String message) {
        log(DebugLevels.INFO, TAG, message, null);
    }

    public static void w(String message) {
        log(DebugLevels.WARN, TAG, message, null);
    }

    public static void e(String message) {
        log(DebugLevels.ERROR, TAG, message, null);
    }

    public static void e(String message, Throwable t) {
        log(DebugLevels.ERROR, TAG, message, t);
    }

    private static void log(DebugLevels level, String tag, String message, Throwable t) {
        // compareTo works on the declaration order: a DEBUG message (1) against visible level INFO
        // (2) gives a negative result, so the message is dropped.
        if (!sActive || level.compareTo(sVisibleLevel) < 0) {
            return;
        }
        switch (level) {
            case VERBOSE:
                Log.v(tag, message, t);
                break;
            case DEBUG:
                Log.d(tag, message, t);
                break;
            case INFO:
                Log.i(tag, message, t);
                break;
            case WARN:
                Log.w(tag, message, t);
                break;
            // Covers ERROR, the only constant not handled by the earlier cases.
            default:
                Log.e(tag, message, t);
                break;
        }
    }

    /**
     * The loggers of the single modules; each logs under its own tag.
     */
    private static class ModuleLogger {
        /**
         * Built once per module class, so every message from that module shares the same tag
         * string.
         */
        final String tag;

        ModuleLogger(String name) {
            tag = TAG + "-" + name;
        }

        /**
         * Passes through the same static filter as the top-level methods, so the active flag and
         * the visible level also govern module output.
         */
        void log(DebugLevels level, String message, Throwable t) {
            Logger.log(level, tag, message, t);
        }
    }

    /**
     * Each module class offers only the levels it uses; logging at another level for a module
     * requires adding a matching method here.
     */
    public static class Analytics {
        private static final ModuleLogger L = new ModuleLogger("Analytics");
        public static void d(String message) { L.log(DebugLevels.DEBUG, message, null); }
        public static void i(String message) { L.log(DebugLevels.INFO, message, null); }
        public static void w(String message) { L.log(DebugLevels.WARN, message, null); }
        public static void e(String message) { L.log(DebugLevels.ERROR, message, null); }
        public static void e(String message, Throwable t) { L.log(DebugLevels.ERROR, message, t); }
    }

    public static class Assets {
        private static final ModuleLogger L = new ModuleLogger("Assets");
        public static void d(String message) { L.log(DebugLevels.DEBUG, message, null); }
        public static void i(String message) { L.log(DebugLevels.INFO, message, null); }
        public static void w(String message) { L.log(DebugLevels.WARN, message, null); }
    }

    public static class Database {
        private static final ModuleLogger L = new ModuleLogger("Database");
        public static void i(String message) { L.log(DebugLevels.INFO, message, null); }
        public static void w(String message) { L.log(DebugLevels.WARN, message, null); }
        public static void e(String message) { L.log(DebugLevels.ERROR, message, null); }
        public static void e(String message, Throwable t) { L.log(DebugLevels.ERROR, message, t); }
    }

    public static class Navigation {
        private static final ModuleLogger L = new ModuleLogger("Navigation");
        public static void v(String message) { L.log(DebugLevels.VERBOSE, message, null); }
        public static void d(String message) { L.log(DebugLevels.DEBUG, message, null); }
        public static void i(String message) { L.log(DebugLevels.INFO, message, null); }
        public static void w(String message) { L.log(DebugLevels.WARN, message, null); }
        public static void e(String message) { L.log(DebugLevels.ERROR, message, null); }
    }

    public static class Network {
        private static final ModuleLogger L = new ModuleLogger("Network");
        public static void d(String message) { L.log(DebugLevels.DEBUG, message, null); }
        public static void i(String message) { L.log(DebugLevels.INFO, message, null); }
        public static void w(String message) { L.log(DebugLevels.WARN, message, null); }
        public static void e(String message) { L.log(DebugLevels.ERROR, message, null); }
        public static void e(String message, Throwable t) { L.log(DebugLevels.ERROR, message, t); }
    }

    public static class Notification {
        private static final ModuleLogger L = new ModuleLogger("Notification");
        public static void v(String message) { L.log(DebugLevels.VERBOSE, message, null); }
        public static void d(String message) { L.log(DebugLevels.DEBUG, message, null); }
        public static void i(String message) { L.log(DebugLevels.INFO, message, null); }
        public static void w(String message) { L.log(DebugLevels.WARN, message, null); }
    }

    public static class Position {
        private static final ModuleLogger L = new ModuleLogger("Position");
        public static void v(String message) { L.log(DebugLevels.VERBOSE, message, null); }
        public static void d(String message) { L.log(DebugLevels.DEBUG, message, null); }
        public static void i(String message) { L.log(DebugLevels.INFO, message, null); }
        public static void w(String message) { L.log(DebugLevels.WARN, message, null); }
        public static void w(String message, Throwable t) { L.log(DebugLevels.WARN, message, t); }
    }

    public static class Proximity {
        private static final ModuleLogger L = new ModuleLogger("Proximity");
        public static void d(String message) { L.log(DebugLevels.DEBUG, message, null); }
        public static void i(String message) { L.log(DebugLevels.INFO, message, null); }
        public static void w(String message) { L.log(DebugLevels.WARN, message, null); }
    }

    public static class Scan {
        private static final ModuleLogger L = new ModuleLogger("Scan");
        public static void v(String message) { L.log(DebugLevels.VERBOSE, message, null); }
        public static void i(String message) { L.log(DebugLevels.INFO, message, null); }
        public static void w(String message) { L.log(DebugLevels.WARN, message, null); }
        public static void e(String message) { L.log(DebugLevels.ERROR, message, null); }
        public static void e(String message, Throwable t) { L.log(DebugLevels.ERROR, message, t); }
    }

    public static class Sensor {
        private static final ModuleLogger L = new ModuleLogger("Sensor");
        public static void v(String message) { L.log(DebugLevels.VERBOSE, message, null); }
        public static void d(String message) { L.log(DebugLevels.DEBUG, message, null); }
        public static void i(String message) { L.log(DebugLevels.INFO, message, null); }
    }

    /**
     * Measures the time between start and stop of a label and logs it on stop.
     */
    public static class Stopwatch {
        /**
         * Keyed by label, so starting a label that is already running replaces its earlier start
         * time and the measurement counts from the latest start.
         */
        private static final Map<String, Long> sStarts = new HashMap<>();
        private static final ModuleLogger L = new ModuleLogger("Stopwatch");

        /**
         * Both start and stop synchronize on the Stopwatch class, so threads timing different
         * labels can share the map.
         */
        public static synchronized void start(String label) {
            // elapsedRealtime counts milliseconds since boot and does not move when the wall clock
            // is changed, so the durations it gives stay consistent.
            sStarts.put(label, SystemClock.elapsedRealtime());
        }

        public static synchronized void stop(String label) {
            // Removing the entry logs each start at most once; a stop without a start, or a second
            // stop, finds null and stays silent.
            Long start = sStarts.remove(label);
            if (start != null) {
                // A start at 1000 and a stop at 1250 log "label took 250 ms" at DEBUG level, which
                // is dropped when the visible level is INFO or higher.
                L.log(DebugLevels.DEBUG, label + " took " + (SystemClock.elapsedRealtime() - start) + " ms", null);
            }
        }
    }

    /**
     * Shows the current values of the positioning (beacons used, accuracy, walking, ...) in the log.
     */
    public static class DebugVisualizer {
        private static final ModuleLogger L = new ModuleLogger("DebugVisualizer");

        public static void post(String key, String value) {
            // Logged at VERBOSE, so it shows only while the visible level is VERBOSE;
            // post("accuracy", "3.2") logs "accuracy: 3.2".
            L.log(DebugLevels.VERBOSE, key + ": " + value, null);
        }
    }
}

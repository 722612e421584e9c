package syvino.framework.diagnostics;

import android.util.Log;

import com.google.common.base.Strings;

import syvino.framework.collections.SizeLimitedList;
import syvino.framework.concurrent.ExecutorUtil;
import syvino.framework.utils.StringUtil;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * Provides state logging for application lifecycle. This log manager supports all levels of
 * logging, keeps a buffer of recent messages and hands errors to a remote logger when one is set.
 */
public final class LogManager {

    /**
     * Remote logging Object - initialized if enabled.
     */
    static IRemoteLogProvider remoteLogger;
    /**
     * A sync lock for items being added/removed to the log buffer.
     */
    private final static Object SYNC_OBJECT = new Object();
    /**
     * Log buffer for storing log messages for later retrieval.
     */
    private final static SizeLimitedList<String> LOG_BUFFER = new SizeLimitedList<String>();
    /**
     * Advanced debug logging enabled flag.
     */
    private static boolean debugAdvancedEnabled = false;
    /**
     * Flag to activate verbose logging.
     */
    private static boolean verboseLoggingEnabled = false;
    /**
     * The tag used for all log output.
     */
    public static String logTag = "syvino";

    /**
     * Returns a flag indicating whether or not advanced debug logging is occurring.
     *
     * @return
     *      {@code true} if advanced debug logging is occurring
     */
    public static boolean advancedDebugLoggingEnabled() {
        return (debugAdvancedEnabled);
    }

    /**
     * Returns whether or not verbose logging is currently enabled.
     *
     * @return
     *      {@code true} if verbose logging is enabled
     */
    public static boolean getVerboseLogging() {
        return verboseLoggingEnabled;
    }

    /**
     * Sets the flag for using verbose logging. If this is set to {@code true}, then advanced
     * debugging is also enabled.
     *
     * @param enabled
     *      {@code true} if the application should have verbose logging
     */
    public static void setVerboseLogging(final boolean enabled) {
        // Both flags always change together. Nothing here turns on advanced debugging alone.
        verboseLoggingEnabled = enabled;
        debugAdvancedEnabled = enabled;
    }

    /**
     * Logs debug information to the selected application log with an exception when verbose logging is enabled.
     * If verbose logging is not enabled, this log message will simply do nothing.
     *
     * @param t
     *      the exception to be saved to the log
     * @param messageFormat
     *      the string format to be used as the message
     * @param args
     *      the args for the string format
     */
    public static void logDebug(final Throwable t, final String messageFormat, final Object... args) {
        // When verbose logging is off, debug messages are dropped here before any formatting, not
        // just filtered by the platform log.
        if (verboseLoggingEnabled) {
            log(Log.DEBUG, t, messageFormat, args);
        }
    }

    /**
     * Logs debug information to the selected application log when verbose logging is enabled.
     * If verbose logging is not enabled, this log message will simply do nothing.
     *
     * @param messageFormat
     *      the string format to be used as the message
     * @param args
     *      the args for the string format
     */
    public static void logDebug(final String messageFormat, final Object... args) {
        if (verboseLoggingEnabled) {
            log(Log.DEBUG, null, messageFormat, args);
        }
    }

    /**
     * Logs information to the selected application log with the specified format.
     *
     * @param messageFormat
     *      the string format to log to the application log
     * @param args
     *      the arguments to specify for the string format
     */
    public static void logInfo(final String messageFormat, final Object... args) {
        log(Log.INFO, null, messageFormat, args);
    }

    /**
     * Logs information to the selected application log with the specified format and an exception.
     *
     * @param t
     *      the exception to be logged to the application log
     * @param messageFormat
     *      the string format to log to the application log
     * @param args
     *      the arguments to specify for the string format
     */
    public static void logInfo(final Throwable t, final String messageFormat, final Object... args) {
        log(Log.INFO, t, messageFormat, args);
    }

    /**
     * Logs verbose information to the selected application log with the specified format. Verbose logging
     * is the most detailed possible form of logging (only showed when verbose logging is enabled).
     *
     * @param messageFormat
     *      the string format to log to the application log
     * @param args
     *      the arguments to specify for the string format
     */
    public static void logVerbose(final String messageFormat, final Object... args) {
        // Same gate as debug: nothing is formatted or written unless verbose logging is on.
        if (verboseLoggingEnabled) {
            log(Log.VERBOSE, null, messageFormat, args);
        }
    }

    /**
     * Logs verbose information to the selected application log with the specified format and an exception.
     * Verbose logging is the most detailed possible form of logging (only showed when verbose logging is enabled).
     *
     * @param t
     *      the exception to be logged to the application log
     * @param messageFormat
     *      the string format to log to the application log
     * @param args
     *      the arguments to specify for the string format
     */
    public static void logVerbose(final Throwable t, final String messageFormat, final Object... args) {
        if (verboseLoggingEnabled) {
            log(Log.VERBOSE, t, messageFormat, args);
        }
    }

    /**
     * Logs applicational warnings to the selected application log with the specified format.
     * Warning logging occurs when a possible problem has occurred, but not big enough to throw
     * an error message.
     *
     * @param messageFormat
     *      the string format to log to the application log
     * @param args
     *      the arguments to specify for the string format
     */
    public static void logWarning(final String messageFormat, final Object... args) {
        log(Log.WARN, null, messageFormat, args);
    }

    /**
     * Logs applicational warnings to the selected application log with the specified format and
     * an exception. Warning logging occurs when a possible problem has occurred, but not big enough
     * to throw an error message.
     *
     * @param t
     *      the exception to be logged to the application log
     * @param messageFormat
     *      the string format to log to the application log
     * @param args
     *      the arguments to specify for the string format
     */
    public static void logWarning(final Throwable t, final String messageFormat, final Object... args) {
        log(Log.WARN, t, messageFormat, args);
    }

    /**
     * Logs applicational error to the selected application log with the specified format.
     * Error logging occurs when a major problem has occurred.
     *
     * @param messageFormat
     *      the string format to log to the application log
     * @param args
     *      the arguments to specify for the string format
     */
    public static void logError(final String messageFormat, final Object... args) {
        log(Log.ERROR, null, messageFormat, args);
    }

    /**
     * Logs applicational error to the selected application log with the specified format and
     * an exception. Error logging occurs when a major problem has occurred.
     *
     * @param t
     *      the exception to be logged to the application log
     * @param messageFormat
     *      the string format to log to the application log
     * @param args
     *      the arguments to specify for the string format
     */
    public static void logError(final Throwable t, final String messageFormat, final Object... args) {
        log(Log.ERROR, t, messageFormat, args);
    }

    /**
     * Logs to the applicational log with the specified log level and the added parameters
     * for formatting.
     *
     * @param logLevel
     *      the log level to log to application log. If this is set to {@link Log#ERROR}, {@link Log#WARN},
     *      or {@link Log#INFO}, then the log message will be added to the log buffer. If this is
     *      set to {@link Log#ERROR} and there's a remote logger in place, the log will be sent there
     *      as well.
     * @param t
     *      the exception to be logged to the application log. If this is {@code null}, the log
     *      will only print out the message and not the stack trace.
     * @param messageFormat
     *      the string format to log to the application log
     * @param args
     *      the arguments to specify for the string format
     */
    private static void log(final int logLevel, final Throwable t, final String messageFormat, final Object... args) {
        // The message is formatted once and reused for the buffer, the remote path and the
        // platform log.
        final String message = StringUtil.format(messageFormat, args);
        // Every failure inside is swallowed, so writing a log entry never throws back into the
        // caller.
        try {
            if (t != null) {
                // The stack trace is printed here in addition to being passed to the platform log
                // below, so it can appear twice.
                t.printStackTrace();
            }

            // Error, warning, info and unknown levels go into the buffer. Debug and verbose never
            // do.
            switch (logLevel) {
                /**
                 * Critical problems that occurred are logged as errors.
                 */
                case Log.ERROR:
                    addToBuffer(message);
                    // Remote handling needs a logger plus a message or a throwable. It is skipped
                    // for the network-unavailable message and for connect and socket timeout
                    // failures, so connectivity problems are not sent over the network.
                    if (remoteLogger != null && (!Strings.isNullOrEmpty(message) || t != null) && !(!Strings.isNullOrEmpty(message) && message.contains("Network is not available, will still attempt to make call")) && !(t != null && ((t instanceof ConnectException) || (t instanceof ConnectTimeoutException) || (t instanceof SocketTimeoutException)))) {
                        // Handed to the logger executor so the calling thread does not wait on
                        // remote work.
                        ExecutorUtil.getLoggerServiceExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                // Read once into a local so that a logger cleared on another
                                // thread between the check and the use cannot cause a null
                                // dereference.
                                final IRemoteLogProvider logger = remoteLogger;
                                if (logger != null) {
                                    try {
                                        // The provider interface exposes no logging call, so nothing is sent.
                                        final Throwable e = (t == null ? new Exception(message) : t);
                                    } catch (Throwable e) {
                                    }
                                }
                            }
                        });
                    }
                    // The platform log is written whether or not remote handling was scheduled. A
                    // null throwable logs only the message.
                    Log.e(logTag, message, t);
                    return;
                /**
                 * Warnings are buffered and logged as warnings.
                 */
                case Log.WARN:
                    addToBuffer(message);
                    Log.w(logTag, message, t);
                    return;
                /**
                 * Used primarily for non-severe informational purposes.
                 */
                case Log.INFO:
                    addToBuffer(message);
                    Log.i(logTag, message, t);
                    return;
                /**
                 * Used primarily for debug/development purposes.
                 */
                case Log.DEBUG:
                    Log.d(logTag, message, t);
                    return;
                /**
                 * The most verbose level.
                 */
                case Log.VERBOSE:
                    Log.v(logTag, message, t);
                    return;
                // Unknown levels, such as Log.ASSERT, are buffered and logged as errors but never
                // reach the remote path.
                default:
                    addToBuffer(message);
                    Log.e(logTag, message, t);
                    return;
            }
        } catch (final Throwable e) {
        }
    }

    /**
     * Adds a given log message to the log buffer.
     *
     * @param logMessage
     *      the log message to be stored
     */
    private static void addToBuffer(final String logMessage) {
        // Log calls can come from any thread, so additions to the buffer are serialized on this
        // lock.
        synchronized (SYNC_OBJECT) {
            LOG_BUFFER.add(logMessage);
        }
    }

}

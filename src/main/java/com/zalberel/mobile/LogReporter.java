package com.zalberel.mobile;

/**
 * Receives log lines and non-fatal exceptions for the crash reports.
 */
public interface LogReporter {
    void logMessage(String message);

    void logNonFatalException(Throwable throwable);
}

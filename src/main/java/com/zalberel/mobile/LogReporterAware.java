package com.zalberel.mobile;

/**
 * Something that logs through the crash reporter once it is set up.
 */
public interface LogReporterAware {
    void setLogReporter(LogReporter logReporter);
}

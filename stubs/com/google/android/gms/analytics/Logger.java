/*
 * Stand-in for Google Analytics' logger (see GoogleAnalytics): keeps its log level.
 */
package com.google.android.gms.analytics;

public class Logger {
    private int logLevel;

    public void setLogLevel(int logLevel) {
        // The level is only stored here. In the library it filters Analytics log output.
        this.logLevel = logLevel;
    }
}

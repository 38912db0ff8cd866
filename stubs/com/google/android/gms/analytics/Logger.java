/* Stand-in (stubs/): Google Play services are not on these machines; only the members the app calls. */
package com.google.android.gms.analytics;

public class Logger {

    /**
     * Log level ignored.
     */
    public void setLogLevel(int logLevel) {
    }
}

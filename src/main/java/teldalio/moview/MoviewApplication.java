/*
 * Creates one MoviewDB and one analytics Tracker on first request and returns the same objects
 * afterwards. Both getters are synchronized, so two threads asking at once still create only one
 * of each.
 */
package teldalio.moview;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * Holds the one database helper the app shares and the analytics tracker.
 */
public class MoviewApplication extends Application {

    public enum TrackerName {
        APP_TRACKER
    }

    private MoviewDB db;
    private Tracker tracker;

    public synchronized MoviewDB getDatabaseInstance() {
        if (db == null) {
            db = new MoviewDB(this);
        }
        return db;
    }

    /**
     * trackerId plays no part in the result: every name yields the same tracker.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker("YOUR_ANALYTICS_TRACKING_ID");
        }
        return tracker;
    }
}

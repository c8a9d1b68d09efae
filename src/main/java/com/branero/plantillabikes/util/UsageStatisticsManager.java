/*
 * Wraps Google Analytics as a singleton that sends usage events only while a preference flag is
 * on; the flag defaults to false. init must run before getInstance, which throws an Error
 * otherwise, and each init call builds a new instance that replaces the previous one. The
 * constructor creates every tracker up front only when the flag is on; otherwise getTracker
 * creates them on first use and caches them in a map by name. addGeneralEvent checks the flag on
 * every call, so switching it off takes effect at once while cached trackers stay in the map.
 */
package com.branero.plantillabikes.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.branero.plantillabikes.R;

import java.util.HashMap;

public class UsageStatisticsManager {

    private static UsageStatisticsManager sInstance;
    private static final String ENABLED_KEY = "UsageStatsEnabled";
    private Context mContext;
    private SharedPreferences mPrefs;
    /**
     * One Tracker per TrackerName, filled only through getTracker.
     */
    private HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();


    public enum TrackerName {APP_TRACKER, GLOBAL_TRACKER,}

    private UsageStatisticsManager(Context context) {
        mContext = context;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // When the flag is off, no tracker is built here; after it is enabled, addGeneralEvent
        // creates the app tracker on demand.
        if(!isEnabled()) return;
        for (TrackerName name:TrackerName.values()){
            getTracker(name);
        }
    }

    public boolean isEnabled(){
        return mPrefs.getBoolean(ENABLED_KEY, false);
    }

    public static synchronized UsageStatisticsManager getInstance(){
        if(sInstance==null){
            throw new Error("Class UsageStatisticsManager is singleton and must be initialized");
        }
        return sInstance;
    }

    public static synchronized void init(Context c){
        sInstance = new UsageStatisticsManager(c);
    }

    /**
     * Only writes the flag, committed synchronously; trackers already created stay cached and are
     * reused.
     */
    public void setUsageStatisticsEnabled(boolean enabled){
        mPrefs.edit().putBoolean(ENABLED_KEY, enabled).commit();
    }

    /**
     * Synchronized on the instance, so two threads cannot both miss the map and build duplicate
     * trackers for the same name.
     */
    private synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(mContext);
            Tracker tracker;
            // APP_TRACKER is configured from the tracking id string resource; any other name, here
            // GLOBAL_TRACKER, uses the global_tracker XML configuration.
            if (trackerId == TrackerName.APP_TRACKER) {
                tracker = analytics.newTracker(mContext.getResources().getString(R.string.ga_trackingId));
            }
            else {
                tracker = analytics.newTracker(R.xml.global_tracker);
            }
            mTrackers.put(trackerId, tracker);

        }
        return mTrackers.get(trackerId);
    }

    public void addGeneralEvent(GeneralActions generalAction) {
        if(!isEnabled()) return;
        // Category and action labels come from the two getString helpers; for example, GENERAL
        // with BOOKMARKED is sent as "General" and "Has bookmarked".
        getTracker(TrackerName.APP_TRACKER).send(new HitBuilders.EventBuilder()
                .setCategory(getString(EventCategory.GENERAL))
                .setAction(getString(generalAction))
                .build());
    }

    private String getString(EventCategory category) {
        switch (category){
            case GENERAL:
                return "General";
            default:
                // A constant without its own case is sent under its enum name.
                return category.name();
        }

    }

    private String getString(GeneralActions action) {
        switch(action){
            case BOOKMARKED:
                return "Has bookmarked";
            default:
                // Same fallback: an action without a case is labelled with its enum name.
                return action.name();
        }
    }

    public enum EventCategory{
        GENERAL
    }

    public enum GeneralActions{
        BOOKMARKED
    }

}

/*
 * Application subclass whose onCreate starts the Audience Network ads SDK. Android runs this
 * before any activity is created, so ad objects built later find the SDK already initialized.
 */
package com.nordedex.cloud.tv.utils;

import android.app.Application;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsApplication extends Application {
    private final String trackerID = "YOUR_GA_TRACKER_ID";

    private Tracker mTracker;

    public AnalyticsApplication(){
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //for facebook ad.
        AudienceNetworkAds.initialize(this);

    }
}

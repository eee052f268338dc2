/*
 * Stand-in for Google Analytics' Tracker, whose home (play-services-analytics-impl) no registry
 * serves. The app only declares a field of this type.
 */
package com.google.android.gms.analytics;

public class Tracker {
}

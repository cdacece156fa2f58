/*
 * Static helpers that fetch the application's shared Tracker and send timing, screen view, event
 * and custom metric hits. The plain variants build hits with no extra fields. The
 * WithCustomDimension variants and buildCustomMetricsHit start from private builders that already
 * carry custom dimensions 1 and 2. The screen view helpers set the screen name on the tracker
 * itself before sending.
 */
package com.ralnoria.utils;

import com.ralnoria.RalnoRiaApplication;
import com.ralnoria.R;
import com.ralnoria.extras.AppConstants;
import com.ralnoria.extras.NetworkConstants;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class GoogleAnalyticsTrackerUtils implements AppConstants, NetworkConstants {

    /**
     * The tracker is fetched from the application on every call rather than kept in a field.
     */
    private static Tracker getTracker() {
        return RalnoRiaApplication.tracker();
    }

    public static void buildTiming(String category, Long time, String name, String label) {
        getTracker().send(new HitBuilders.TimingBuilder().setCategory(category).setValue(time).setVariable(name)
                .setLabel(label).build());
    }

    public static void buildScreenView(String screenName) {
        Tracker t = getTracker();
        // The screen name is set on the tracker, not on the hit, so it also applies to hits sent
        // afterwards through the same tracker.
        t.setScreenName(screenName);
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public static void buildEvent(String categoryId, String actionId, String labelId, long value) {
        Tracker t = getTracker();
        t.send(new HitBuilders.EventBuilder().setCategory(categoryId).setAction(actionId).setLabel(labelId)
                .setValue(value).build());
    }

    public static void buildTimingWithCustomDimension(String category, Long time, String name, String label) {
        getTracker().send(
                getTimingBuilder().setCategory(category).setValue(time).setVariable(name).setLabel(label).build());
    }

    public static void buildScreenViewWithCustomDimension(String screenName) {
        Tracker t = getTracker();
        t.setScreenName(screenName);
        t.send(getScreenViewBuilder().build());
    }

    public static void buildEventWithCustomDimension(String categoryId, String actionId, String labelId, long value) {
        Tracker t = getTracker();
        t.send(getEventBuilder().setCategory(categoryId).setAction(actionId).setLabel(labelId).setValue(value).build());
    }

    /**
     * Dimension 1 comes from the ga_service_name string resource and dimension 2 is fixed to
     * "android". The timing and screen view builders below preset the same pair.
     */
    private static HitBuilders.EventBuilder getEventBuilder() {
        return new HitBuilders.EventBuilder().setCustomDimension(1, RalnoRiaApplication.getApp().getString(R.string.ga_service_name))
                .setCustomDimension(2, "android");
    }

    private static HitBuilders.TimingBuilder getTimingBuilder() {
        return new HitBuilders.TimingBuilder().setCustomDimension(1, RalnoRiaApplication.getApp().getString(R.string.ga_service_name))
                .setCustomDimension(2, "android");
    }

    private static HitBuilders.ScreenViewBuilder getScreenViewBuilder() {
        return new HitBuilders.ScreenViewBuilder().setCustomDimension(1, RalnoRiaApplication.getApp().getString(R.string.ga_service_name))
                .setCustomDimension(2, "android");
    }

    public static void buildCustomMetricsHit(int index, float value) {
        Tracker t = getTracker();
        // No category, action or label is set, so the hit carries only the two preset dimensions
        // and this one metric.
        t.send(getEventBuilder().setCustomMetric(index, value).build());
    }
}

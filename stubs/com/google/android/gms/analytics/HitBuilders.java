package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for Google Play services' analytics HitBuilders: fluent builders whose build() gives
 * the hit's fields as a map for {@link Tracker#send(Map)}.
 */
public class HitBuilders {

    /**
     * Fields common to every hit; each setter answers the concrete builder so calls chain.
     */
    public static class HitBuilder<T extends HitBuilder<T>> {

        private final Map<String, String> mParams = new HashMap<String, String>();

        protected HitBuilder(String hitType) {
            // The map keys here are plain names such as "type", "category" and "dimension1",
            // unlike the Google Analytics library, whose builders key a hit by Measurement
            // Protocol parameters such as "&t", "&ec" and "&cd1".
            mParams.put("type", hitType);
        }

        @SuppressWarnings("unchecked")
        protected T set(String name, String value) {
            mParams.put(name, value);
            return (T) this;
        }

        public T setCustomDimension(int index, String dimension) {
            return set("dimension" + index, dimension);
        }

        public T setCustomMetric(int index, float metric) {
            return set("metric" + index, String.valueOf(metric));
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(mParams);
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {

        public EventBuilder() {
            super("event");
        }

        public EventBuilder setCategory(String category) {
            return set("category", category);
        }

        public EventBuilder setAction(String action) {
            return set("action", action);
        }

        public EventBuilder setLabel(String label) {
            return set("label", label);
        }

        public EventBuilder setValue(long value) {
            return set("value", String.valueOf(value));
        }
    }

    public static class TimingBuilder extends HitBuilder<TimingBuilder> {

        public TimingBuilder() {
            super("timing");
        }

        public TimingBuilder setCategory(String category) {
            return set("category", category);
        }

        public TimingBuilder setVariable(String variable) {
            return set("variable", variable);
        }

        public TimingBuilder setLabel(String label) {
            return set("label", label);
        }

        public TimingBuilder setValue(long value) {
            return set("value", String.valueOf(value));
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {

        public ScreenViewBuilder() {
            super("screenview");
        }
    }
}

package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the analytics event builder. */
public final class j {
    private final Map<String, String> fields = new HashMap<>();

    public j() {
        fields.put("&t", "event");
    }

    /** Sets the event category. */
    public j a(String category) {
        fields.put("&ec", category);
        return this;
    }

    /** Sets the event action. */
    public j b(String action) {
        fields.put("&ea", action);
        return this;
    }

    /** Sets the event label. */
    public j c(String label) {
        fields.put("&el", label);
        return this;
    }

    /** Sets the event value. */
    public j a(long value) {
        fields.put("&ev", Long.toString(value));
        return this;
    }

    /** Builds the hit. */
    public Map<String, String> a() {
        return new HashMap<>(fields);
    }
}

/* Stand-in (stubs/): Google Play services are not on these machines; only the members the app calls. */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps every hit it is sent, with the screen name set at that time, in hits.
 */
public class Tracker {

    public final List<Map<String, String>> hits = new ArrayList<>();

    private final Map<String, String> fields = new HashMap<>();

    Tracker(String property) {
        fields.put("property", property);
    }

    public void setLanguage(String language) {
        fields.put("language", language);
    }

    /**
     * Ignored, as is setAnonymizeIp; the real tracker adds these settings to later hits.
     */
    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void setAnonymizeIp(boolean anonymize) {
    }

    public void setScreenName(String screenName) {
        if (screenName == null) {
            fields.remove("screen");
        } else {
            fields.put("screen", screenName);
        }
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(fields);
        hit.putAll(params);
        hits.add(hit);
    }
}

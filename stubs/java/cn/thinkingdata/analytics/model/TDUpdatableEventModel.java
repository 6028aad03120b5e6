// Stand-in for ThinkingData Android SDK (cn.thinkingdata.analytics.model.TDUpdatableEventModel): an event
// that the server updates by event id.
package cn.thinkingdata.analytics.model;

import org.json.JSONObject;

public class TDUpdatableEventModel {
    private final String eventName;
    private final JSONObject properties;
    private final String eventId;

    public TDUpdatableEventModel(String eventName, JSONObject properties, String eventId) {
        this.eventName = eventName;
        this.properties = properties;
        this.eventId = eventId;
    }

    public String getEventName() {
        return eventName;
    }

    public JSONObject getProperties() {
        return properties;
    }

    public String getEventId() {
        return eventId;
    }
}

// Stand-in for ThinkingData Android SDK (cn.thinkingdata.analytics.model.TDOverWritableEventModel): an event
// that the server overwrites by event id.
package cn.thinkingdata.analytics.model;

import org.json.JSONObject;

public class TDOverWritableEventModel {
    private final String eventName;
    private final JSONObject properties;
    private final String eventId;

    public TDOverWritableEventModel(String eventName, JSONObject properties, String eventId) {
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

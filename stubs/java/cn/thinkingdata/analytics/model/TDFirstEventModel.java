// Stand-in for ThinkingData Android SDK (cn.thinkingdata.analytics.model.TDFirstEventModel): an event
// that counts only the first time per check id (the device, when none is set).
package cn.thinkingdata.analytics.model;

import org.json.JSONObject;

public class TDFirstEventModel {
    private final String eventName;
    private final JSONObject properties;
    private String firstCheckId;

    public TDFirstEventModel(String eventName, JSONObject properties) {
        this.eventName = eventName;
        this.properties = properties;
    }

    public void setFirstCheckId(String firstCheckId) {
        this.firstCheckId = firstCheckId;
    }

    public String getFirstCheckId() {
        return firstCheckId;
    }

    public String getEventName() {
        return eventName;
    }

    public JSONObject getProperties() {
        return properties;
    }
}

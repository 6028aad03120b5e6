/*
 * Holds one analytics event between its creation and a successful upload: the JSON payload, the
 * row id it gets once stored, and a count and time of failed tries, which a failed flush raises
 * through onTryFailed before storing the event again.
 */
package com.valderia.core.func.analysis.comman;

import org.json.JSONObject;

/**
 * An analytics event waiting for upload: its JSON, its row in the event table and its failed
 * upload tries.
 */
public class Event {
    /**
     * -1 marks an event with no table row yet; EventDAO.add sets the real id.
     */
    private long id = -1;
    private final JSONObject data;
    private int tryTimes;
    private long lastTryTime;

    public Event(JSONObject data) {
        this.data = data;
    }

    public Event(long id, JSONObject data, int tryTimes, long lastTryTime) {
        this.id = id;
        this.data = data;
        this.tryTimes = tryTimes;
        this.lastTryTime = lastTryTime;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public JSONObject getData() {
        return data;
    }

    public int getTryTimes() {
        return tryTimes;
    }

    public long getLastTryTime() {
        return lastTryTime;
    }

    /** Counts a failed upload at the given time (ms). */
    public void onTryFailed(long timeMillis) {
        tryTimes++;
        lastTryTime = timeMillis;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Event)) {
            return false;
        }
        Event other = (Event) o;
        // Once either side has a row, the ids alone decide, so a stored event never equals an
        // unsaved event with the same JSON; two unsaved events match when their JSON text matches.
        if (id >= 0 || other.id >= 0) {
            return id == other.id;
        }
        return data.toString().equals(other.data.toString());
    }

    @Override
    public int hashCode() {
        return id >= 0 ? Long.hashCode(id) : data.toString().hashCode();
    }
}

package com.lanvaro.tool.event;

/**
 * Posted when a config was written to the device, so the hints redraw.
 */
public class WriteEvent {
    private Long id;
    private String json;

    public WriteEvent() {
    }

    public WriteEvent(String json) {
        this.json = json;
    }

    public WriteEvent(Long id, String json) {
        this.id = id;
        this.json = json;
    }

    public String getJson() {
        return json;
    }
}

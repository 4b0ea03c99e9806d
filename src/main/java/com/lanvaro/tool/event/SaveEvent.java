/*
 * Holds a DeviceConfig together with an int index as a plain mutable pair, read and written
 * through getters and setters that perform no checks.
 */
package com.lanvaro.tool.event;

import com.lanvaro.tool.db.DeviceConfig;

public class SaveEvent {

    private DeviceConfig configBean;

    /**
     * Defaults to 0 until setConfigIndex is called; no range is enforced.
     */
    private int configIndex;


    public DeviceConfig getConfigBean() {
        return configBean;
    }

    public void setConfigBean(DeviceConfig configBean) {
        this.configBean = configBean;
    }

    public int getConfigIndex() {
        return configIndex;
    }

    public void setConfigIndex(int configIndex) {
        this.configIndex = configIndex;
    }

}

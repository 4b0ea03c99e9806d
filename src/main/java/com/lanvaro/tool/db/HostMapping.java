/*
 * Holds one host mapping: a host console code, left and right mapping strings and a device model,
 * as a plain Serializable bean.
 */
package com.lanvaro.tool.db;

import java.io.Serializable;

public class HostMapping implements Serializable {

    /**
     * Codes stored in host; the int field is not checked against them, so any value can be set.
     */
    public static final int HOST_PS4 = 1;
    public static final int HOST_XBOX = 2;
    public static final int HOST_SWITCH = 3;
    public static final int HOST_PS3 = 4;

    /**
     * Changing this value breaks deserializing instances stored with the old one.
     */
    private static final long serialVersionUID = 7814714595200092696L;

    private Long id;

    private int host;

    private String mappingLeft; // 左映射

    private String mappingRight; // 右映射

    private int deviceModel; //支持的设备

    /**
     * Arguments are positional; mappingLeft and mappingRight are both Strings, so swapping them
     * compiles unnoticed.
     */
    public HostMapping(Long id, int host, String mappingLeft,
            String mappingRight, int deviceModel) {
        this.id = id;
        this.host = host;
        this.mappingLeft = mappingLeft;
        this.mappingRight = mappingRight;
        this.deviceModel = deviceModel;
    }

    public HostMapping() {
    }

    public int getHost() {
        return host;
    }

    public void setHost(int host) {
        this.host = host;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMappingLeft() {
        return mappingLeft;
    }

    public void setMappingLeft(String mappingLeft) {
        this.mappingLeft = mappingLeft;
    }

    public String getMappingRight() {
        return mappingRight;
    }

    public void setMappingRight(String mappingRight) {
        this.mappingRight = mappingRight;
    }

    public int getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(int deviceModel) {
        this.deviceModel = deviceModel;
    }
}

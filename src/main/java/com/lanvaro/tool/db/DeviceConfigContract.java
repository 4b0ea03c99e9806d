package com.lanvaro.tool.db;

import java.io.Serializable;

/**
 * Links a device, by its address, to the id of the config last applied to it.
 */
public class DeviceConfigContract implements Serializable {

    private static final long serialVersionUID = 2351938170245513811L;

    private Long id;
    private String address; //设备地址
    private Long configId; //配置ID

    public DeviceConfigContract(Long id, String address, Long configId) {
        this.id = id;
        this.address = address;
        this.configId = configId;
    }

    public DeviceConfigContract() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Long getConfigId() {
        return configId;
    }

    public void setConfigId(Long configId) {
        this.configId = configId;
    }
}

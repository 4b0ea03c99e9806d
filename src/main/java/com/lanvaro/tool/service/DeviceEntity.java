/*
 * Holds what is known about one connected device. The address and advertised name are given at
 * construction, and the model and category are worked out from the name once, in the constructor.
 * Firmware mode and version start at 0 and are filled in later through setters. The model comes
 * from a prefix match on the upper-cased name, and the category follows from the model.
 */
package com.lanvaro.tool.service;

import android.text.TextUtils;

import com.lanvaro.tool.constant.DeviceCons;

public class DeviceEntity {
    private String address;
    private String name;
    private int model;
    private int category;
    private int firmwareMode;
    private int firmwareVer;

    public DeviceEntity(String address, String name) {
        this.address = address;
        this.name = name;

        // The model must be set before the category, because getCategoryByModel reads it. setName
        // and setModel do not recompute anything, so later changes leave the derived values as
        // they were.
        this.model = getModelByName(name);
        this.category = getCategoryByModel(model);
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getModel() {
        return model;
    }

    public void setModel(int model) {
        this.model = model;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getFirmwareMode() {
        return firmwareMode;
    }

    public void setFirmwareMode(int firmwareMode) {
        this.firmwareMode = firmwareMode;
    }

    public int getFirmwareVer() {
        return firmwareVer;
    }

    public void setFirmwareVer(int firmwareVer) {
        this.firmwareVer = firmwareVer;
    }

    private int getModelByName(String name) {
        // A null or empty name returns MODEL_UNKNOWN before toUpperCase, which would throw on
        // null.
        if (TextUtils.isEmpty(name)) {
            return DeviceCons.MODEL_UNKNOWN;
        }
        // Upper-casing makes the match ignore case. For example, "pxn-k30 pro" becomes "PXN-K30
        // PRO" and matches MODEL_K30.
        name = name.toUpperCase();
        if (name.startsWith("PXN-K30")) {
            return DeviceCons.MODEL_K30;
        } else if (name.startsWith("PXN K6")) {
            return DeviceCons.MODEL_K6;
        } else if (name.startsWith("PXN-K5")) {
            return DeviceCons.MODEL_K5;
        } else if (name.startsWith("PXN-P30")) {
            return DeviceCons.MODEL_P30;
        } else {
            return DeviceCons.MODEL_UNKNOWN;
        }
    }

    private int getCategoryByModel(int model) {
        // The three keyboard models share one return through case fall-through. MODEL_UNKNOWN and
        // any other value reach default.
        switch (model) {
            case DeviceCons.MODEL_K30:
            case DeviceCons.MODEL_K6:
            case DeviceCons.MODEL_K5:
                return DeviceCons.CATEGORY_KEYBOARD;
            case DeviceCons.MODEL_P30:
                return DeviceCons.CATEGORY_GAMEPAD;
            default:
                return DeviceCons.CATEGORY_UNKNOWN;
        }
    }

}

package com.lanvaro.tool.constant;

/**
 * The supported devices. name is the prefix of the name a device advertises, matched without
 * case; newestVer is the version of the firmware bundled in assets, 0 where none is bundled.
 */
public enum SupportDevice {

    K30("PXN-K30", DeviceCons.MODEL_K30, DeviceCons.CATEGORY_KEYBOARD, DeviceCons.VERSION_NEWEST),
    K6("PXN K6", DeviceCons.MODEL_K6, DeviceCons.CATEGORY_KEYBOARD, 0),
    P30("PXN-P30", DeviceCons.MODEL_P30, DeviceCons.CATEGORY_GAMEPAD, 0x19),
    K5("PXN-K5", DeviceCons.MODEL_K5, DeviceCons.CATEGORY_KEYBOARD, 0);

    private final String name;
    private final int model;
    private final int category;
    private final int newestVer;

    SupportDevice(String name, int model, int category, int newestVer) {
        this.name = name;
        this.model = model;
        this.category = category;
        this.newestVer = newestVer;
    }

    public String getName() {
        return name;
    }

    public int getModel() {
        return model;
    }

    public int getCategory() {
        return category;
    }

    public int getNewestVer() {
        return newestVer;
    }
}

/*
 * Lists the device models shown on the main screen, each with a name string, an image drawable and
 * a DeviceCons model code.
 */
package com.lanvaro.tool.constant;

import com.lanvaro.tool.R;

public enum  MainDeviceItem {

    K30(R.string.device_k30_name, R.drawable.pic_k30, DeviceCons.MODEL_K30),
    K6(R.string.device_k6_name, R.drawable.pic_k6, DeviceCons.MODEL_K6),
    P30(R.string.device_p30_name, R.drawable.pic_p30, DeviceCons.MODEL_P30),
    K5(R.string.device_k5_name, R.drawable.pic_k5, DeviceCons.MODEL_K5);

    /**
     * Resource ids from R, not the text or image itself.
     */
    private int name; // name resource id
    private int img; // img resource id
    private int model;// 机型 k30 k6 p30 etc ...

    MainDeviceItem(int name, int img, int model) {
        this.name = name;
        this.img = img;
        this.model = model;
    }

    public int getName() {
        return name;
    }

    /**
     * Enum constants exist once per process, so any setter here changes that value for every user
     * of the constant until the process ends.
     */
    public void setName(int name) {
        this.name = name;
    }

    public int getImg() {
        return img;
    }

    public void setImg(int img) {
        this.img = img;
    }

    public int getModel() {
        return model;
    }

    public void setModel(int model) {
        this.model = model;
    }
}

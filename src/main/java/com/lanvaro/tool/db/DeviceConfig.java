/*
 * Holds one saved controller configuration: a name, paths to a preview and a source image, the
 * configuration as a JSON string, its category and device model, and selected and recommended
 * flags. It is a plain bean with getters and setters and implements Serializable, so an instance
 * can be passed in a Bundle or Intent extra.
 */
package com.lanvaro.tool.db;

import java.io.Serializable;

public class DeviceConfig implements Serializable {

    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 7444494913165780662L;

    /**
     * Boxed Long so it can be null, unlike the primitive fields.
     */
    private Long id;

    private String configName; //名字

    private String previewImg; //预览图地址

    private String sourceImg; //原图地址

    private String configJson; //配置文件

    /**
     * Matches Category and DeviceCons.CATEGORY_* codes.
     */
    private int configCategory; //配置文件类型 1 键盘 2 手柄

    private int deviceModel; //机型 -1 unknown 1 k30 2 k6 3 p30 5 k5

    /**
     * Nothing in this class keeps only one instance selected; that is left to callers.
     */
    private boolean selected; //当前选择配置文件

    private boolean recommended; //推荐配置文件

    /**
     * Arguments are positional and several are Strings, so swapping two of them still compiles.
     */
    public DeviceConfig(Long id, String configName, String previewImg,
            String sourceImg, String configJson, int configCategory,
            int deviceModel, boolean selected, boolean recommended) {
        this.id = id;
        this.configName = configName;
        this.previewImg = previewImg;
        this.sourceImg = sourceImg;
        this.configJson = configJson;
        this.configCategory = configCategory;
        this.deviceModel = deviceModel;
        this.selected = selected;
        this.recommended = recommended;
    }

    public DeviceConfig() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getConfigName() {
        return configName;
    }

    public void setConfigName(String configName) {
        this.configName = configName;
    }

    public String getPreviewImg() {
        return previewImg;
    }

    public void setPreviewImg(String previewImg) {
        this.previewImg = previewImg;
    }

    public String getSourceImg() {
        return sourceImg;
    }

    public void setSourceImg(String sourceImg) {
        this.sourceImg = sourceImg;
    }

    public String getConfigJson() {
        return configJson;
    }

    public void setConfigJson(String configJson) {
        this.configJson = configJson;
    }

    public int getConfigCategory() {
        return configCategory;
    }

    public void setConfigCategory(int configCategory) {
        this.configCategory = configCategory;
    }

    public int getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(int deviceModel) {
        this.deviceModel = deviceModel;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean getRecommended() {
        return recommended;
    }

    public void setRecommended(boolean recommended) {
        this.recommended = recommended;
    }
}

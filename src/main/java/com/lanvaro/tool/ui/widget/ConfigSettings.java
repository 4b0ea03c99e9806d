package com.lanvaro.tool.ui.widget;

import java.util.List;

/**
 * Holds one saved configuration. Every field is null until it is set. The getters return the
 * stored lists themselves, so changes made through them change this object.
 */
public class ConfigSettings {
    private DpadSetting dpadSetting;
    private MouseSetting mouseSetting;
    private List<KeySetting> keySettings;
    /**
     * These are nested lists. Each inner list is a separate group, kept in the outer list's order.
     */
    private List<List<KeySetting>> repeatsSettings;
    private List<List<MacroSetting>> macrosSettings;

    public DpadSetting getDpadSetting() {
        return dpadSetting;
    }

    public void setDpadSetting(DpadSetting dpadSetting) {
        this.dpadSetting = dpadSetting;
    }

    public MouseSetting getMouseSetting() {
        return mouseSetting;
    }

    public void setMouseSetting(MouseSetting mouseSetting) {
        this.mouseSetting = mouseSetting;
    }

    public List<KeySetting> getKeySettings() {
        return keySettings;
    }

    public void setKeySettings(List<KeySetting> keySettings) {
        this.keySettings = keySettings;
    }

    public List<List<KeySetting>> getRepeatsSettings() {
        return repeatsSettings;
    }

    public void setRepeatsSettings(List<List<KeySetting>> repeatsSettings) {
        this.repeatsSettings = repeatsSettings;
    }

    public List<List<MacroSetting>> getMacrosSettings() {
        return macrosSettings;
    }

    public void setMacrosSettings(List<List<MacroSetting>> macrosSettings) {
        this.macrosSettings = macrosSettings;
    }
}

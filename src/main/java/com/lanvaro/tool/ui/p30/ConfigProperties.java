/*
 * Holds the stick, button and macro lists that convertFromP30Config reads. Each list may stay
 * null, and the converter then skips that section; a null element inside a list is not checked.
 */
package com.lanvaro.tool.ui.p30;

import java.util.List;

public class ConfigProperties {
    private List<StickProperty> sticks;         // 摇杆配置
    private List<ButtonProperty> buttons;       // 按钮配置
    private List<MacroProperty> macros;         // 宏配置

    public List<StickProperty> getSticks() {
        return sticks;
    }

    public void setSticks(List<StickProperty> sticks) {
        this.sticks = sticks;
    }

    public List<ButtonProperty> getButtons() {
        return buttons;
    }

    public void setButtons(List<ButtonProperty> buttons) {
        this.buttons = buttons;
    }

    public List<MacroProperty> getMacros() {
        return macros;
    }

    public void setMacros(List<MacroProperty> macros) {
        this.macros = macros;
    }
}

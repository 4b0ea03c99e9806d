/*
 * Static lookups that turn a host constant from HostMapping and an integer button index, key code
 * or mouse code into what the mapping screens show: default mapping file names, row background
 * drawables, button icons, keyboard and mouse labels, and a report id. Nothing is kept between
 * calls, since each method is a plain switch over its arguments. Button indices are numbered per
 * host, so one index can name different buttons on different hosts, and getGamepadRes and
 * isDpadButton have to agree on which indices are direction keys. Several methods fall back when
 * nothing matches: the PS4 file name, the resource id 0, the string "Unknown" or the report id 0.
 */
package com.lanvaro.tool.ui.widget;

import androidx.annotation.DrawableRes;

import com.lanvaro.tool.R;
import com.lanvaro.tool.db.HostMapping;
import com.lanvaro.tool.protocol.ProtocolCons;

public class MappingHelper {

    /**
     * Picks the bundled default mapping file for a host. Any host value without its own case,
     * including unknown values, gets the PS4 file, the same as HOST_PS4.
     */
    public static String getDefaultJson(int host) {
        String path = "";
        switch (host) {
            case HostMapping.HOST_PS4:
                path = "default_mapping_ps4.json";
                break;
            case HostMapping.HOST_XBOX:
                path = "default_mapping_xbox.json";
                break;
            case HostMapping.HOST_SWITCH:
                path = "default_mapping_switch.json";
                break;
            case HostMapping.HOST_PS3:
                path = "default_mapping_ps3.json";
                break;
            default:
                path = "default_mapping_ps4.json";
                break;
        }
        return path;
    }

    /**
     * Chooses the background for row i of a list of size rows. The first row gets the top shape
     * and the last row the bottom shape. Rows in between get the general shape, or the double
     * shape when type is 2. isActivate switches each shape to its checked variant. The i == 0 test
     * runs first, so with size 1 the only row gets the top shape and never the bottom one. Example
     * with size 3 and type 2: i 0 gives top, i 1 gives double, i 2 gives bottom.
     */
    public static int getBackgroundRes(int i, int size, int type, boolean isActivate, boolean collapse) {
        // 第一个
        if (i == 0) {
            return isActivate ? R.drawable.bg_mapping_top_checked : R.drawable.bg_mapping_top_normal;
        }
        // 最后一个
        int res;
        if (i == size - 1) {
            res = isActivate ? R.drawable.bg_mapping_bottom_checked : R.drawable.bg_mapping_bottom_normal;
        } else {
            res = isActivate ? R.drawable.bg_mapping_general_checked : R.drawable.bg_mapping_general_normal;
            // 中间部位
            if (type == 2) {
                res = isActivate ? R.drawable.bg_mapping_double_checked : R.drawable.bg_mapping_double_normal;
            }
        }
        return res;
    }

    /**
     * Returns the icon for a controller button. Types 2 and 3 return the left and right stick
     * icons before host and index are looked at. Otherwise the icon is chosen first by host, then
     * by index. Any host or index without a case leaves res at 0, which is not a valid drawable
     * id, so callers get 0 back.
     */
    @DrawableRes
    public static int getGamepadRes(int type, int host, int index) {
        // 当摇杆模式切换为鼠标模式时，建议对应的手柄摇杆图标
        if (type == 2) {
            return R.drawable.icon_mapping_gamepad_ls;
        } else if (type == 3) {
            return R.drawable.icon_mapping_gamepad_rs;
        }
        // 手柄按键图标
        int res = 0;
        // PS4 and PS3 share the face, shoulder and stick indices 1 to 8, 11 and 12, and both use
        // 32 to 35 for directions. They use different icons for 9, 10, 13 and the directions.
        // Index 14 has an icon only on PS4.
        switch (host) {
            case HostMapping.HOST_PS4: {
                switch (index) {
                    case 1:
                        res = R.drawable.icon_mapping_ps4_square;
                        break;
                    case 2:
                        res = R.drawable.icon_mapping_ps4_cross;
                        break;
                    case 3:
                        res = R.drawable.icon_mapping_ps4_circle;
                        break;
                    case 4:
                        res = R.drawable.icon_mapping_ps4_triangle;
                        break;
                    case 5:
                        res = R.drawable.icon_mapping_ps4_l1;
                        break;
                    case 6:
                        res = R.drawable.icon_mapping_ps4_r1;
                        break;
                    case 7:
                        res = R.drawable.icon_mapping_ps4_l2;
                        break;
                    case 8:
                        res = R.drawable.icon_mapping_ps4_r2;
                        break;
                    case 9:
                        res = R.drawable.icon_mapping_ps4_share;
                        break;
                    case 10:
                        res = R.drawable.icon_mapping_ps4_options;
                        break;
                    case 11:
                        res = R.drawable.icon_mapping_gamepad_l3;
                        break;
                    case 12:
                        res = R.drawable.icon_mapping_gamepad_r3;
                        break;
                    case 32:
                        res = R.drawable.icon_mapping_ps4_up;
                        break;
                    case 33:
                        res = R.drawable.icon_mapping_ps4_right;
                        break;
                    case 34:
                        res = R.drawable.icon_mapping_ps4_down;
                        break;
                    case 35:
                        res = R.drawable.icon_mapping_ps4_left;
                        break;
                    case 13:
                        res = R.drawable.icon_mapping_ps4_ps;
                        break;
                    case 14:
                        res = R.drawable.icon_mapping_ps4_touch;
                        break;
                }
            }
            break;
            case HostMapping.HOST_PS3:
                switch (index) {
                    case 1:
                        res = R.drawable.icon_mapping_ps4_square;
                        break;
                    case 2:
                        res = R.drawable.icon_mapping_ps4_cross;
                        break;
                    case 3:
                        res = R.drawable.icon_mapping_ps4_circle;
                        break;
                    case 4:
                        res = R.drawable.icon_mapping_ps4_triangle;
                        break;
                    case 5:
                        res = R.drawable.icon_mapping_ps4_l1;
                        break;
                    case 6:
                        res = R.drawable.icon_mapping_ps4_r1;
                        break;
                    case 7:
                        res = R.drawable.icon_mapping_ps4_l2;
                        break;
                    case 8:
                        res = R.drawable.icon_mapping_ps4_r2;
                        break;
                    case 9:
                        res = R.drawable.icon_mapping_ps3_select;
                        break;
                    case 10:
                        res = R.drawable.icon_mapping_ps3_start;
                        break;
                    case 11:
                        res = R.drawable.icon_mapping_gamepad_l3;
                        break;
                    case 12:
                        res = R.drawable.icon_mapping_gamepad_r3;
                        break;
                    case 32:
                        res = R.drawable.icon_mapping_ps3_up;
                        break;
                    case 35:
                        res = R.drawable.icon_mapping_ps3_left;
                        break;
                    case 34:
                        res = R.drawable.icon_mapping_ps3_down;
                        break;
                    case 33:
                        res = R.drawable.icon_mapping_ps3_right;
                        break;
                    case 13:
                        res = R.drawable.icon_mapping_ps3_ps;
                        break;
                }
                break;

            // Xbox has its own numbering. Directions are 9 to 12, shoulders and triggers are 13,
            // 14, 17 and 18, and index 1 has no case, so it returns 0.
            case HostMapping.HOST_XBOX: {
                switch (index) {
                    case 2:
                        res = R.drawable.icon_mapping_xone_home;
                        break;
                    case 3:
                        res = R.drawable.icon_mapping_xone_menu;
                        break;
                    case 4:
                        res = R.drawable.icon_mapping_xone_view;
                        break;
                    case 5:
                        res = R.drawable.icon_mapping_xone_a;
                        break;
                    case 6:
                        res = R.drawable.icon_mapping_xone_b;
                        break;
                    case 7:
                        res = R.drawable.icon_mapping_xone_x;
                        break;
                    case 8:
                        res = R.drawable.icon_mapping_xone_y;
                        break;
                    case 13:
                        res = R.drawable.icon_mapping_xone_lb;
                        break;
                    case 14:
                        res = R.drawable.icon_mapping_xone_rb;
                        break;
                    case 17:
                        res = R.drawable.icon_mapping_xone_lt;
                        break;
                    case 18:
                        res = R.drawable.icon_mapping_xone_rt;
                        break;
                    case 15:
                        res = R.drawable.icon_mapping_gamepad_l3;
                        break;
                    case 16:
                        res = R.drawable.icon_mapping_gamepad_r3;
                        break;
                    case 9:
                        res = R.drawable.icon_mapping_xone_up;
                        break;
                    case 12:
                        res = R.drawable.icon_mapping_xone_right;
                        break;
                    case 10:
                        res = R.drawable.icon_mapping_xone_down;
                        break;
                    case 11:
                        res = R.drawable.icon_mapping_xone_left;
                        break;
                }
                break;
            }
            // Switch reuses the Xbox face-button and direction icons, with index 1 showing Y and 4
            // showing A. Here 34 shows left and 35 shows down, the reverse of the PS4 and PS3
            // cases.
            case HostMapping.HOST_SWITCH: {
                switch (index) {
                    case 1:
                        res = R.drawable.icon_mapping_xone_y;
                        break;
                    case 2:
                        res = R.drawable.icon_mapping_xone_x;
                        break;
                    case 3:
                        res = R.drawable.icon_mapping_xone_b;
                        break;
                    case 4:
                        res = R.drawable.icon_mapping_xone_a;
                        break;
                    case 5:
                        res = R.drawable.icon_mapping_switch_l;
                        break;
                    case 6:
                        res = R.drawable.icon_mapping_switch_r;
                        break;
                    case 7:
                        res = R.drawable.icon_mapping_switch_zl;
                        break;
                    case 8:
                        res = R.drawable.icon_mapping_switch_zr;
                        break;
                    case 9:
                        res = R.drawable.icon_mapping_switch_sub;
                        break;
                    case 10:
                        res = R.drawable.icon_mapping_switch_add;
                        break;
                    case 11:
                        res = R.drawable.icon_mapping_gamepad_l3;
                        break;
                    case 12:
                        res = R.drawable.icon_mapping_gamepad_r3;
                        break;
                    case 14:
                        res = R.drawable.icon_mapping_switch_home;
                        break;
                    case 13:
                        res = R.drawable.icon_mapping_switch_captrue;
                        break;
                    case 32:
                        res = R.drawable.icon_mapping_xone_up;
                        break;
                    case 34:
                        res = R.drawable.icon_mapping_xone_left;
                        break;
                    case 35:
                        res = R.drawable.icon_mapping_xone_down;
                        break;
                    case 33:
                        res = R.drawable.icon_mapping_xone_right;
                        break;
                }
            }
            break;
        }
        return res;
    }

    /**
     * 获取映射键图标：Keyboard、mouse的按键
     */
    @DrawableRes
    public static int getMappingRes(int type, int code) {
        // 当摇杆模式切换为键盘模式时，建议对应的方向建表
        if (type == 2) {
            // Types 2 and 3 return before the switch, so code is ignored for them.
            return R.drawable.icon_mapping_keyboard_direction;
        } else if (type == 3) {
            return R.drawable.icon_mapping_mouse_move;
        }
        // Only codes 1 to 3 have an icon here; every other code returns 0.
        int res = 0;
        switch (code) {
            case 1:
                res = R.drawable.icon_mapping_mouse_left;
                break;
            case 2:
                res = R.drawable.icon_mapping_mouse_right;
                break;
            case 3:
                res = R.drawable.icon_mapping_mouse_mid;
                break;
        }
        return res;
    }

    /**
     * 获取键盘按键文字
     */
    public static String getKeyboardString(int code) {
        // Nine codes get fixed labels here: left and right Ctrl, Shift, Alt and Win, plus
        // Capslock. ProtocolCons.KEYBOARD_MAP is never consulted for them, and every other code
        // gets exactly what that map's lookup gives.
        String temp;
        switch (code) {
            case 41:
                temp = "左Ctrl";
                break;
            case 40:
                temp = "左Shift";
                break;
            case 42:
                temp = "左Alt";
                break;
            case 44:
                temp = "右Ctrl";
                break;
            case 43:
                temp = "右Shift";
                break;
            case 45:
                temp = "右Alt";
                break;
            case 39:
                temp = "Capslock";
                break;
            case 71:
                temp = "左Win";
                break;
            case 72:
                temp = "右Win";
                break;
            default:
                temp = ProtocolCons.KEYBOARD_MAP.get(code);
                break;
        }
        return temp;
    }

    /**
     * Maps a mouse button code to its label. Codes 1 to 4 and 0x0a to 0x0f match the button
     * number, while buttons 5 to 9 use the codes 0xf5 to 0xf9. Any other code, 0 included, gives
     * "Unknown" rather than null.
     */
    public static String getMouseString(int code) {
        String temp;
        switch (code) {
            case 0x01:
                temp = "鼠标左键";
                break;
            case 0x02:
                temp = "鼠标右键";
                break;
            case 0x03:
                temp = "鼠标中键";
                break;
            case 0x04:
                temp = "鼠标4键";
                break;
            case 0xf5:
                temp = "鼠标5键";
                break;
            case 0xf6:
                temp = "鼠标6键";
                break;
            case 0xf7:
                temp = "鼠标7键";
                break;
            case 0xf8:
                temp = "鼠标8键";
                break;
            case 0xf9:
                temp = "鼠标9键";
                break;
            case 0x0a:
                temp = "鼠标10键";
                break;
            case 0x0b:
                temp = "鼠标11键";
                break;
            case 0x0c:
                temp = "鼠标12键";
                break;
            case 0x0d:
                temp = "鼠标13键";
                break;
            case 0x0e:
                temp = "鼠标14键";
                break;
            case 0x0f:
                temp = "鼠标15键";
                break;
            default:
                temp = "Unknown";
                break;
        }
        return temp;
    }

    /**
     * 根据主机 id，区分普通与特殊模式，获取唯一 id
     */
    public static int getReportID(int host, boolean isNormal) {
        // Each listed host has its own pair of ids, the first for normal mode and the second
        // otherwise, so all eight values differ. For example, HOST_XBOX gives 65 when normal and
        // 67 otherwise. A host with no case returns 0, which no listed host uses.
        int reportId = 0;
        switch (host) {
            case HostMapping.HOST_PS4:
                reportId = isNormal ? 64 :
                        66;
                break;
            case HostMapping.HOST_XBOX:
                reportId = isNormal ? 65 :
                        67;
                break;
            case HostMapping.HOST_SWITCH:
                reportId = isNormal ? 71 :
                        72;
                break;
            case HostMapping.HOST_PS3:
                reportId = isNormal ? 73 :
                        74;
                break;
        }
        return reportId;
    }

    /**
     * 判断按键是否为方向键
     */
    public static boolean isDpadButton(int host, int index) {
        // The indices match the direction cases in getGamepadRes. Any unlisted host always
        // returns false.
        boolean isDpad = false;
        switch (host) {
            case HostMapping.HOST_PS4:
            case HostMapping.HOST_PS3:
                if (index == 32 || index == 35 ||
                        index == 34 || index == 33) {
                    isDpad = true;
                }
                break;
            case HostMapping.HOST_XBOX:
                if (index == 9 || index == 11 ||
                        index == 10 || index == 12) {
                    isDpad = true;
                }
                break;
            // Switch counts the same 32 to 35 range as directions, even though getGamepadRes draws
            // 34 as left and 35 as down for it.
            case HostMapping.HOST_SWITCH:
                if (index == 32 || index == 34 ||
                        index == 35 || index == 33) {
                    isDpad = true;
                }
                break;
        }
        return isDpad;
    }
}

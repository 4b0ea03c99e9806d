package com.lanvaro.tool.protocol;

import android.util.SparseArray;

/**
 * Labels of the codes the device reports: keyboard keys, mouse buttons and P30 gamepad buttons.
 */
public interface ProtocolCons {

    /**
     * Letters A to Z are 1 to 26 (W 23, A 1, S 19, D 4), then the modifier keys.
     */
    SparseArray<String> KEYBOARD_MAP = new SparseArray<String>() {
        {
            for (int i = 0; i < 26; i++) {
                put(i + 1, String.valueOf((char) ('A' + i)));
            }
            put(39, "Caps");
            put(40, "LShift");
            put(41, "LCtrl");
            put(42, "LAlt");
            put(43, "RShift");
            put(44, "RCtrl");
            put(45, "RAlt");
            put(71, "LWin");
            put(72, "RWin");
        }
    };

    /**
     * Buttons 5 to 9 are 0xF5 to 0xF9; 10 to 15 are 0x0A to 0x0F.
     */
    SparseArray<String> MOUSE_MAP = new SparseArray<String>() {
        {
            put(0x01, "L");
            put(0x02, "R");
            put(0x03, "M");
            put(0x04, "4");
            for (int i = 5; i <= 9; i++) {
                put(0xF0 + i, String.valueOf(i));
            }
            for (int i = 10; i <= 15; i++) {
                put(i, String.valueOf(i));
            }
        }
    };

    /**
     * -1 and -2 are the sticks, 18 to 33 the sixteen group buttons.
     */
    SparseArray<String> GAMEPAD_TEXT_MAP = new SparseArray<String>() {
        {
            put(-1, "LS");
            put(-2, "RS");
            put(1, "A");
            put(2, "B");
            put(3, "X");
            put(4, "Y");
            put(5, "↑");
            put(6, "→");
            put(7, "↓");
            put(8, "←");
            put(9, "LB");
            put(10, "RB");
            put(11, "LT");
            put(12, "RT");
            put(13, "View");
            put(14, "Start");
            put(15, "Home");
            put(16, "L3");
            put(17, "R3");
            for (int i = 18; i <= 33; i++) {
                put(i, "G" + (i - 17));
            }
        }
    };
}

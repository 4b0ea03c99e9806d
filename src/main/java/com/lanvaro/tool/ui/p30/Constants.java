/*
 * Groups controller input codes into fixed lists of CommProperty pairs, each pairing a type with a
 * numeric code. Button lists cover two sticks plus codes 1–12, then 15–17 and 18–33. Macro lists
 * cover 1–12, 13–17 and 18–33, so codes 13 and 14 appear only as macro buttons. Every list is
 * built once by an instance initializer on an anonymous ArrayList subclass.
 */
package com.lanvaro.tool.ui.p30;

import java.util.ArrayList;
import java.util.List;

/**
 * Interface fields are implicitly public static final, but only the reference is final. The
 * ArrayList contents can still be changed at run time, and any change is seen by every user of the
 * list.
 */
public interface Constants {
    /**
     * Only this list has sticks, and their codes are negative.
     */
    List<CommProperty> BASE_BUTTONS = new ArrayList<CommProperty>() {
        {
            // List order follows the add calls: the sticks sit at indices 0 and 1, so button code
            // n is at index n + 1, for example code 5 at index 6.
            add(new CommProperty(Type.TYPE_STICK, -1));
            add(new CommProperty(Type.TYPE_STICK, -2));
            add(new CommProperty(Type.TYPE_BUTTON, 1));
            add(new CommProperty(Type.TYPE_BUTTON, 2));
            add(new CommProperty(Type.TYPE_BUTTON, 3));
            add(new CommProperty(Type.TYPE_BUTTON, 4));
            add(new CommProperty(Type.TYPE_BUTTON, 5));
            add(new CommProperty(Type.TYPE_BUTTON, 6));
            add(new CommProperty(Type.TYPE_BUTTON, 7));
            add(new CommProperty(Type.TYPE_BUTTON, 8));
            add(new CommProperty(Type.TYPE_BUTTON, 9));
            add(new CommProperty(Type.TYPE_BUTTON, 10));
            add(new CommProperty(Type.TYPE_BUTTON, 11));
            add(new CommProperty(Type.TYPE_BUTTON, 12));
        }
    };

    List<CommProperty> EXTRA_BUTTONS = new ArrayList<CommProperty>() {
        {
            // Three codes, 15 to 17; the numbering skips 13 and 14, which have no TYPE_BUTTON
            // entry in any list here.
            add(new CommProperty(Type.TYPE_BUTTON, 15));
            add(new CommProperty(Type.TYPE_BUTTON, 16));
            add(new CommProperty(Type.TYPE_BUTTON, 17));
        }
    };

    List<CommProperty> GROUP_BUTTONS = new ArrayList<CommProperty>() {
        {
            // Sixteen codes, 18 to 33, numbered the same as MACRO_GROUP_BUTTONS but typed as
            // buttons.
            add(new CommProperty(Type.TYPE_BUTTON, 18));
            add(new CommProperty(Type.TYPE_BUTTON, 19));
            add(new CommProperty(Type.TYPE_BUTTON, 20));
            add(new CommProperty(Type.TYPE_BUTTON, 21));
            add(new CommProperty(Type.TYPE_BUTTON, 22));
            add(new CommProperty(Type.TYPE_BUTTON, 23));
            add(new CommProperty(Type.TYPE_BUTTON, 24));
            add(new CommProperty(Type.TYPE_BUTTON, 25));
            add(new CommProperty(Type.TYPE_BUTTON, 26));
            add(new CommProperty(Type.TYPE_BUTTON, 27));
            add(new CommProperty(Type.TYPE_BUTTON, 28));
            add(new CommProperty(Type.TYPE_BUTTON, 29));
            add(new CommProperty(Type.TYPE_BUTTON, 30));
            add(new CommProperty(Type.TYPE_BUTTON, 31));
            add(new CommProperty(Type.TYPE_BUTTON, 32));
            add(new CommProperty(Type.TYPE_BUTTON, 33));
        }
    };

    /**
     * Mirrors BASE_BUTTONS 1 to 12, as macro buttons instead of buttons.
     */
    List<CommProperty> MACRO_BASE_BUTTONS = new ArrayList<CommProperty>() {
        {
            // Macro codes start at index 0, so code n is at index n − 1, two less than its index
            // in BASE_BUTTONS.
            add(new CommProperty(Type.TYPE_MACRO_BUTTON, 1));
            add(new CommProperty(Type.TYPE_MACRO_BUTTON, 2));
            add(new CommProperty(Type.TYPE_MACRO_BUTTON, 3));
            add(new CommProperty(Type.TYPE_MACRO_BUTTON, 4));
            add(new CommProperty(Type.TYPE_MACRO_BUTTON, 5));
            add(new CommProperty(Type.TYPE_MACRO_BUTTON, 6));
            add(new CommProperty(Type.TYPE_MACRO_BUTTON, 7));
            add(new CommProperty(Type.TYPE_MACRO_BUTTON, 8));
            add(new CommProperty(Type.TYPE_MACRO_BUTTON, 9));
            add(new CommProperty(Type.TYPE_MACRO_BUTTON, 10));
            add(new CommProperty(Type.TYPE_MACRO_BUTTON, 11));
            add(new CommProperty(Type.TYPE_MACRO_BUTTON, 12));
        }
    };
    List<CommProperty> MACRO_EXTRA_BUTTONS = new ArrayList<CommProperty>() {
        {
            // Five codes, 13 to 17, where EXTRA_BUTTONS has only 15 to 17, so the macro lists
            // together run from 1 to 33 without gaps.
            add(new CommProperty(Type.TYPE_MACRO_BUTTON, 13));
            add(new CommProperty(Type.TYPE_MACRO_BUTTON, 14));
            add(new CommProperty(Type.TYPE_MACRO_BUTTON, 15));
            add(new CommProperty(Type.TYPE_MACRO_BUTTON, 16));
            add(new CommProperty(Type.TYPE_MACRO_BUTTON, 17));
        }
    };
    List<CommProperty> MACRO_GROUP_BUTTONS = new ArrayList<CommProperty>() {
        {
            // The same sixteen codes as GROUP_BUTTONS, 18 to 33, typed as macro buttons.
            add(new CommProperty(Type.TYPE_MACRO_BUTTON, 18));
            add(new CommProperty(Type.TYPE_MACRO_BUTTON, 19));
            add(new CommProperty(Type.TYPE_MACRO_BUTTON, 20));
            add(new CommProperty(Type.TYPE_MACRO_BUTTON, 21));
            add(new CommProperty(Type.TYPE_MACRO_BUTTON, 22));
            add(new CommProperty(Type.TYPE_MACRO_BUTTON, 23));
            add(new CommProperty(Type.TYPE_MACRO_BUTTON, 24));
            add(new CommProperty(Type.TYPE_MACRO_BUTTON, 25));
            add(new CommProperty(Type.TYPE_MACRO_BUTTON, 26));
            add(new CommProperty(Type.TYPE_MACRO_BUTTON, 27));
            add(new CommProperty(Type.TYPE_MACRO_BUTTON, 28));
            add(new CommProperty(Type.TYPE_MACRO_BUTTON, 29));
            add(new CommProperty(Type.TYPE_MACRO_BUTTON, 30));
            add(new CommProperty(Type.TYPE_MACRO_BUTTON, 31));
            add(new CommProperty(Type.TYPE_MACRO_BUTTON, 32));
            add(new CommProperty(Type.TYPE_MACRO_BUTTON, 33));
        }
    };
}

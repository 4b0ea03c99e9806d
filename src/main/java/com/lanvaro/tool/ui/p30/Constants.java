package com.lanvaro.tool.ui.p30;

import java.util.ArrayList;
import java.util.List;

/**
 * Each list is a mutable ArrayList filled once in an instance initializer, and every user shares
 * the same instance.
 */
public interface Constants {
    /**
     * Only this list has entries whose first value is 1, and their second values are negative.
     */
    List<CommProperty> BASE_BUTTONS = new ArrayList<CommProperty>() {
        {
            add(new CommProperty(1, -1));
            add(new CommProperty(1, -2));
            add(new CommProperty(0, 1));
            add(new CommProperty(0, 2));
            add(new CommProperty(0, 3));
            add(new CommProperty(0, 4));
            add(new CommProperty(0, 5));
            add(new CommProperty(0, 6));
            add(new CommProperty(0, 7));
            add(new CommProperty(0, 8));
            add(new CommProperty(0, 9));
            add(new CommProperty(0, 10));
            add(new CommProperty(0, 11));
            add(new CommProperty(0, 12));
        }
    };

    /**
     * This list covers 15 to 17, while MACRO_EXTRA_BUTTONS covers 13 to 17.
     */
    List<CommProperty> EXTRA_BUTTONS = new ArrayList<CommProperty>() {
        {
            add(new CommProperty(0, 15));
            add(new CommProperty(0, 16));
            add(new CommProperty(0, 17));
        }
    };

    /**
     * Covers 18 to 33, 16 entries, the same range as MACRO_GROUP_BUTTONS.
     */
    List<CommProperty> GROUP_BUTTONS = new ArrayList<CommProperty>() {
        {
            add(new CommProperty(0, 18));
            add(new CommProperty(0, 19));
            add(new CommProperty(0, 20));
            add(new CommProperty(0, 21));
            add(new CommProperty(0, 22));
            add(new CommProperty(0, 23));
            add(new CommProperty(0, 24));
            add(new CommProperty(0, 25));
            add(new CommProperty(0, 26));
            add(new CommProperty(0, 27));
            add(new CommProperty(0, 28));
            add(new CommProperty(0, 29));
            add(new CommProperty(0, 30));
            add(new CommProperty(0, 31));
            add(new CommProperty(0, 32));
            add(new CommProperty(0, 33));
        }
    };

    /**
     * Mirrors BASE_BUTTONS 1 to 12, with first value 2 instead of 0.
     */
    List<CommProperty> MACRO_BASE_BUTTONS = new ArrayList<CommProperty>() {
        {
            add(new CommProperty(2, 1));
            add(new CommProperty(2, 2));
            add(new CommProperty(2, 3));
            add(new CommProperty(2, 4));
            add(new CommProperty(2, 5));
            add(new CommProperty(2, 6));
            add(new CommProperty(2, 7));
            add(new CommProperty(2, 8));
            add(new CommProperty(2, 9));
            add(new CommProperty(2, 10));
            add(new CommProperty(2, 11));
            add(new CommProperty(2, 12));
        }
    };
    List<CommProperty> MACRO_EXTRA_BUTTONS = new ArrayList<CommProperty>() {
        {
            add(new CommProperty(2, 13));
            add(new CommProperty(2, 14));
            add(new CommProperty(2, 15));
            add(new CommProperty(2, 16));
            add(new CommProperty(2, 17));
        }
    };
    List<CommProperty> MACRO_GROUP_BUTTONS = new ArrayList<CommProperty>() {
        {
            add(new CommProperty(2, 18));
            add(new CommProperty(2, 19));
            add(new CommProperty(2, 20));
            add(new CommProperty(2, 21));
            add(new CommProperty(2, 22));
            add(new CommProperty(2, 23));
            add(new CommProperty(2, 24));
            add(new CommProperty(2, 25));
            add(new CommProperty(2, 26));
            add(new CommProperty(2, 27));
            add(new CommProperty(2, 28));
            add(new CommProperty(2, 29));
            add(new CommProperty(2, 30));
            add(new CommProperty(2, 31));
            add(new CommProperty(2, 32));
            add(new CommProperty(2, 33));
        }
    };
}

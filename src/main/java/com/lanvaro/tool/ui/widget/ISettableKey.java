/*
 * Lets a view be armed so it takes the next pressed key.
 */
package com.lanvaro.tool.ui.widget;

public interface ISettableKey {

    void setSettable(boolean settable);

    Key getKey();

    void setKey(Key key);

}

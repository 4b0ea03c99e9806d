/*
 * Lets input switch a painter between its pressed and released look.
 */
package com.lanvaro.tool.ui.p30;

public interface IButtonPainter {
	
    void press(boolean flag);

}

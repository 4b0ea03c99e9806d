/*
 * Common contract for painters drawn in order and reset together.
 */
package com.lanvaro.tool.ui.p30;

import android.graphics.Canvas;

public interface IGamepadPainter {
	
	void draw(Canvas canvas);
	
	void reset();

}

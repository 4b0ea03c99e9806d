/*
 * Draws a two-part gamepad picture, with the top view stacked above the front view, and shows
 * buttons pressed and sticks moved as input arrives. On each size change the view measures both
 * background images, picks a scale that fits them stacked, and rebuilds one painter per image at
 * offsets scaled from the unscaled artwork. All painters sit in one draw list. Button painters are
 * also indexed twice, by packet press code and by Android key code, so both input paths change the
 * same objects. Each update method changes painter state and then invalidates to redraw.
 */
package com.lanvaro.tool.ui.p30;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;

import com.lanvaro.tool.R;
import com.lanvaro.tool.protocol.packet.GamepadNotifyPacket;
import com.lanvaro.tool.tools.ScreenUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class GamepadTestView extends View {
	
	/**
	 * Factor applied to every image size and artwork offset; 1 means full size, and initScale sets
	 * it anew on each size change.
	 */
	private float scale = 1f;
	/**
	 * Top-left corners, in view pixels, of the top-view and front-view backgrounds; every part
	 * position is an offset from one of these.
	 */
	private int gamepadAboveX, gamepadAboveY;
	private int gamepadFrontX, gamepadFrontY;
	private Paint paint;
	private List<IGamepadPainter> painters = new ArrayList<>();
	/**
	 * Button painters keyed by the codes that GamepadNotifyPacket.getPressCode reports.
	 */
	private SparseArray<IButtonPainter> pxnButtons = new SparseArray<>();
	/**
	 * The same painter objects keyed by Android KeyEvent key codes, so a press from either source
	 * changes one shared image.
	 */
	private SparseArray<IButtonPainter> hidButtons = new SparseArray<>();
	
	/**
	 * Kept in fields as well as the maps because stick offsets are set directly, not through
	 * press.
	 */
	private StickPainter lsPainter, rsPainter;
	

	public GamepadTestView(Context context) {
		this(context, null);
	}
	
	public GamepadTestView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public GamepadTestView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// One anti-aliased, dithered Paint is handed to every painter.
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setDither(true);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		// Layout depends on the view's width and height, so it is rebuilt on each size change;
		// initScale must come first because initPainters reads the scale and corners it sets.
		initScale();
		initPainters();
	}
	
	private void initScale() {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// inJustDecodeBounds makes decodeResource fill only outWidth and outHeight without
		// allocating a bitmap; the options object is reused, so each image's sizes are copied out
		// before the next call overwrites them.
		opt.inJustDecodeBounds = true;
		
		BitmapFactory.decodeResource(getResources(), R.drawable.gamepad_above_p30, opt);
		int aboveWidth = opt.outWidth;
		int aboveHeight = opt.outHeight;
		
		BitmapFactory.decodeResource(getResources(), R.drawable.gamepad_front_p30, opt);
		int frontWidth = opt.outWidth;
		int frontHeight = opt.outHeight;
		
		int space = (int) ScreenUtil.getDpValue(getContext(), 15);
		
		// Height needed at full size: both images stacked plus the gap.
		int measureHeight = aboveHeight + frontHeight + space;
		// Full size unless the view is too short, whatever an earlier size gave.
		scale = 1f;
		if(measureHeight > getHeight()) {
			// The quotient is truncated to two decimals, then 0.05 is taken off as extra margin.
			// For example, images 300 and 600 px high, a gap of 45 and a view 800 high give
			// 800/945 = 0.846, then 0.84, then 0.79.
			scale = new BigDecimal(getHeight()).divide(new BigDecimal(measureHeight), 2, BigDecimal.ROUND_DOWN).floatValue() - 0.05f;
		}
		
		// Centers the image horizontally at its scaled width.
		gamepadAboveX = (int) ((getWidth() - aboveWidth * scale) / 2);
		// Centers the stack vertically; the gap itself is not scaled. With the numbers above: (800
		// − 45 − 900 × 0.79) / 2 = 22.
		gamepadAboveY = (int) ((getHeight() - space - (aboveHeight + frontHeight) * scale) / 2);
		
		gamepadFrontX = (int) ((getWidth() - frontWidth * scale) / 2);
		// The front image starts below the scaled top image plus the gap.
		gamepadFrontY = (int) (gamepadAboveY + aboveHeight * scale + space);
	}
	
	private void initPainters() {
		// Clearing avoids duplicate painters after repeated size changes; the maps need no
		// clearing because put replaces the value under an existing key. New painters start fresh,
		// so any shown pressed or stick state is lost on resize.
		painters.clear();
		GamepadBgPainter above = new GamepadBgPainter(paint, gamepadAboveX, gamepadAboveY, getContext(), R.drawable.gamepad_above_p30, scale);
		GamepadBgPainter front = new GamepadBgPainter(paint, gamepadFrontX, gamepadFrontY, getContext(), R.drawable.gamepad_front_p30, scale);
		// Offsets such as 66 and 277 are pixel positions in the unscaled front artwork, multiplied
		// by scale so parts stay aligned at any size.
		GamepadBgPainter dpad = new GamepadBgPainter(paint, gamepadFrontX + 66 * scale, gamepadFrontY + 277 * scale, getContext(), R.drawable.gamepad_btn_dpad, scale);
		// lt
		ButtonPainter lt = new ButtonPainter(paint, gamepadAboveX + 65 * scale, gamepadAboveY + 2 * scale, getContext(), 
				R.drawable.gamepad_btn_lt, R.drawable.gamepad_btn_lt_pressed, scale);
		pxnButtons.put(11, lt);
		hidButtons.put(KeyEvent.KEYCODE_BUTTON_L2, lt);
		// rt
		ButtonPainter rt = new ButtonPainter(paint, gamepadAboveX + 845 * scale, gamepadAboveY + 2 * scale, getContext(), 
				R.drawable.gamepad_btn_rt, R.drawable.gamepad_btn_rt_pressed, scale);
		pxnButtons.put(12, rt);
		hidButtons.put(KeyEvent.KEYCODE_BUTTON_R2, rt);
		// lb
		ButtonPainter lb = new ButtonPainter(paint, gamepadAboveX + 57 * scale, gamepadAboveY + 103 * scale, getContext(), 
				R.drawable.gamepad_btn_lb, R.drawable.gamepad_btn_lb_pressed, scale);
		pxnButtons.put(9, lb);
		hidButtons.put(KeyEvent.KEYCODE_BUTTON_L1, lb);
		// rb
		ButtonPainter rb = new ButtonPainter(paint, gamepadAboveX + 856 * scale, gamepadAboveY + 103 * scale, getContext(), 
				R.drawable.gamepad_btn_rb, R.drawable.gamepad_btn_rb_pressed, scale);
		pxnButtons.put(10, rb);
		hidButtons.put(KeyEvent.KEYCODE_BUTTON_R1, rb);
		// ls
		lsPainter = new StickPainter(paint, gamepadFrontX + 87 * scale, gamepadFrontY + 98 * scale, getContext(), scale);
		// Stick painters also accept press, so they sit in both maps like the buttons.
		pxnButtons.put(16, lsPainter);
		hidButtons.put(KeyEvent.KEYCODE_BUTTON_THUMBL, lsPainter);
		// rs
		rsPainter = new StickPainter(paint, gamepadFrontX + 904 * scale, gamepadFrontY + 298 * scale, getContext(), scale);
		pxnButtons.put(17, rsPainter);
		hidButtons.put(KeyEvent.KEYCODE_BUTTON_THUMBR, rsPainter);
		// y
		ButtonPainter y = new ButtonPainter(paint, gamepadFrontX + 942 * scale, gamepadFrontY + 84 * scale, getContext(),
				R.drawable.gamepad_btn_y, R.drawable.gamepad_btn_y_pressed, scale);
		pxnButtons.put(4, y);
		hidButtons.put(KeyEvent.KEYCODE_BUTTON_Y, y);
		// x
		ButtonPainter x = new ButtonPainter(paint, gamepadFrontX + 887 * scale, gamepadFrontY + 138 * scale, getContext(),
				R.drawable.gamepad_btn_x, R.drawable.gamepad_btn_x_pressed, scale);
		pxnButtons.put(3, x);
		hidButtons.put(KeyEvent.KEYCODE_BUTTON_X, x);
		// a
		ButtonPainter a = new ButtonPainter(paint, gamepadFrontX + 942 * scale, gamepadFrontY + 193 * scale, getContext(),
				R.drawable.gamepad_btn_a, R.drawable.gamepad_btn_a_pressed, scale);
		pxnButtons.put(1, a);
		hidButtons.put(KeyEvent.KEYCODE_BUTTON_A, a);
		// b
		ButtonPainter b = new ButtonPainter(paint, gamepadFrontX + 998 * scale, gamepadFrontY + 146 * scale, getContext(),
				R.drawable.gamepad_btn_b, R.drawable.gamepad_btn_b_pressed, scale);
		pxnButtons.put(2, b);
		hidButtons.put(KeyEvent.KEYCODE_BUTTON_B, b);
		// up
		ButtonPainter up = new ButtonPainter(paint, gamepadFrontX + 129 * scale, gamepadFrontY + 287 * scale, getContext(),
				R.drawable.gamepad_btn_up, R.drawable.gamepad_btn_up_pressed, scale);
		pxnButtons.put(5, up);
		hidButtons.put(KeyEvent.KEYCODE_DPAD_UP, up);
		// left
		ButtonPainter left = new ButtonPainter(paint, gamepadFrontX + 75 * scale, gamepadFrontY + 341 * scale, getContext(),
				R.drawable.gamepad_btn_left, R.drawable.gamepad_btn_left_pressed, scale);
		pxnButtons.put(8, left);
		hidButtons.put(KeyEvent.KEYCODE_DPAD_LEFT, left);
		// down
		ButtonPainter down = new ButtonPainter(paint, gamepadFrontX + 129 * scale, gamepadFrontY + 394 * scale, getContext(),
				R.drawable.gamepad_btn_down, R.drawable.gamepad_btn_down_pressed, scale);
		pxnButtons.put(7, down);
		hidButtons.put(KeyEvent.KEYCODE_DPAD_DOWN, down);
		// right
		ButtonPainter right = new ButtonPainter(paint, gamepadFrontX + 182 * scale, gamepadFrontY + 341 * scale, getContext(),
				R.drawable.gamepad_btn_right, R.drawable.gamepad_btn_right_pressed, scale);
		pxnButtons.put(6, right);
		hidButtons.put(KeyEvent.KEYCODE_DPAD_RIGHT, right);
		// home
		ButtonPainter home = new ButtonPainter(paint, gamepadFrontX + 208 * scale, gamepadFrontY + 477 * scale, getContext(),
				R.drawable.gamepad_btn_home, R.drawable.gamepad_btn_home_pressed, scale);
		pxnButtons.put(15, home);
		hidButtons.put(KeyEvent.KEYCODE_BUTTON_MODE, home);
		// view
		ButtonPainter view = new ButtonPainter(paint, gamepadFrontX + 873 * scale, gamepadFrontY + 477 * scale, getContext(),
				R.drawable.gamepad_btn_view, R.drawable.gamepad_btn_view_pressed, scale);
		pxnButtons.put(13, view);
		hidButtons.put(KeyEvent.KEYCODE_BUTTON_SELECT, view);
		// cap
		ButtonPainter cap = new ButtonPainter(paint, gamepadFrontX + 948 * scale, gamepadFrontY + 499 * scale, getContext(),
				R.drawable.gamepad_btn_cap, R.drawable.gamepad_btn_cap_pressed, scale);
		pxnButtons.put(14, cap);
		hidButtons.put(KeyEvent.KEYCODE_BUTTON_START, cap);
		
		// List order is draw order: backgrounds first, then the d-pad base, then buttons and
		// sticks drawn over them.
		painters.add(above);
		painters.add(front);
		painters.add(dpad);
		painters.add(lt);
		painters.add(rt);
		painters.add(lb);
		painters.add(rb);
		painters.add(lsPainter);
		painters.add(rsPainter);
		painters.add(y);
		painters.add(x);
		painters.add(a);
		painters.add(b);
		painters.add(up);
		painters.add(left);
		painters.add(down);
		painters.add(right);
		painters.add(home);
		painters.add(view);
		painters.add(cap);
	}
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// Painters draw after super.draw, so they appear over the view's own background.
		for(IGamepadPainter painter : painters) {
			painter.draw(canvas);
		}
	}
	
	public void update(int lsx, int lsy, int rsx, int rsy) {
		// lsPainter and rsPainter are assigned only in initPainters, so this needs the view to
		// have been sized first.
		lsPainter.setOffset(lsx, lsy);
		rsPainter.setOffset(rsx, rsy);
		
		invalidate();
	}
	
	public void update(KeyEvent event) {
		// Scans every entry for a matching key code; ACTION_DOWN presses the painter and any other
		// action releases it. A key with no entry changes nothing, but the view is still
		// invalidated.
		for(int i = 0; i < hidButtons.size(); i ++) {
			int code = hidButtons.keyAt(i);
			if(code == event.getKeyCode()) {
				hidButtons.valueAt(i).press(event.getAction() == KeyEvent.ACTION_DOWN);
			}
		}
		invalidate();
	}
	
	public void update(GamepadNotifyPacket packet) {
		for(int i = 0; i < pxnButtons.size(); i ++) {
			int code = pxnButtons.keyAt(i);
			// Each mapped button is set from the packet, so any button absent from the press codes
			// is released; the packet is treated as the full state, not as a change.
			pxnButtons.valueAt(i).press(packet.getPressCode().contains(code));
		}
		
		lsPainter.setOffset(packet.getLsOffsetX(), packet.getLsOffsetY());
		rsPainter.setOffset(packet.getRsOffsetX(), packet.getRsOffsetY());
		
		invalidate();
	}
	
	public void reset() {
		// Walks the draw list, so the backgrounds are reset as well as the mapped painters.
		for(IGamepadPainter painter : painters) {
			painter.reset();
		}
		
		invalidate();
	}
	
}

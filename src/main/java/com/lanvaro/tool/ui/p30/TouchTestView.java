/*
 * Draws live feedback for every finger on the view: a filled dot where a pointer went down, which
 * turns into a stroked line that follows the pointer once it moves. Touches are tracked by pointer
 * id in two sparse arrays, and dispatchTouchEvent updates them and redraws on each down, move, up
 * or cancel. Lifting a pointer drops its entry and a cancel clears both arrays, so only pointers
 * still down are drawn.
 */
package com.lanvaro.tool.ui.p30;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.lanvaro.tool.R;
import com.lanvaro.tool.tools.ScreenUtil;

public class TouchTestView extends View {

	public TouchTestView(Context context) {
		this(context, null);
	}

	public TouchTestView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	/**
	 * Dot radius: 10 dp, converted to pixels once at construction.
	 */
	private float radius;

	/**
	 * A pointer id sits in pointMap from its down until its first real move, then in pathMap until
	 * it lifts; addPoint moves it from one to the other.
	 */
	private SparseArray<Path> pathMap = new SparseArray<>();
	private SparseArray<PointF> pointMap = new SparseArray<>();
	private Paint smallPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public TouchTestView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context ,attrs, defStyleAttr);
		smallPaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
		smallPaint.setStrokeCap(Paint.Cap.ROUND);
		smallPaint.setStrokeWidth(ScreenUtil.getDpValue(context,5));
		// Rounds path corners with a radius equal to the 5 dp stroke width.
		smallPaint.setPathEffect(new CornerPathEffect(smallPaint.getStrokeWidth()));

		this.radius = ScreenUtil.getDpValue(context,10);

	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// All dots are drawn filled first, then all paths are stroked; the one shared paint
		// switches style inside each loop.
		for (int i = 0; i < pointMap.size(); i++) {
			PointF pointF = pointMap.valueAt(i);
			smallPaint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(pointF.x,pointF.y,radius,smallPaint);
		}
		for (int i = 0; i < pathMap.size(); i++) {
			Path path = pathMap.valueAt(i);
			smallPaint.setStyle(Paint.Style.STROKE);
			canvas.drawPath(path,smallPaint);
		}
	}

	/**
	 * Overrides dispatch rather than onTouchEvent and always returns true, so the view consumes
	 * every touch event it is given.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		switch (event.getActionMasked()){
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				addTrack(event);
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				addPoint(event);
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				removeTrack(event);
				invalidate();
				break;
			case MotionEvent.ACTION_CANCEL:
				// Cancel ends the whole gesture, so every track is dropped at once.
				pathMap.clear();
				pointMap.clear();
				invalidate();
				break;
		}

		return true;
	}

	private void addTrack(MotionEvent event) {
		try {
			// The action index picks the pointer that just went down. The pointer id is used as
			// the key because indexes shift as other pointers lift, while ids stay fixed for a
			// pointer's lifetime.
			int actionIndex = event.getActionIndex();
			int pointerId = event.getPointerId(actionIndex);
			float x = event.getX(actionIndex);
			float y = event.getY(actionIndex);

			pointMap.put(pointerId,new PointF(x,y));

		}catch (Exception e){
			e.printStackTrace();
		}

	}

	private void addPoint(MotionEvent event) {
		try {
			// A move event carries all active pointers, so each one is updated, not just the one
			// at the action index.
			for (int i = 0; i < event.getPointerCount(); i++) {
				int pointerId = event.getPointerId(i);
				float x = event.getX(i);
				float y = event.getY(i);
				PointF pointF = pointMap.get(pointerId);
				// the first move turns the touch point into a path
				if(pointF != null && !pointF.equals(x,y)){
					Path path = new Path();
					path.moveTo(pointF.x,pointF.y);
					path.lineTo(x,y);
					pathMap.put(pointerId,path);
					pointMap.remove(pointerId);
				}

				// Extends the line of a pointer that has already moved; a pointer still held in
				// pointMap gets no line yet.
				Path path = pathMap.get(pointerId);
				if(path != null){
					path.lineTo(x,y);
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	private void removeTrack(MotionEvent event) {
		try {
			// Removes only the lifting pointer's entries, so other fingers keep their tracks.
			int pointerId = event.getPointerId(event.getActionIndex());
			pathMap.remove(pointerId);
			pointMap.remove(pointerId);
		}catch (Exception e){
			e.printStackTrace();
		}

	}

}

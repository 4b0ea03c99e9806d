/*
 * A draggable mouse button, drawn as a round body bitmap with a delete badge centered on its
 * upper-right rim. Its position is kept in a MouseSetting as the body's center point.
 * initLayoutParams turns that center into ConstraintLayout margins, and getCenterX and getCenterY
 * reverse the conversion, so getSettings returns the current center after any move. A tap inside
 * the badge is passed to the OnKeyRemoveListener, if one is set.
 */
package com.lanvaro.tool.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lanvaro.tool.R;

public class MouseyView extends DragView {

    private int bodyX, bodyY;
    private Bitmap bodyBg;
    private Bitmap delBg;
    private int delX, delY;
    // 组件整体的大小
    private int width, height;
    private int radius, delRadius;
    private DragView.OnKeyRemoveListener removeListener;
    private MouseSetting settings;

    public MouseyView(Context context, int x, int y) {
        super(context);
        settings = new MouseSetting();
        settings.setSensitivity(30);
        settings.setWidth(50);
        settings.setHeight(50);
        settings.setX(x);
        settings.setY(y);
        init();
    }

    public MouseyView(Context context, MouseSetting settings) {
        super(context);
        this.settings = settings;
        init();
    }

    private MouseyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MouseSetting getSettings() {
        settings.setX(getCenterX());
        settings.setY(getCenterY());
        return settings;
    }

    /**
     * The view moves to the new x/y, so getSettings returns them.
     */
    public void setSettings(MouseSetting settings) {
        this.settings = settings;
        initLayoutParams();
    }

    private void init() {
        bodyBg = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icon_game_button_mouse);
        delBg = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icon_del_game_button);
        radius = bodyBg.getWidth() / 2;
        delRadius = delBg.getWidth() / 2;

        // Places the badge center at 45 degrees on the body's circle. Example with radius 40 and
        // delRadius 12: bodyY = (int)(12 + 28.28 - 40) = 0 and delX = (int)(40 + 28.28 - 12) = 56.
        // That gives an 80 by 80 view with the badge centered at (68, 12).
        double sina = Math.sin(Math.PI / 4);
        double cosa = Math.cos(Math.PI / 4);
        bodyX = 0;
        bodyY = (int) (delRadius + (sina * radius) - radius);
        delX = (int) (radius + (cosa * radius) - delRadius);
        delY = 0;
        // The view size comes only from the two bitmaps; the width and height stored in the
        // settings play no part here.
        width = delX + delBg.getWidth();
        height = bodyY + bodyBg.getHeight();
        initLayoutParams();
    }

    private void initLayoutParams() {
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(width, height);
        layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        // The body center sits at (radius, bodyY + radius) inside the view, so these margins put
        // it at the settings' x and y.
        layoutParams.topMargin = settings.getY() - radius - bodyY;
        layoutParams.leftMargin = settings.getX() - radius;
        setLayoutParams(layoutParams);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        canvas.drawBitmap(bodyBg, bodyX, bodyY, getMainPaint());
        canvas.drawBitmap(delBg, delX, delY, getMainPaint());
    }

    @Override
    public void onClick(int x, int y) {
        // 当点击删除 icon 时
        if (touchDel(x, y)) {
            // Without a listener, a tap on the badge does nothing.
            if (removeListener != null) {
                removeListener.onRemove(this);
            }
        }
    }

    public boolean touchDel(float x, float y) {
        boolean isClicked = false;
        // 相对于自身中心点计算
        int radius_x = delX + delRadius;
        int radius_y = delY + delRadius;
        double deviation_x = Math.pow(Math.abs(radius_x - x), 2);
        double deviation_y = Math.pow(Math.abs(radius_y - y), 2);
        // The distance is truncated before the strict test. With delRadius 12, a distance of 11.9
        // counts as a hit and 12.5 as a miss.
        int distance = (int) Math.sqrt(deviation_x + deviation_y);
        if (distance < delRadius) {
            isClicked = true;
        }
        return isClicked;
    }

    /**
     * 获取中心点
     */
    public int getCenterX() {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
        return params.leftMargin + radius;
    }

    public int getCenterY() {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
        return params.topMargin + radius + bodyY;
    }

    public void setOnKeyRemoveListener(OnKeyRemoveListener listener) {
        this.removeListener = listener;
    }
}

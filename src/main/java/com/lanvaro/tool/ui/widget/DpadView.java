package com.lanvaro.tool.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lanvaro.tool.R;

/**
 * Draggable dpad with a delete badge. Settings X/Y are the centre of the dpad body in parent
 * coordinates, and the layout margins are derived from them.
 */
public class DpadView extends DragView {
    private int bodyRadius;
    private int delRadius;
    private int bodyX;
    private int bodyY;
    private int delX;
    private int delY;
    private Bitmap bodyBg;
    private Bitmap delBg;
    private OnKeyRemoveListener removeListener;
    private int width;
    private int height;
    private DpadSetting settings;

    private DpadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DpadView(Context context, int x, int y) {
        super(context);
        settings = new DpadSetting();
        settings.setKeyUp(new Key(23, 1));
        settings.setKeyLeft(new Key(1, 1));
        settings.setKeyDown(new Key(19, 1));
        settings.setKeyRight(new Key(4, 1));
        // Defaults for a newly placed dpad. x and y become the body centre.
        settings.setRadius(50);
        settings.setX(x);
        settings.setY(y);
        init();
    }

    public DpadView(Context context, DpadSetting settings) {
        super(context);
        this.settings = settings;
        init();
    }

    public DpadSetting getSettings() {
        // Copies the current position from the margins, so a drag is reflected in the returned
        // settings.
        settings.setX(getCenterX());
        settings.setY(getCenterY());
        return settings;
    }

    public void setSettings(DpadSetting settings) {
        // The view moves to the new x/y, so getSettings returns them.
        this.settings = settings;
        initLayoutParams();
    }

    private void init() {
        bodyBg = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icon_game_button_dpad);
        delBg = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icon_del_game_button);
        bodyRadius = bodyBg.getWidth() / 2;
        delRadius = delBg.getWidth() / 2;
        // The badge centre sits on the body's rim at 45°. Example: body radius 100 and badge
        // radius 20 give bodyY = 20 + 70.7 - 100 → -9 and delX = 150.
        double angle = Math.PI / 4;
        bodyX = 0;
        bodyY = (int) (delRadius + bodyRadius * Math.sin(angle) - bodyRadius);
        delX = (int) (bodyRadius + bodyRadius * Math.cos(angle) - delRadius);
        delY = 0;
        // A negative bodyY means the badge fits inside the body's bounding box. The body is drawn
        // at the top, the badge moves down by the overshoot, and the view is the body bitmap's
        // size.
        if (bodyY < 0) {
            delY = Math.abs(bodyY);
            bodyY = 0;
            width = bodyBg.getWidth();
            height = bodyBg.getHeight();
        } else {
            // Example: body radius 100 and badge radius 40 give bodyY = 10 and delX = 130, so the
            // view is 210 × 210.
            width = delX + delBg.getWidth();
            height = bodyY + bodyBg.getHeight();
        }
        initLayoutParams();
    }

    private void initLayoutParams() {
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(width, height);
        layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        // Places the body centre at the settings X/Y. bodyY is included because the body may be
        // drawn below the view's top edge.
        layoutParams.topMargin = settings.getY() - bodyRadius - bodyY;
        layoutParams.leftMargin = settings.getX() - bodyRadius;
        setLayoutParams(layoutParams);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Always uses the size computed in init(), whatever the parent's measure spec.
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
        if (touchDel(x, y)){
            if (removeListener!=null){
                removeListener.onRemove(this);
            }
        }
    }

    /**
     * Hit test in view-local coordinates. Points exactly on the badge edge do not count, and the
     * distance is truncated to an int first.
     */
    public boolean touchDel(float x, float y) {
        int delCenterX = delX + delRadius;
        int delCenterY = delY + delRadius;
        int distance = (int) Math.sqrt(Math.pow(Math.abs(delCenterX - x), 2) + Math.pow(Math.abs(delCenterY - y), 2));
        return distance < delRadius;
    }

    public int getCenterX() {
        // Inverse of the margin maths in initLayoutParams().
        return ((ViewGroup.MarginLayoutParams) getLayoutParams()).leftMargin + bodyRadius;
    }

    public int getCenterY() {
        return ((ViewGroup.MarginLayoutParams) getLayoutParams()).topMargin + bodyRadius + bodyY;
    }

    public void setOnKeyRemoveListener(OnKeyRemoveListener listener) {
        removeListener = listener;
    }
}

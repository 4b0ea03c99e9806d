/*
 * Draws a draggable macro key as a labelled body plus a second small circle, and reports taps as
 * remove or select. The setting's index fixes the layout once, in init. Above 0, the small circle
 * is a badge showing index + 1 at the body's lower-right 45° point, and taps are ignored. At 0, it
 * is a delete icon at the upper-right 45° point. Margins place the body center on the setting's x
 * and y, and getSetting reads them back; both circles get a translucent overlay, selectColor while
 * settable and overColor otherwise.
 */
package com.lanvaro.tool.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.lanvaro.tool.R;
import com.lanvaro.tool.protocol.ProtocolCons;
import com.lanvaro.tool.tools.ScreenUtil;

public class MacroView extends DragView implements ISettableKey {

    /**
     * Holds the key, timings and stored position; x and y are the body center in parent
     * coordinates.
     */
    private MacroSetting setting;

    private Paint paint;
    private OnKeyRemoveListener removeListener;
    private OnKeySelectedListener selectListener;

    private int normalColor;
    private int overColor;
    private int selectColor;

    private Bitmap bodyBg;
    private int bodyRadius;
    private int bodyX;
    private int bodyY;

    /**
     * In index mode these fields describe the index badge, not a delete icon.
     */
    private Bitmap delBg;
    private int delRadius;
    private int delX;
    private int delY;
    private String index;

    private int width;
    private int height;

    private String text;
    private int textX;
    private int textY;

    private int indexX;
    private int indexY;

    /**
     * Label and badge number share the paint, so drawBody and drawDel set their sizes each time.
     */
    private float indexSize;
    private float textSize;

    private boolean settable;

    /**
     * Builds a fresh setting whose body center is x and y, with Key(-1, 1) and delay, distance and
     * duration of 1.
     */
    public MacroView(Context context, int x, int y) {
        super(context);
        setting = new MacroSetting();
        setting.setKey(new Key(-1, 1));
        setting.setDelay(1);
        setting.setDistance(1);
        setting.setDuration(1);
        setting.setX(x);
        setting.setY(y);
        init();
    }

    public MacroView(Context context, MacroSetting setting) {
        super(context);
        this.setting = setting;
        init();
    }

    private MacroView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Copies the body center back from the current margins before returning, so a moved view
     * reports its present position.
     */
    public MacroSetting getSetting() {
        setting.setX(getCenterX());
        setting.setY(getCenterY());
        return setting;
    }

    /**
     * Refreshes the label, its position and the view size for the new setting. The mode, bitmaps,
     * offsets, badge number and layout params from init stay as they were.
     */
    public void setSetting(MacroSetting setting) {
        this.setting = setting;
        initText();
        invalidate();
    }

    @Override
    public Key getKey() {
        return setting.getKey();
    }

    @Override
    public void setKey(Key key) {
        setting.setKey(key);
        initText();
        setSettable(false);
    }

    @Override
    public void setSettable(boolean settable) {
        this.settable = settable;
        invalidate();
    }

    /**
     * bodyBg and bodyRadius come first because both branches place the second circle from them.
     * initText then needs the offsets, and initLayoutParams needs the size that initText computes.
     */
    private void init() {
        paint = getMainPaint();
        normalColor = ContextCompat.getColor(getContext(), R.color.colorWhite);
        overColor = ContextCompat.getColor(getContext(), R.color.colorPrimaryDark);
        selectColor = ContextCompat.getColor(getContext(), R.color.colorAccent);
        textSize = ScreenUtil.getSpValue(getContext(), 10.0F);
        indexSize = ScreenUtil.getSpValue(getContext(), 7.0F);
        double angle = Math.PI / 4;
        bodyBg = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icon_game_button_general);
        bodyRadius = bodyBg.getWidth() / 2;
        // Index mode: the body sits at the origin, and the badge is centered on the body circle's
        // lower-right 45° point, with its number centered inside it.
        if (setting.getIndex() > 0) {
            bodyX = 0;
            bodyY = 0;
            delBg = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icon_game_button_index);
            delRadius = delBg.getWidth() / 2;
            delX = (int) (bodyRadius + bodyRadius * Math.cos(angle) - delRadius);
            delY = (int) (bodyRadius + bodyRadius * Math.sin(angle) - delRadius);
            index = String.valueOf(setting.getIndex() + 1);
            Rect rect = new Rect();
            paint.setTextSize(indexSize);
            paint.getTextBounds(index, 0, index.length(), rect);
            indexX = delRadius - rect.width() / 2 + delX;
            indexY = delRadius + rect.height() / 2 + delY;
        } else {
            // Delete mode uses the same geometry as KeySetView: the body is shifted down by bodyY
            // so the delete icon's center lies on the body circle's upper-right 45° point.
            delBg = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icon_del_game_button);
            delRadius = delBg.getWidth() / 2;
            bodyX = 0;
            bodyY = (int) (delRadius + bodyRadius * Math.sin(angle) - bodyRadius);
            delX = (int) (bodyRadius + bodyRadius * Math.cos(angle) - delRadius);
            delY = 0;
        }
        initText();
        initLayoutParams();
    }

    /**
     * A label is always shown here, even for mouse keys, and "?" stands for a code missing from
     * the chosen map.
     */
    private void initText() {
        SparseArray<String> map;
        if (setting.getKey().getFrom() == 1) {
            map = ProtocolCons.KEYBOARD_MAP;
        } else {
            map = ProtocolCons.MOUSE_MAP;
        }
        text = map.get(setting.getKey().getCode(), "?");
        Rect rect = new Rect();
        paint.setTextSize(textSize);
        paint.getTextBounds(text, 0, text.length(), rect);
        textX = bodyRadius - rect.width() / 2 + bodyX;
        textY = bodyRadius + rect.height() / 2 + bodyY;
        // The size covers both layouts. For a 100 px body in index mode with a 30 px badge at 70:
        // width = max(100, 100) = 100. In delete mode with a 40 px icon, delX 65 and bodyY 5:
        // width = max(100, 105) = 105 and height = max(105, 40) = 105.
        width = Math.max(bodyBg.getWidth(), delX + delBg.getWidth());
        height = Math.max(bodyY + bodyBg.getHeight(), delY + delBg.getHeight());
    }

    /**
     * Margins put the body center on the setting's x and y; getCenterX and getCenterY undo this,
     * for example x 300 with bodyRadius 50 giving leftMargin 250.
     */
    private void initLayoutParams() {
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(width, height);
        params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        params.leftMargin = setting.getX() - bodyRadius;
        params.topMargin = setting.getY() - bodyRadius - bodyY;
        setLayoutParams(params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * The badge or delete icon is drawn after the body so it paints over the overlap.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // 画body
        drawBody(canvas);
        // 画del
        drawDel(canvas);
    }

    private void drawBody(Canvas canvas) {
        paint.setColor(normalColor);
        paint.setAlpha(255);
        paint.setTextSize(textSize);
        canvas.drawBitmap(bodyBg, bodyX, bodyY, paint);
        canvas.drawText(text, textX, textY, paint);
        // The alpha-80 tint is always drawn; settable only switches its color.
        paint.setColor(settable ? selectColor : overColor);
        paint.setAlpha(80);
        canvas.drawCircle(bodyX + bodyRadius, bodyY + bodyRadius, bodyRadius, paint);
    }

    private void drawDel(Canvas canvas) {
        paint.setColor(normalColor);
        paint.setAlpha(255);
        paint.setTextSize(indexSize);
        canvas.drawBitmap(delBg, delX, delY, paint);
        // Only the badge carries a number; the delete icon gets just its bitmap and tint.
        if (setting.getIndex() > 0) {
            canvas.drawText(index, indexX, indexY, paint);
        }
        paint.setColor(settable ? selectColor : overColor);
        paint.setAlpha(80);
        canvas.drawCircle(delX + delRadius, delY + delRadius, delRadius, paint);
    }

    @Override
    public void onClick(int x, int y) {
        if (setting.getIndex() > 0) {
            return;
        }
        // A point inside both circles counts as a remove only, so a removed macro is not selected.
        if (touchDel(x, y)) {
            if (removeListener != null) {
                removeListener.onRemove(this);
            }
        } else if (touchBody(x, y)) {
            if (selectListener != null) {
                selectListener.onSelected(this);
            }
        }
    }

    /**
     * The distance is truncated to int before the strict test, so with delRadius 20 a point 19.9
     * px away hits and one 20.5 px away does not.
     */
    public boolean touchDel(float x, float y) {
        int circleX = delX + delRadius;
        int circleY = delY + delRadius;
        int distance = (int) Math.sqrt(Math.pow(Math.abs(circleX - x), 2) + Math.pow(Math.abs(
                circleY - y), 2));
        return distance < delRadius;
    }

    public boolean touchBody(float x, float y) {
        int circleX = bodyX + bodyRadius;
        int circleY = bodyY + bodyRadius;
        int distance = (int) Math.sqrt(Math.pow(Math.abs(circleX - x), 2) + Math.pow(Math.abs(
                circleY - y), 2));
        return distance < bodyRadius;
    }

    /**
     * Needs the MarginLayoutParams set in initLayoutParams; any other params type fails the cast.
     */
    public int getCenterX() {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
        return params.leftMargin + bodyRadius;
    }

    /**
     * In index mode bodyY is 0, so this is just topMargin + bodyRadius.
     */
    public int getCenterY() {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
        return params.topMargin + bodyRadius + bodyY;
    }

    public void setOnKeyRemoveListener(OnKeyRemoveListener listener) {
        this.removeListener = listener;
    }

    public void setOnKeySelectedListener(OnKeySelectedListener listener) {
        this.selectListener = listener;
    }
}

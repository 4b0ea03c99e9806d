/*
 * Draws a draggable key button as a round body bitmap with a label and a delete icon, and turns
 * taps into remove or select callbacks. The delete icon's center sits on the body circle at its
 * upper-right 45° point. init works out the bitmaps, offsets and fixed size once, then places the
 * view by ConstraintLayout margins so the body center lands on the setting's x and y; getSetting
 * reads those margins back. setSetting and setKey redo only the body bitmap, text size and label.
 * One Paint is shared by all drawing, so each draw step resets color and alpha first.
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

import timber.log.Timber;

public class KeySetView extends DragView implements ISettableKey {

    /**
     * Holds the key and its stored position; x and y are the body center in parent coordinates,
     * not the view's top-left corner.
     */
    private KeySetting setting;

    private Paint paint;
    private OnKeyRemoveListener removeListener;
    private OnKeySelectedListener selectListener;

    private int normalColor;
    private int selectColor;

    /**
     * Body bitmap and its top-left offset inside the view; bodyY pushes the body down so the
     * delete icon fits above it.
     */
    private Bitmap bodyBg;
    private int bodyRadius;
    private int bodyX;
    private int bodyY;

    private Bitmap delBg;
    private int delRadius;
    private int delX;
    private int delY;

    /**
     * Fixed view size from init, which onMeasure forces whatever the parent asks.
     */
    private int width;
    private int height;

    private String text;
    private int textX;
    private int textY;
    /**
     * False only for a non-type-3 key from source 2 with code 1, 2 or 3, whose bitmap replaces the
     * label; initText and drawBody then skip the text.
     */
    private boolean needText;


    /**
     * When true, drawBody lays a translucent selectColor circle over the body.
     */
    private boolean settable;

    /**
     * Builds a fresh setting whose body center is x and y, with type 1, category 0 and Key(-1, 1).
     */
    public KeySetView(Context context, int x, int y) {
        super(context);
        setting = new KeySetting();
        setting.setKey(new Key(-1, 1));
        setting.setType(1);
        setting.setCategory(0);
        setting.setX(x);
        setting.setY(y);
        init();
    }

    public KeySetView(Context context, KeySetting setting) {
        super(context);
        this.setting = setting;
        init();
    }

    private KeySetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Copies the body center back from the current margins before returning, so a moved view
     * reports its present position; for example, leftMargin 250 with bodyRadius 50 gives x 300.
     */
    public KeySetting getSetting() {
        setting.setX(getCenterX());
        setting.setY(getCenterY());
        return setting;
    }

    /**
     * Refreshes the body bitmap, text size and label for the new setting; the radii, offsets, size
     * and layout params from init stay as they were.
     */
    public void setSetting(KeySetting setting) {
        this.setting = setting;
        initBody();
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
        initBody();
        initText();
        setSettable(false);
    }

    @Override
    public void setSettable(boolean settable) {
        this.settable = settable;
        invalidate();
    }

    /**
     * Order matters: paint must exist before initBody sets its text size, bodyBg must be decoded
     * before the radii are taken, and initText and initLayoutParams need bodyRadius, bodyY, width
     * and height.
     */
    private void init() {
        paint = getMainPaint();
        normalColor = ContextCompat.getColor(getContext(), R.color.colorWhite);
        selectColor = ContextCompat.getColor(getContext(), R.color.colorPrimary);
        initBody();
        delBg = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icon_del_game_button);
        bodyRadius = bodyBg.getWidth() / 2;
        delRadius = delBg.getWidth() / 2;
        double angle = Math.PI / 4;
        bodyX = 0;
        // Puts the delete icon's center on the body circle at 45° up and right. For a 100 px body
        // and a 40 px icon: bodyRadius 50, delRadius 20, bodyY = (int)(20 + 35.36 - 50) = 5, delX
        // = (int)(50 + 35.36 - 20) = 65, so the view is 105 by 105.
        bodyY = (int) (delRadius + bodyRadius * Math.sin(angle) - bodyRadius);
        delX = (int) (bodyRadius + bodyRadius * Math.cos(angle) - delRadius);
        delY = 0;
        width = delX + delBg.getWidth();
        height = bodyY + bodyBg.getHeight();
        initText();
        initLayoutParams();
    }

    /**
     * Chooses the body bitmap, whether a label is shown, and the paint's text size in sp. Type 3
     * uses size 8 and its own bitmap for category 1 or 2; any other category falls back to size 10
     * and the general bitmap. Other types from source 2 with code 1 to 3 get a dedicated bitmap
     * and no label.
     */
    private void initBody() {
        needText = true;
        int res = R.drawable.icon_game_button_general;
        float textSize = 10;
        if (setting.getType() == 3) {// 视角按键
            textSize = 8;
            switch (setting.getCategory()) {
                case 1:
                    res = R.drawable.bg_eye_button;
                    break;
                case 2:
                    Timber.d("鼠标背景");
                    res = R.drawable.bg_mouse_button;
                    break;
                default:
                    textSize = 10;
                    break;
            }
        } else {
            if (setting.getKey().getFrom() == 2) {// 鼠标按键
                needText = false;
                switch (setting.getKey().getCode()) {
                    case 1:
                        res = R.drawable.bg_mouse_left;
                        break;
                    case 2:
                        res = R.drawable.bg_mouse_right;
                        break;
                    case 3:
                        res = R.drawable.bg_mouse_center;
                        break;
                    default:
                        needText = true;
                        break;
                }
            }
        }
        bodyBg = BitmapFactory.decodeResource(getContext().getResources(), res);
        paint.setTextSize(ScreenUtil.getSpValue(getContext(), textSize));
    }

    /**
     * Looks the label up in KEYBOARD_MAP for source 1 and in MOUSE_MAP otherwise, with "?" for an
     * unknown code. It then positions the label from bounds measured at the size initBody just
     * set. When no label is needed, text keeps its earlier value but is not drawn.
     */
    private void initText() {
        if (!needText) {
            return;
        }
        SparseArray<String> map;
        if (setting.getKey().getFrom() == 1) {
            map = ProtocolCons.KEYBOARD_MAP;
        } else {
            map = ProtocolCons.MOUSE_MAP;
        }
        text = map.get(setting.getKey().getCode(), "?");
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        // textX centers the label's width on the body; textY is the text baseline.
        textX = bodyRadius - rect.width() / 2 + bodyX;
        // Type 3 raises the baseline into the upper half: with bodyRadius 50 and text height 10 it
        // sits 30 px below the body's top. Other types use 55 px, which centers the text
        // vertically.
        if (setting.getType() == 3) {
            textY = (bodyRadius + rect.height()) / 2 + bodyY;
        } else {
            textY = bodyRadius + rect.height() / 2 + bodyY;
        }
    }

    /**
     * Pins the view to the parent's start and top and sets margins so the body center falls on the
     * setting's x and y. For example, x 300, y 200, bodyRadius 50 and bodyY 5 give margins 250 and
     * 145; getCenterX and getCenterY undo exactly this.
     */
    private void initLayoutParams() {
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                width, height);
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
     * The delete icon is drawn after the body so it paints over the part of the body it overlaps.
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
        // Color and alpha are reset because the shared paint may still hold the 80-alpha
        // selectColor from the last overlay.
        paint.setColor(normalColor);
        paint.setAlpha(255);
        canvas.drawBitmap(bodyBg, bodyX, bodyY, paint);
        if (needText) {
            canvas.drawText(text, textX, textY, paint);
        }
        if (settable) {
            paint.setColor(selectColor);
            paint.setAlpha(80);
            canvas.drawCircle(bodyX + bodyRadius, bodyY + bodyRadius, bodyRadius, paint);
        }
    }

    private void drawDel(Canvas canvas) {
        paint.setColor(normalColor);
        paint.setAlpha(255);
        canvas.drawBitmap(delBg, delX, delY, paint);
    }

    @Override
    public void onClick(int x, int y) {
        // A point inside both circles counts as a remove only, so a removed key is not selected.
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

    /**
     * Same test for the body circle, centered at (bodyX + bodyRadius, bodyY + bodyRadius).
     */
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

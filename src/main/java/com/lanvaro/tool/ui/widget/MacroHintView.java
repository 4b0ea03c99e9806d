/*
 * Shows a non-interactive preview of one macro step: the key's round body bitmap or label under a
 * translucent overColor circle. When the index is above 0, it adds a small badge showing index +
 * 1, centered on the body circle's lower-right 45° point. setSetting computes bitmaps, positions
 * and size in initBody and requests a new layout; onMeasure forces that size, and draw paints the
 * body, then the badge. setSetting has to run before the first draw, since draw reads the setting
 * and the size starts at 0.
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
import android.view.View;

import androidx.core.content.ContextCompat;

import com.lanvaro.tool.R;
import com.lanvaro.tool.protocol.ProtocolCons;
import com.lanvaro.tool.tools.ScreenUtil;

public class MacroHintView extends View {

    private MacroSetting setting;

    private Paint paint;
    private String index;

    private int normalColor;
    private int overColor;

    private Bitmap bodyBg;
    private int bodyRadius;
    private int bodyX;
    private int bodyY;

    private Bitmap indexBg;
    private int indexBgRadius;
    private int indexBgX;
    private int indexBgY;

    private int width;
    private int height;

    private String text;
    private int textX;
    private int textY;
    private boolean needText;

    private int indexX;
    private int indexY;

    /**
     * Label and index share one paint, so each draw step sets its own size before drawing.
     */
    private float indexSize;
    private float textSize;

    public MacroHintView(Context context) {
        this(context, null);
    }

    public MacroHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Prepares only the paint, colors and text sizes; everything that depends on the key waits for
     * setSetting.
     */
    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setDither(true);
        normalColor = ContextCompat.getColor(getContext(), R.color.colorWhite);
        overColor = ContextCompat.getColor(getContext(), R.color.colorPrimaryDark);
        textSize = ScreenUtil.getSpValue(getContext(), 10.0F);
        indexSize = ScreenUtil.getSpValue(getContext(), 7.0F);
    }

    public void setSetting(MacroSetting setting) {
        this.setting = setting;
        initBody();
        // The size may have changed, so the view is measured again.
        requestLayout();
        invalidate();
    }

    /**
     * Source 2 with code 1 to 3 gets its own bitmap and no label. Anything else gets the general
     * bitmap and a label from KEYBOARD_MAP for source 1 or MOUSE_MAP otherwise, with "?" for
     * unknown codes.
     */
    private void initBody() {
        needText = true;
        int res = R.drawable.icon_game_button_general;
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
        double angle = Math.PI / 4;
        bodyBg = BitmapFactory.decodeResource(getContext().getResources(), res);
        bodyRadius = bodyBg.getWidth() / 2;
        bodyX = 0;
        bodyY = 0;
        if (needText) {
            SparseArray<String> map;
            if (setting.getKey().getFrom() == 1) {
                map = ProtocolCons.KEYBOARD_MAP;
            } else {
                map = ProtocolCons.MOUSE_MAP;
            }
            text = map.get(setting.getKey().getCode(), "?");
            Rect rect = new Rect();
            // Sets the size before measuring so the bounds match what drawBody draws with
            // textSize.
            paint.setTextSize(textSize);
            paint.getTextBounds(text, 0, text.length(), rect);
            textX = bodyRadius - rect.width() / 2 + bodyX;
            textY = bodyRadius + rect.height() / 2 + bodyY;
        }

        // For a 100 px body and a 30 px badge: indexBgRadius 15 and indexBgX = indexBgY = (int)(50
        // + 35.36 - 15) = 70, so the view is 100 by 100. Index 2 shows "3", and index 0 gets no
        // badge.
        if (setting.getIndex() > 0) {
            indexBg = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icon_game_button_index);
            indexBgRadius = indexBg.getWidth() / 2;
            indexBgX = (int) (bodyRadius + bodyRadius * Math.cos(angle) - indexBgRadius);
            indexBgY = (int) (bodyRadius + bodyRadius * Math.sin(angle) - indexBgRadius);
            index = String.valueOf(setting.getIndex() + 1);
            Rect rect = new Rect();
            paint.setTextSize(indexSize);
            paint.getTextBounds(index, 0, index.length(), rect);
            indexX = indexBgRadius - rect.width() / 2 + indexBgX;
            indexY = indexBgRadius + rect.height() / 2 + indexBgY;
            width = indexBgX + indexBg.getWidth();
            height = indexBgY + indexBg.getHeight();
        } else {
            // Without a badge the view is exactly the body bitmap's size.
            width = bodyBg.getWidth();
            height = bodyBg.getHeight();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // 画body
        drawBody(canvas);
        if (setting.getIndex() > 0) {
            // 画序号
            drawIndex(canvas);
        }
    }

    /**
     * The overlay circle is always drawn, at alpha 80 of 255, tinting the whole body with
     * overColor.
     */
    private void drawBody(Canvas canvas) {
        paint.setColor(normalColor);
        paint.setAlpha(255);
        paint.setTextSize(textSize);
        canvas.drawBitmap(bodyBg, bodyX, bodyY, paint);
        if (needText) {
            canvas.drawText(text, textX, textY, paint);
        }
        paint.setColor(overColor);
        paint.setAlpha(80);
        canvas.drawCircle(bodyX + bodyRadius, bodyY + bodyRadius, bodyRadius, paint);
    }

    /**
     * Restores full alpha and the smaller index size, both changed by drawBody.
     */
    private void drawIndex(Canvas canvas) {
        paint.setColor(normalColor);
        paint.setAlpha(255);
        paint.setTextSize(indexSize);
        canvas.drawBitmap(indexBg, indexBgX, indexBgY, paint);
        if (setting.getIndex() > 0) {
            canvas.drawText(index, indexX, indexY, paint);
        }
    }
}

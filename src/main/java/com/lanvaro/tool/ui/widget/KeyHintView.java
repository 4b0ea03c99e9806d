/*
 * Draws a read-only preview of a saved key layout on top of what the view itself draws. The dpad
 * and mouse icons go at their stored positions. Then a key icon labelled with the key's name is
 * drawn for every single, repeated and macro key setting. The settings are only read during draw,
 * and setSettings does not invalidate, so a new layout shows only on the next redraw. Labels come
 * from the protocol's keyboard and mouse name tables.
 */
package com.lanvaro.tool.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.lanvaro.tool.R;
import com.lanvaro.tool.protocol.ProtocolCons;
import com.lanvaro.tool.tools.ScreenUtil;

import java.util.List;

public class KeyHintView extends View {

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap mDpadBg, mMouseBg, mButtonBg;
    private ConfigSettings mSettings;

    public KeyHintView(Context context) {
        this(context, null);
    }

    public KeyHintView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public KeyHintView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setDither(true);
        mPaint.setTextSize(ScreenUtil.getSpValue(getContext(), 8));
        mPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
        // Alpha 0x82 out of 0xFF draws icons and text at about half opacity.
        mPaint.setAlpha(0x82);

        // Each bitmap is decoded once per view and reused on every draw.
        mDpadBg = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icon_small_dpad);
        mMouseBg = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icon_small_mouse);
        mButtonBg = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icon_small_key);

    }

    public void setSettings(ConfigSettings settings) {
        mSettings = settings;
    }


    @Override
    public void draw(Canvas canvas) {
        // super.draw runs first, so the hints sit above the background and any content.
        super.draw(canvas);
        if (mSettings == null) {
            return;
        }

        if (mSettings.getDpadSetting() != null) {
            // Stored x and y are the bitmap's top-left corner in view pixels.
            canvas.drawBitmap(mDpadBg, mSettings.getDpadSetting().getX(), mSettings.getDpadSetting().getY(), mPaint);
        }

        if (mSettings.getMouseSetting() != null) {
            canvas.drawBitmap(mMouseBg, mSettings.getMouseSetting().getX(), mSettings.getMouseSetting().getY(), mPaint);
        }

        if (mSettings.getKeySettings() != null) {
            for (KeySetting setting : mSettings.getKeySettings()) {
                drawKeyWithText(canvas, setting.getX(), setting.getY(), setting.getKey());
            }
        }

        if (mSettings.getRepeatsSettings() != null) {
            for (List<KeySetting> settingList : mSettings.getRepeatsSettings()) {
                for (KeySetting setting : settingList) {
                    drawKeyWithText(canvas, setting.getX(), setting.getY(), setting.getKey());
                }
            }
        }

        if (mSettings.getMacrosSettings() != null) {
            for (List<MacroSetting> settingList : mSettings.getMacrosSettings()) {
                for (MacroSetting setting : settingList) {
                    drawKeyWithText(canvas, setting.getX(), setting.getY(), setting.getKey());
                }
            }
        }

    }

    /**
     * Draws the key icon at x, y and centres the key's name inside it. The name is looked up by
     * the key's code in the table that matches its source.
     */
    private void drawKeyWithText(Canvas canvas, int x, int y, Key key) {
        canvas.drawBitmap(mButtonBg, x, y, mPaint);
        String text;
        // 1: 键盘, 其他: 鼠标
        if (key.getFrom() == 1) {
            text = ProtocolCons.KEYBOARD_MAP.get(key.getCode());
        } else {
            text = ProtocolCons.MOUSE_MAP.get(key.getCode());
        }

        Rect textRect = new Rect();
        // Names longer than three characters drop from 8sp to 6sp to fit the icon. The paint keeps
        // that size, so it is set again on every call.
        mPaint.setTextSize(ScreenUtil.getSpValue(getContext(), text.length() > 3 ? 6 : 8));
        mPaint.getTextBounds(text, 0, text.length(), textRect);

        // Example: a 60px-wide icon and 20px-wide text at x = 100 give textX = (60 - 20) / 2 + 100
        // = 120. textY adds half the text height because drawText places the baseline.
        int textX = ((mButtonBg.getWidth() - textRect.width()) / 2) + x;
        int textY = ((mButtonBg.getHeight() + textRect.height()) / 2) + y;
        canvas.drawText(text, textX, textY, mPaint);
    }


}

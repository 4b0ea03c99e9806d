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
import com.lanvaro.tool.ui.p30.ButtonProperty;
import com.lanvaro.tool.ui.p30.ConfigProperties;
import com.lanvaro.tool.ui.p30.MacroProperty;
import com.lanvaro.tool.ui.p30.StickProperty;

/**
 * Overlay that draws a labelled key icon for each stick, button and macro. Each x/y is the icon's
 * top-left corner.
 */
public class GamepadHintView extends View {
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap mButtonBg;
    private ConfigProperties mProperties;

    public GamepadHintView(Context context) {
        this(context, null);
    }

    public GamepadHintView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public GamepadHintView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setDither(true);
        mPaint.setTextSize(ScreenUtil.getSpValue(getContext(), 8));
        mPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
        // Set after setColor, because setColor also replaces the alpha.
        mPaint.setAlpha(130);
        mButtonBg = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icon_small_key);
    }

    public void setProperties(ConfigProperties properties) {
        // Does not invalidate the view, so the new properties appear on the next redraw.
        this.mProperties = properties;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Nothing is drawn until properties are set. Each list is checked for null on its own.
        if (mProperties == null) return;
        if (mProperties.getSticks() != null) {
            for (StickProperty stick : mProperties.getSticks()) {
                drawKeyWithText(canvas, stick.getX(), stick.getY(), stick.getCode());
            }
        }
        if (mProperties.getButtons() != null) {
            for (ButtonProperty button : mProperties.getButtons()) {
                drawKeyWithText(canvas, button.getX(), button.getY(), button.getCode());
            }
        }
        if (mProperties.getMacros() != null) {
            for (MacroProperty macro : mProperties.getMacros()) {
                drawKeyWithText(canvas, macro.getX(), macro.getY(), macro.getCode());
            }
        }
    }

    private void drawKeyWithText(Canvas canvas, int x, int y, int code) {
        canvas.drawBitmap(mButtonBg, x, y, mPaint);
        // Every code drawn must have an entry in GAMEPAD_TEXT_MAP, because text is used without a
        // null check.
        String text = ProtocolCons.GAMEPAD_TEXT_MAP.get(code);
        Rect textRect = new Rect();
        // Labels longer than three characters drop to 6 sp to fit the icon. The size is set on
        // every call because the Paint is shared between keys.
        mPaint.setTextSize(ScreenUtil.getSpValue(getContext(), text.length() > 3 ? 6 : 8));
        mPaint.getTextBounds(text, 0, text.length(), textRect);
        // Centres the text bounds in the icon, and textY is the baseline. Example: a 40 × 40 icon
        // at (100, 50) with 20 × 10 text gives (110, 75).
        int textX = (mButtonBg.getWidth() - textRect.width()) / 2 + x;
        int textY = (mButtonBg.getHeight() + textRect.height()) / 2 + y;
        canvas.drawText(text, textX, textY, mPaint);
    }
}

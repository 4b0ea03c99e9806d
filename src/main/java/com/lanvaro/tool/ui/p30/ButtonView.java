/*
 * Renders one draggable on-screen gamepad control (a stick, a button or a macro button) described
 * by a CommProperty. setProperty chooses an init method by subclass or type code; each init
 * decodes the enabled or disabled body drawable and looks up its label in
 * ProtocolCons.GAMEPAD_TEXT_MAP. It then calls layoutBackground, which builds the bitmap to draw
 * with an optional delete or index badge and sets the size that onMeasure reports. Touches are
 * passed to a TouchDragProxy, which calls back onMove to shift the layout margins and onClick to
 * detect taps on the delete badge. The deletable flag is only read during init, so it must be set
 * before setProperty or a later setEnabled to take effect.
 */
package com.lanvaro.tool.ui.p30;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.lanvaro.tool.R;
import com.lanvaro.tool.protocol.ProtocolCons;
import com.lanvaro.tool.tools.ScreenUtil;
import com.lanvaro.tool.tools.TouchDragProxy;

public class ButtonView extends View implements TouchDragProxy.TouchCallback {
    private Paint paint;
    /**
     * finalBitmap is what draw paints; without a badge it is the very same object as bodyBitmap
     * rather than a composite.
     */
    private Bitmap finalBitmap, bodyBitmap, indexBitmap, delBitmap;
    /**
     * Pixel size computed by layoutBackground and reported by onMeasure; both stay zero until a
     * property has been applied.
     */
    private int width, height;
    private float bodyCx, bodyCy, bodyTextX, bodyTextY, bodyTextSize;
    private float indexCx, indexCy, indexTextX, indexTextY, indexTextSize;
    private float delCx, delCy, delRadius;
    private String bodyText, indexText;
    private TouchDragProxy touchProxy;
    private CommProperty property;
    /**
     * isMinor marks a macro step whose index is above zero; isView is set when a button's action
     * equals 17, which picks the view drawable and smaller label sizes.
     */
    private boolean deletable, isMinor, isView;
    private onButtonRemoveListener removeListener;

    public ButtonView(Context context) {
        super(context);
        touchProxy = new TouchDragProxy(this);
        init();
    }

    public ButtonView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        touchProxy = new TouchDragProxy(this);
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
        // The index badge label is fixed at 10sp, while the body label size is chosen per label in
        // layoutText.
        indexTextSize = ScreenUtil.getSpValue(getContext(), 10);

    }

    private void layoutBackground() {
        // Half the smaller side, with int shift truncation, so a 101px wide bitmap gives radius
        // 50.
        float radius = Math.min(bodyBitmap.getWidth(), bodyBitmap.getHeight()) >> 1;//背景圆形图半径
        // Offset to the point on the body circle at 45 degrees, where a badge is centred; radius
        // 50 gives about 35.36 on each axis.
        float dstX = (float) (radius * Math.cos(Math.toRadians(45)));
        float dstY = (float) (radius * Math.sin(Math.toRadians(45)));
        if (deletable) {//如果删除按钮需要显示
            delRadius = Math.min(delBitmap.getWidth(), delBitmap.getHeight()) >> 1;
            // The bounds grow so the badge sticking out up-right fits; radius 50 and delRadius 20
            // give max(100, 20 + 35.36 + 50) = 105.36, cast to 105.
            width = (int) Math.max(2 * radius, delRadius + dstX + radius);
            height = (int) Math.max(2 * radius, delRadius + dstY + radius);
            bodyCx = radius;
            // The body sits at the bottom-left so the delete badge has room above and to the right
            // of it.
            bodyCy = height - radius;
            // Must run after bodyCx and bodyCy are set, because the label is placed relative to
            // the body centre.
            layoutText();
            delCx = bodyCx + dstX;
            delCy = bodyCy - dstY;
            finalBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(finalBitmap);
            canvas.drawBitmap(bodyBitmap, bodyCx - radius, bodyCy - radius, null);
            canvas.drawBitmap(delBitmap, delCx - delRadius, delCy - delRadius, null);
        } else {
            bodyCx = radius;
            bodyCy = radius;
            layoutText();
            if (isMinor) {
                float indexRadius = Math.min(indexBitmap.getWidth(), indexBitmap.getHeight()) >> 1;
                width = (int) Math.max(2 * radius, dstX + indexRadius + radius);
                height = (int) Math.max(2 * radius, dstY + indexRadius + radius);
                //基于bodyCXY,利用勾股,求出indexCxy
                indexCx = bodyCx + dstX;
                // The index badge sits below-right of the body, so here the body stays top-left
                // and the extra space goes down and right.
                indexCy = bodyCy + dstY;
                layoutIndex();
                finalBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(finalBitmap);
                canvas.drawBitmap(bodyBitmap, bodyCx - radius, bodyCy - radius, null);
                canvas.drawBitmap(indexBitmap, indexCx - indexRadius, indexCy - indexRadius, null);
            } else {
                width = (int) (2 * radius);
                height = (int) (2 * radius);
                finalBitmap = bodyBitmap;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The parent's measure spec is overridden by the size computed in layoutBackground.
        setMeasuredDimension(width, height);
    }


    private void layoutText() {
        if (!TextUtils.isEmpty(bodyText)) {
            // Sizes in sp: labels of up to two characters use 16 (12 for view buttons), longer
            // labels use 12 (8 for view buttons), so a three-character view label gets 8sp.
            float textSize = 16;
            if (bodyText.length() > 2) {
                textSize = 12;
                if (isView) {
                    textSize = 8;
                }
            } else if (isView) {
                textSize = 12;
            }
            bodyTextSize = ScreenUtil.getSpValue(getContext(), textSize);
            paint.setTextSize(bodyTextSize);
            Paint.FontMetrics fm = paint.getFontMetrics();
            float textWidth = paint.measureText(bodyText);
            float textHeight = fm.bottom - fm.top;
            // The label is centred horizontally on the body centre using its measured width.
            bodyTextX = bodyCx - textWidth / 2;
            bodyTextY = bodyCy;
            // For normal buttons the baseline drops half the line height below the centre before
            // the descent is removed, roughly centring the text; for view buttons the text's
            // descent line lands on the centre, so the label sits above it.
            if (!isView)
                bodyTextY += textHeight / 2;
            bodyTextY -= fm.descent;//文字在区域最底线，需要修复baseline
        }
    }

    private void layoutIndex() {
        if (!TextUtils.isEmpty(indexText)) {
            paint.setTextSize(indexTextSize);
            Paint.FontMetrics fm = paint.getFontMetrics();
            float textWidth = paint.measureText(indexText);
            float textHeight = fm.bottom - fm.top;
            indexTextX = indexCx - textWidth / 2;
            // Same centring as the body label: the baseline is the badge centre plus half the line
            // height minus the descent.
            indexTextY = indexCy - fm.descent + textHeight / 2;//文字在区域最底线，需要修复baseline
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Badged controls are drawn at alpha 120 instead of 255; the same paint is used for the
        // labels, so the text is dimmed too.
        paint.setAlpha(deletable || isMinor ? 120 : 255);
        canvas.drawBitmap(finalBitmap, 0, 0, paint);
        if (!TextUtils.isEmpty(bodyText)) {
            paint.setTextSize(bodyTextSize);
            canvas.drawText(bodyText, bodyTextX, bodyTextY, paint);
        }
        // isMinor is only set together with indexText in initMacroButton, so the index label
        // exists whenever this branch runs.
        if (isMinor) {
            paint.setTextSize(indexTextSize);
            canvas.drawText(indexText, indexTextX, indexTextY, paint);
        }
    }

    public boolean isDeletable() {
        return deletable;
    }

    public void setDeletable(boolean deletable) {
        this.deletable = deletable;
    }

    public void setProperty(CommProperty property) {
        // Concrete subclasses are kept and positioned from their stored x and y; a bare
        // CommProperty is rebuilt from its type and code without new layout params, and other
        // types leave the view unchanged.
        if (property instanceof StickProperty) {
            this.property = property;
            initStick((StickProperty) property);
            initLayoutParams();
        } else if (property instanceof MacroProperty) {
            this.property = property;
            initMacroButton((MacroProperty) property);
            initLayoutParams();
        } else if (property instanceof ButtonProperty) {
            this.property = property;
            initButton((ButtonProperty) property);
            initLayoutParams();
        } else {
            switch (property.getType()) {
                case Type.TYPE_BUTTON:
                    this.property = new ButtonProperty(property.getType(), property.getCode());
                    initButton((ButtonProperty) this.property);
                    break;
                case Type.TYPE_STICK:
                    this.property = new StickProperty(property.getType(), property.getCode());
                    ((StickProperty) this.property).setStick(property.getCode() == -1 ? 1 : 2);
                    initStick((StickProperty) this.property);
                    break;
                case Type.TYPE_MACRO_BUTTON:
                    this.property = new MacroProperty(property.getType(), property.getCode());
                    initMacroButton((MacroProperty) this.property);
                    break;
            }
        }
    }

    public CommProperty getProperty() {
        // The stored x and y are the body centre in parent coordinates, the reverse of
        // initLayoutParams, which subtracts bodyCx and bodyCy to get the margins.
        property.setX((int) (getLeft() + bodyCx));
        property.setY((int) (getTop() + bodyCy));
        return property;
    }

    private void initLayoutParams() {
        Point point = ScreenUtil.getScreenSize(getContext());
        // If the centre is past the screen edge minus half the body, the view is pinned to that
        // edge; with a 1920px screen and a 100px body, x = 1900 exceeds 1870, so leftMargin
        // becomes 1820.
        int maxPx = point.x - bodyBitmap.getWidth() / 2, maxPy = point.y - bodyBitmap.getHeight() / 2;
        int maxLeft = point.x - bodyBitmap.getWidth(), maxTop = point.y - bodyBitmap.getHeight();
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.leftMargin = (int) (property.getX() > maxPx ? maxLeft : property.getX() - bodyCx);
        layoutParams.topMargin = (int) (property.getY() > maxPy ? maxTop : property.getY() - bodyCy);
        setLayoutParams(layoutParams);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Re-running init swaps in the disabled or enabled drawable; the stick and macro paths
        // return before invalidate.
        if (property instanceof StickProperty) {
            initStick((StickProperty) property);
            return;
        }
        if (property instanceof MacroProperty) {
            initMacroButton((MacroProperty) property);
            return;
        }
        if (property instanceof ButtonProperty)
            initButton((ButtonProperty) property);
        invalidate();
    }

    private void initMacroButton(MacroProperty property) {
        bodyBitmap = BitmapFactory.decodeResource(getResources(), isEnabled() ? R.drawable.bg_gamepad_button_macro : R.drawable.bg_gamepad_button_disable);
        bodyText = ProtocolCons.GAMEPAD_TEXT_MAP.get(property.getCode());
        // A step index above zero shows an index + 1 badge (index 1 shows "2") and forces
        // deletable off, so only the first step can get a delete badge.
        if (property.getIndex() > 0) {
            isMinor = true;
            deletable = false;
            indexBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_gamepad_button_macro_index);
            indexText = String.valueOf(property.getIndex() + 1);
        }
        if (deletable && property.getIndex() == 0) {
            delBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_gamepad_button_macro_remove);
        }
        layoutBackground();
    }

    private void initStick(StickProperty property) {
        bodyBitmap = BitmapFactory.decodeResource(getResources(), isEnabled() ? R.drawable.bg_gamepad_stick : R.drawable.bg_gamepad_stick_disable);
        bodyText = ProtocolCons.GAMEPAD_TEXT_MAP.get(property.getCode());
        if (deletable) {
            delBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_gamepad_button_remove);
        }
        layoutBackground();
    }

    private void initButton(ButtonProperty property) {
        isView = property.getAction() == 17;
        bodyBitmap = BitmapFactory.decodeResource(getResources(), isEnabled() ? (isView ? R.drawable.bg_gamepad_button_view : R.drawable.bg_gamepad_button) : R.drawable.bg_gamepad_button_disable);
        bodyText = ProtocolCons.GAMEPAD_TEXT_MAP.get(property.getCode());
        if (deletable) {
            delBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_gamepad_button_remove);
        }
        layoutBackground();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return touchProxy.onTouchEvent(event);
    }

    @Override
    public void onMove(int x, int y, int deltaX, int deltaY) {
        // The cast matches the ConstraintLayout.LayoutParams set in initLayoutParams;
        // requestLayout applies the shifted margins.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        layoutParams.leftMargin += deltaX;
        layoutParams.topMargin += deltaY;
        requestLayout();
    }

    @Override
    public void onClick(int x, int y) {
        // A tap removes the control only when it is deletable, the tap lands inside the delete
        // badge, and a listener has been set.
        if (deletable && touchDel(x, y) && removeListener != null) {
            removeListener.onRemove(this);
        }
    }

    private boolean touchDel(float x, float y) {
        // Distance from the badge centre, truncated to int; with the centre at (120, 20) and a tap
        // at (130, 28), sqrt(164) is about 12.8, which becomes 12, a hit when delRadius is 15.
        int length = (int) Math.sqrt(Math.pow(Math.abs(delCx - x), 2) + Math.pow(Math.abs(delCy - y), 2));
        return length < delRadius;
    }

    public void setRemoveListener(onButtonRemoveListener removeListener) {
        this.removeListener = removeListener;
    }

    /**
     * Receives the view whose delete badge was tapped, so the owner can remove it and its
     * property.
     */
    public interface onButtonRemoveListener {
        void onRemove(ButtonView buttonView);
    }

}

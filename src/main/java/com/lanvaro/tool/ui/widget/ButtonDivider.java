package com.lanvaro.tool.ui.widget;

import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvaro.tool.R;
import com.lanvaro.tool.ui.p30.ButtonAdapter;
import com.lanvaro.tool.ui.p30.Type;

/**
 * Spacing is computed once in the constructor from the RecyclerView's measured size. The list must
 * already be measured, or the width and height read as 0.
 */
public class ButtonDivider extends RecyclerView.ItemDecoration {

    private RecyclerView recyclerView;
    private float stickSpace;
    private float buttonSpace;
    private float verticalSpace;

    public ButtonDivider(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        int width = recyclerView.getMeasuredWidth();
        int height = recyclerView.getMeasuredHeight();
        float stickSize = BitmapFactory.decodeResource(recyclerView.getResources(), R.drawable.bg_gamepad_stick).getWidth();
        float buttonSize = BitmapFactory.decodeResource(recyclerView.getResources(), R.drawable.bg_gamepad_button).getWidth();
        // Example: width 1000 and stick width 200 give (1000 - 400) / 4 = 150 px. With a button
        // width of 100, buttonSpace is (1000 - 400) / 8 = 75 px.
        stickSpace = (width - stickSize * 2) / 4;
        buttonSpace = (width - buttonSize * 4) / 8;
        // Example: height 800, stick 200 and button 100 give (800 - 200 - 300) / 5 = 60 px above
        // every item.
        verticalSpace = (height - stickSize - buttonSize * 3) / 5;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int pos = parent.getChildLayoutPosition(view);
        // Looks up the type in the adapter of the list passed to the constructor, not in parent.
        // Type 1 gets the stick spacing and every other type gets the button spacing.
        int type = ((ButtonAdapter) recyclerView.getAdapter()).getData().get(pos).getType();
        outRect.top = (int) verticalSpace;
        if (type == Type.TYPE_STICK) {
            outRect.left = (int) stickSpace;
        } else {
            outRect.left = (int) buttonSpace;
        }
    }
}

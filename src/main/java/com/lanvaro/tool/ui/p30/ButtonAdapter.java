/*
 * Shows each CommProperty as a ButtonView row in a RecyclerView and disables the rows whose code
 * is already taken. The two SparseArrays are keyed by code and list the ButtonViews that use that
 * code, one map for buttons and one for macros. The caller shares both maps by reference, and
 * every bind reads their current contents. setData swaps in a new list and rebinds every row.
 */
package com.lanvaro.tool.ui.p30;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvaro.tool.ui.adapter.BaseItemHolder;

import java.util.ArrayList;
import java.util.List;

public class ButtonAdapter extends RecyclerView.Adapter<BaseItemHolder> {
    /**
     * Never null, because the constructor and setData both replace null with an empty list, so
     * getItemCount can call size() without a check.
     */
    private List<CommProperty> buttons;
    private SparseArray<List<ButtonView>> usedButton;
    private SparseArray<List<ButtonView>> usedMacro;

    public ButtonAdapter(List<CommProperty> buttons, @NonNull SparseArray<List<ButtonView>> usedButton, @NonNull SparseArray<List<ButtonView>> usedMacro) {
        this.buttons = buttons == null ? new ArrayList<>() : buttons;
        this.usedButton = usedButton;
        this.usedMacro = usedMacro;
    }

    @NonNull
    @Override
    public BaseItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each row is a bare ButtonView. onBindViewHolder casts holder.itemView back to
        // ButtonView, so the two methods must stay in step.
        ButtonView button = new ButtonView(parent.getContext());
        return new BaseItemHolder(button);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseItemHolder holder, int position) {
        CommProperty data = buttons.get(position);
        ButtonView buttonView = ((ButtonView) holder.itemView);
        buttonView.setProperty(data);

        // get with a default returns a fresh empty list for an unused code, so a missing code
        // gives a size of 0 and never a null.
        List<ButtonView> useButtons = usedButton.get(data.getCode(), new ArrayList<>());
        List<ButtonView> useMacro = usedMacro.get(data.getCode(), new ArrayList<>());
        // A macro button is free only when no button and no macro uses its code. A stick is free
        // only with no use of either kind.
        if (data.getType() == Type.TYPE_MACRO_BUTTON) {
            // With one button use and no macro use the sum is 1, so a macro button is disabled. A
            // plain button with the same counts stays enabled because 1 < 3.
            buttonView.setEnabled((useButtons.size() + useMacro.size()) == 0);
        } else if (data.getType() == Type.TYPE_BUTTON) {
            // 同一按键最多可被 3 个按钮使用
            buttonView.setEnabled(useMacro.size() == 0 && useButtons.size() < 3);
        } else {
            buttonView.setEnabled(useMacro.size() == 0 && useButtons.size() == 0);
        }
    }

    @Override
    public int getItemCount() {
        return buttons.size();
    }

    /**
     * Returns the held list itself, not a copy, so changes made through it show only after the
     * adapter is notified.
     */
    public List<CommProperty> getData() {
        return buttons;
    }

    public void setData(List<CommProperty> buttons) {
        // A null list becomes empty, as in the constructor.
        this.buttons = buttons == null ? new ArrayList<>() : buttons;
        // Rebinds every row, which also checks each enabled state again against the shared maps.
        notifyDataSetChanged();
    }
}

/*
 * Shows one side of a mapping list of HostMappingItem rows, with onLeft picking the mirrored
 * layout. In the left layout, img_right holds the gamepad icon while img_left and tv_left hold the
 * mapped keyboard or mouse input. The right layout swaps those roles. Each row's background comes
 * from MappingHelper and depends on the row's position, the item count, the item type and whether
 * the row equals selectedPos. The caller keeps the selection through setSelectedPosition and must
 * rebind rows for a change to appear.
 */
package com.lanvaro.tool.ui.adapter;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvaro.tool.R;
import com.lanvaro.tool.tools.ScreenUtil;
import com.lanvaro.tool.ui.widget.HostMappingItem;
import com.lanvaro.tool.ui.widget.MappingHelper;

import java.util.List;

public class HostMappingAdapter extends BaseAdapter<HostMappingItem> {

    /**
     * -1 means no row is selected, and hasSelected tests for any value above it.
     */
    private int selectedPos = -1;
    /**
     * Passed with the item's type and gamepad code to MappingHelper.getGamepadRes to choose the
     * gamepad icon.
     */
    private int host;
    private boolean onLeft;

    public HostMappingAdapter(List<HostMappingItem> datas, int host, boolean onLeft) {
        super(datas);
        this.host = host;
        this.onLeft = onLeft;
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        if (onLeft) {
            return R.layout.item_host_mapping_left;
        }
        return R.layout.item_host_mapping_right;
    }

    @Override
    protected void onViewBind(BaseItemHolder holder, int position, HostMappingItem bean) {
        // Selection follows the adapter position, not any flag on the item.
        boolean selected = (selectedPos == position);
        ImageView img_bg = holder.findViewById(R.id.img_bg);
        ImageView img_left = holder.findViewById(R.id.img_left);
        ImageView img_right = holder.findViewById(R.id.img_right);
        // Position and item count are passed so the background can depend on where the row sits in
        // the list.
        img_bg.setImageResource(MappingHelper.getBackgroundRes(position, getItemCount(), bean.getType(), selected, onLeft));
        int gamepadRes = MappingHelper.getGamepadRes(bean.getType(), host, bean.getGamepadCode());
        int mappingRes = MappingHelper.getMappingRes(bean.getType(), bean.getMouseCode());
        if (onLeft) {
            TextView tv_left = holder.findViewById(R.id.tv_left);
            img_right.setImageResource(gamepadRes);
            // With a keyboard code the image is hidden and only the text label shows.
            img_left.setVisibility(bean.getKeyboardCode() != 0 ? View.GONE : View.VISIBLE);
            // The label is shown only for type 1. Type 2 below instead puts the mapping image into
            // img_left.
            tv_left.setVisibility(bean.getType() == 1 ? View.VISIBLE : View.GONE);

            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) tv_left.getLayoutParams();
            // The 5dp gap applies only when a mouse code exists. It is set back to 0 otherwise
            // because holders are reused.
            layoutParams.rightMargin = bean.getMouseCode() != 0 ? (int) ScreenUtil.getDpValue(holder.itemView.getContext(), 5) : 0;

            if (bean.getType() == 2) {
                img_left.setImageResource(mappingRes);
            }
            // The key label gets a keycap background and padding. Labels longer than 3 characters
            // use 7sp instead of 8sp.
            if (bean.getKeyboardCode() != 0) {
                // px is the 5dp horizontal padding and pxh the 3dp top padding. Bottom padding
                // stays 0.
                int px = (int) ScreenUtil.getDpValue(holder.itemView.getContext(), 5);
                int pxh = (int) ScreenUtil.getDpValue(holder.itemView.getContext(), 3);
                String text = MappingHelper.getKeyboardString(bean.getKeyboardCode());
                tv_left.setText(text);
                tv_left.setBackgroundResource(R.drawable.bg_mapping_keyboard_key);
                tv_left.setPadding(px, pxh, px, 0);
                tv_left.setTextSize(TypedValue.COMPLEX_UNIT_SP, text.length() > 3 ? 7 : 8);
            }
            // This block runs after the keyboard one, so when both codes are nonzero the mouse
            // text wins and the keycap background and padding are cleared.
            if (bean.getMouseCode() != 0) {
                img_left.setImageResource(mappingRes);
                tv_left.setText(MappingHelper.getMouseString(bean.getMouseCode()));
                tv_left.setBackground(null);
                tv_left.setPadding(0, 0, 0, 0);
            }
        } else {
            // This mirrors the left branch: the gamepad icon goes to img_left, the margin is on
            // the left, and type 3 takes the role type 2 has on the left.
            TextView tv_right = holder.findViewById(R.id.tv_right);
            img_left.setImageResource(gamepadRes);
            img_right.setVisibility(bean.getKeyboardCode() != 0 ? View.GONE : View.VISIBLE);
            tv_right.setVisibility(bean.getType() == 1 ? View.VISIBLE : View.GONE);

            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) tv_right.getLayoutParams();
            layoutParams.leftMargin = bean.getMouseCode() != 0 ? (int) ScreenUtil.getDpValue(holder.itemView.getContext(), 5) : 0;

            if (bean.getType() == 3) {
                img_right.setImageResource(mappingRes);
            }
            if (bean.getKeyboardCode() != 0) {
                int px = (int) ScreenUtil.getDpValue(holder.itemView.getContext(), 5);
                int pxh = (int) ScreenUtil.getDpValue(holder.itemView.getContext(), 3);
                String text = MappingHelper.getKeyboardString(bean.getKeyboardCode());
                tv_right.setText(text);
                tv_right.setBackgroundResource(R.drawable.bg_mapping_keyboard_key);
                tv_right.setPadding(px, pxh, px, 0);
                // A 4-character label gets 7sp, while a label of 3 characters or fewer gets 8sp.
                tv_right.setTextSize(TypedValue.COMPLEX_UNIT_SP, text.length() > 3 ? 7 : 8);
            }
            // As on the left, mouse data overrides any keyboard text and styling set just above.
            if (bean.getMouseCode() != 0) {
                img_right.setImageResource(mappingRes);
                tv_right.setText(MappingHelper.getMouseString(bean.getMouseCode()));
                tv_right.setBackground(null);
                tv_right.setPadding(0, 0, 0, 0);
            }
        }
    }

    public int getSelectedPosition() {
        return selectedPos;
    }

    public void setSelectedPosition(int position) {
        selectedPos = position;
    }

    public boolean hasSelected() {
        return selectedPos > -1;
    }
}

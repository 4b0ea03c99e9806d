/*
 * Shows DeviceConfig rows, each with a name, an edit icon and a delete label, and reports taps on
 * the row, the icon or the label through a Callback with the bound position. A row's highlight
 * comes from the config's own getSelected flag, not from selectedPos. selectedPos is separate
 * state that the caller sets and reads to fetch the chosen config.
 */
package com.lanvaro.tool.ui.adapter;

import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.lanvaro.tool.R;
import com.lanvaro.tool.db.DeviceConfig;

import java.util.List;

public class ConfigAdapter extends BaseAdapter<DeviceConfig> {

    private Callback callback;
    /**
     * Both drawables are created on the first bind from that holder's context, then shared by all
     * rows.
     */
    private ColorDrawable selectedBg, normalBg;

    /**
     * This defaults to 0, so with a non-empty list hasSelected is already true before any call to
     * setSelectedPosition.
     */
    private int selectedPos;

    public ConfigAdapter(List<DeviceConfig> datas) {
        super(datas);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        return R.layout.item_config;
    }

    @Override
    protected void onViewBind(BaseItemHolder holder, int position, DeviceConfig bean) {
        ConstraintLayout content = holder.findViewById(R.id.content);
        TextView tv_alias = holder.findViewById(R.id.tv_alias);
        ImageView img_edit = holder.findViewById(R.id.img_edit);
        TextView tv_del = holder.findViewById(R.id.tv_del);
        tv_alias.setText(bean.getConfigName());
        // The listeners are replaced on every bind and capture the position at bind time. callback
        // is checked at click time, so it may be set after rows are bound.
        content.setOnClickListener(v -> {
            if (callback != null) {
                callback.onItemClick(position);
            }
        });
        img_edit.setOnClickListener(v -> {
            if (callback != null) {
                callback.onEditClick(position);
            }
        });
        tv_del.setOnClickListener(v -> {
            if (callback != null) {
                callback.onDelClick(position);
            }
        });

        boolean selected = bean.getSelected();
        if (selectedBg == null) {
            selectedBg = new ColorDrawable(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorPrimary));
        }
        if (normalBg == null) {
            normalBg = new ColorDrawable(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorGray));
        }
        // Background, text colour and edit icon are all set in both states, so a reused holder
        // shows no styling left over from its previous item.
        content.setBackground(selected ? selectedBg : normalBg);
        tv_alias.setTextColor(ContextCompat.getColor(holder.itemView.getContext(),
                selected ? R.color.colorWhite : R.color.colorBlack));
        img_edit.setImageResource(selected ? R.drawable.icon_config_edit_selected : R.drawable.icon_config_edit_normal);
    }

    public int getSelectedPosition() {
        return selectedPos;
    }

    public void setSelectedPosition(int position) {
        selectedPos = position;
    }

    /**
     * This is true whenever selectedPos is below the item count. For example, with 3 items
     * position 2 gives true and position 3 gives false.
     */
    public boolean hasSelected() {
        return selectedPos < getItemCount();
    }

    public DeviceConfig getSelectedItem() {
        return hasSelected() ? getData().get(selectedPos) : null;
    }

    public interface Callback {
        void onItemClick(int position);

        void onEditClick(int position);

        void onDelClick(int position);
    }
}

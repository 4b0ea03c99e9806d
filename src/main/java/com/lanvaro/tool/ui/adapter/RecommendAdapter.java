/*
 * A display-only counterpart of ConfigAdapter for recommended configs. Each row shows just the
 * config name, highlighted from the item's getSelected flag using shared drawables created on the
 * first bind. The adapter adds no tap callbacks of its own. selectedPos is caller-kept state with
 * a default of 0, and getSelectedItem returns the list entry at selectedPos when it is below the
 * item count.
 */
package com.lanvaro.tool.ui.adapter;

import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lanvaro.tool.R;
import com.lanvaro.tool.db.DeviceConfig;

import java.util.List;

public class RecommendAdapter extends BaseAdapter<DeviceConfig> {

    private ColorDrawable selectedBg, normalBg;

    private int selectedPos;

    public RecommendAdapter(List<DeviceConfig> datas) {
        super(datas);
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        return R.layout.item_config_recommend;
    }

    @Override
    protected void onViewBind(BaseItemHolder holder, int position, DeviceConfig bean) {
        TextView tv_alias = holder.findViewById(R.id.tv_alias);
        tv_alias.setText(bean.getConfigName());

        boolean selected = bean.getSelected();
        if (selectedBg == null) {
            selectedBg = new ColorDrawable(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorPrimary));
        }
        if (normalBg == null) {
            normalBg = new ColorDrawable(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorGray));
        }
        // Here the background goes on the text view itself, since this layout binds no separate
        // content container.
        tv_alias.setBackground(selected ? selectedBg : normalBg);
        tv_alias.setTextColor(ContextCompat.getColor(holder.itemView.getContext(),
                selected ? R.color.colorWhite : R.color.colorBlack));
    }

    public int getSelectedPosition() {
        return selectedPos;
    }

    public void setSelectedPosition(int position) {
        selectedPos = position;
    }

    /**
     * For example, with 2 items position 1 gives true and position 2 gives false.
     */
    public boolean hasSelected() {
        return selectedPos < getItemCount();
    }

    public DeviceConfig getSelectedItem() {
        return hasSelected() ? getData().get(selectedPos) : null;
    }
}

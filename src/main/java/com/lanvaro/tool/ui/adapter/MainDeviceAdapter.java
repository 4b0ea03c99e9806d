/*
 * Lists device models, each with a picture, a name and a connection state. The state reads as
 * connected only when the DeviceHelper singleton reports a connection and its device's model
 * equals the row's model. Three tap targets (the tutorial area, the firmware area and the whole
 * row) report the bound position to a listener of this class's own onItemClickListener type. That
 * interface shadows the one in BaseAdapter inside this class.
 */
package com.lanvaro.tool.ui.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvaro.tool.R;
import com.lanvaro.tool.constant.MainDeviceItem;
import com.lanvaro.tool.service.DeviceHelper;

import java.util.List;

public class MainDeviceAdapter extends BaseAdapter<MainDeviceItem> {

    /**
     * This is separate from the listeners stored in BaseAdapter and is set only through
     * setOnItemClickListener.
     */
    private onItemClickListener listener;

    public MainDeviceAdapter(List<MainDeviceItem> datas) {
        super(datas);
    }

    public void setOnItemClickListener(onItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        return R.layout.item_main_device;
    }

    @Override
    protected void onViewBind(BaseItemHolder holder, int position, MainDeviceItem bean) {
        ImageView img_pic = holder.findViewById(R.id.img_pic);
        TextView tv_name = holder.findViewById(R.id.tv_name);
        TextView tv_state = holder.findViewById(R.id.tv_state);

        img_pic.setImageResource(bean.getImg());
        tv_name.setText(bean.getName());
        // The connection check runs at bind time, so a change in connection shows only after the
        // row is rebound.
        if (DeviceHelper.getInstance().isConnected() &&
                DeviceHelper.getInstance().getDevice().getModel() == bean.getModel()) {
            tv_state.setText(getString(holder.itemView.getContext(), R.string.device_state, R.string.device_connected));
        } else {
            tv_state.setText(getString(holder.itemView.getContext(), R.string.device_state, R.string.device_disconnected));
        }

        holder.findViewById(R.id.bg_tutorial).setOnClickListener(v -> {
            if (listener != null) {
                listener.clickTutorial(position);
            }
        });
        holder.findViewById(R.id.bg_firmware).setOnClickListener(v -> {
            if (listener != null) {
                listener.clickFirmware(position);
            }
        });
        // setOnClickListener replaces any row listener that BaseAdapter attached in
        // onCreateViewHolder, so setItemClickListener has no effect on these rows.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.clickConfig(position);
            }
        });
    }

    /**
     * The string for textId is looked up first and then passed as the format argument of the
     * prefixId string.
     */
    private String getString(Context context, int prefixId, int textId) {
        String text = context.getString(textId);
        return context.getString(prefixId, text);
    }

    public interface onItemClickListener {
        void clickTutorial(int itemPosition);

        void clickFirmware(int itemPosition);

        void clickConfig(int itemPosition);
    }
}

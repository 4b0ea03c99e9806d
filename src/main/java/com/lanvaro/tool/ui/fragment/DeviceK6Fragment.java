/*
 * Shows the K6 device page. Tapping the device image or the keymap entry opens
 * ConsoleMappingActivity, with no connection check.
 */
package com.lanvaro.tool.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanvaro.tool.R;
import com.lanvaro.tool.ui.activity.ConsoleMappingActivity;

public class DeviceK6Fragment extends BaseFragment implements View.OnClickListener {

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_device_k6;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        view.findViewById(R.id.tv_config_keymap).setOnClickListener(this);
        view.findViewById(R.id.img_device).setOnClickListener(this);
    }

    /**
     * Both ids open the same screen. Clicks from any other view fall through the switch and do
     * nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_device:
            case R.id.tv_config_keymap:
                startActivity(new Intent(getContext(), ConsoleMappingActivity.class));
                break;
        }
    }
}

/*
 * Shows the P30 home layout and opens ConfigManagerP30Activity when the device image or the keymap
 * entry is tapped. The fragment itself is the click listener for both views.
 */
package com.lanvaro.tool.ui.p30;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanvaro.tool.R;
import com.lanvaro.tool.ui.fragment.BaseFragment;

public class P30Fragment extends BaseFragment implements View.OnClickListener {

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_p30;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        view.findViewById(R.id.tv_config_keymap).setOnClickListener(this);
        view.findViewById(R.id.img_device).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both registered views lead to the same screen; clicks from any other view are ignored.
        if (id == R.id.img_device || id == R.id.tv_config_keymap) {
            startActivity(new Intent(getContext(), ConfigManagerP30Activity.class));
        }
    }
}

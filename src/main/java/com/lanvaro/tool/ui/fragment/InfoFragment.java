/*
 * Shows the app version, the phone model and the system version on the info screen. Each value is
 * read once from AppTools when the view is created.
 */
package com.lanvaro.tool.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanvaro.tool.R;
import com.lanvaro.tool.tools.AppTools;

public class InfoFragment extends BaseFragment {


    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_info;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        view.findViewById(R.id.tv_app_name);
        TextView tv_app_version = view.findViewById(R.id.tv_app_version);
        TextView tv_mobile = view.findViewById(R.id.tv_mobile);
        TextView tv_system = view.findViewById(R.id.tv_system);
        // The values are set only here, so this screen is not updated afterward.
        tv_app_version.setText(AppTools.getVersionName(getContext()));
        tv_mobile.setText(AppTools.getSystemModel());
        tv_system.setText(AppTools.getSystemVersion());
    }
}

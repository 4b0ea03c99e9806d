package com.lanvaro.tool.ui.p30;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.lanvaro.tool.constant.BundleKey;
import com.lanvaro.tool.tools.Tools;

/**
 * Hosts the editor of one mapped item: 1 button, 2 stick, 3 macro, by EXTRA_FRAGMENT_INDEX. The
 * fragment gets the extras as its arguments and ends this activity with its result.
 */
public class PropertySettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Tools.fixScreen(this);
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        Fragment fragment;
        switch (getIntent().getIntExtra(BundleKey.FRAGMENT_INDEX, 0)) {
            case 1:
                fragment = new ButtonSettingFragment();
                break;
            case 2:
                fragment = new StickSettingFragment();
                break;
            case 3:
                fragment = new MacroSettingFragment();
                break;
            default:
                finish();
                return;
        }
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }
}

/*
 * Hosts three tab fragments selected by a RadioGroup and ties the device helper binding and the
 * overlay service to this activity's lifetime. onCreate binds DeviceHelper and starts
 * OverlayService, and onDestroy unbinds and stops them. The first time a tab is chosen its
 * fragment is added; after that the cached instances are only hidden and shown, with lastFragment
 * tracking the visible one. Back asks for confirmation before finishing.
 */
package com.lanvaro.tool.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.lanvaro.tool.R;
import com.lanvaro.tool.service.DeviceHelper;
import com.lanvaro.tool.service.OverlayService;
import com.lanvaro.tool.ui.fragment.DeviceMgrV2Fragment;
import com.lanvaro.tool.ui.fragment.InfoFragment;
import com.lanvaro.tool.ui.fragment.MallFragment;
import com.lanvaro.tool.ui.widget.ConfirmDialog;

public class MainActivity extends AppCompatActivity {
    /**
     * Keyed by radio button id; holds each tab's fragment once it has been added.
     */
    private SparseArray<Fragment> fragments = new SparseArray<>();
    private Fragment lastFragment;
    private ConfirmDialog exitDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
        DeviceHelper.getInstance().bindService(this);
        // From API 26 a background start is restricted, so the service is started as a foreground
        // service there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(new Intent(this, OverlayService.class));
        } else {
            startService(new Intent(this, OverlayService.class));
        }
    }

    private void initView() {
        RadioGroup rg_tab = findViewById(R.id.rg_tab);
        rg_tab.setOnCheckedChangeListener((group, checkedId) -> {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            Fragment current;
            switch (checkedId) {
                case R.id.rb_device:
                    // The new instance is used only when nothing is stored under this id yet.
                    current = fragments.get(checkedId, new DeviceMgrV2Fragment());
                    break;
                case R.id.rb_mall:
                    current = fragments.get(checkedId, new MallFragment());
                    break;
                case R.id.rb_info:
                    current = fragments.get(checkedId, new InfoFragment());
                    break;
                default:
                    return;
            }

            // First visit to this tab: it hides the previous fragment, if one exists, adds this
            // one and caches it.
            if (!current.isAdded()) {
                if (lastFragment != null) {
                    transaction.hide(lastFragment);
                }
                transaction.add(R.id.fl_content, current).commitAllowingStateLoss();
                fragments.put(checkedId, current);
            } else {
                // lastFragment is non-null here, because a fragment can already be added only
                // after an earlier pass of this listener set lastFragment.
                transaction.hide(lastFragment).show(current).commitAllowingStateLoss();
            }
            lastFragment = current;
        });

        // Checks the device tab, which runs the listener above to show the first fragment.
        findViewById(R.id.rb_device).performClick();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes both the binding and the service start made in onCreate.
        DeviceHelper.getInstance().unbindService(this);
        stopService(new Intent(this, OverlayService.class));
    }

    @Override
    public void onBackPressed() {
        // Replaces the default finish with a confirmation dialog.
        showExitDialog();
    }

    private void showExitDialog() {
        // Built once and reused on later back presses; the positive button dismisses the dialog
        // before finishing, and the negative button does nothing extra.
        if (exitDialog == null) {
            exitDialog = new ConfirmDialog(this, false);
            exitDialog.setMsg(getString(R.string.dialog_main_exit));
            exitDialog.setCallback(new ConfirmDialog.DialogCallback() {
                @Override
                public void onPositive() {
                    exitDialog.dismiss();
                    finish();
                }

                @Override
                public void onNegative() {
                }
            });
        }
        exitDialog.show();
    }
}

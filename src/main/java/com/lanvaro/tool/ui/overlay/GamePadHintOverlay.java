/*
 * Full-screen overlay that draws control hints for the connected device's current config over
 * other apps and ignores touches. The kind of root view is chosen once at creation from the config
 * category, and on each WriteEvent the config is read again and the root is updated only if it is
 * of the matching kind. The overlay registers with EventBus in onCreate and unregisters in
 * onDestroy.
 */
package com.lanvaro.tool.ui.overlay;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.lanvaro.tool.constant.DeviceCons;
import com.lanvaro.tool.db.DeviceConfig;
import com.lanvaro.tool.db.DeviceConfigContract;
import com.lanvaro.tool.event.WriteEvent;
import com.lanvaro.tool.service.DBHelper;
import com.lanvaro.tool.service.DeviceHelper;
import com.lanvaro.tool.tools.GsonTools;
import com.lanvaro.tool.ui.p30.ConfigProperties;
import com.lanvaro.tool.ui.widget.ConfigSettings;
import com.lanvaro.tool.ui.widget.GamepadHintView;
import com.lanvaro.tool.ui.widget.KeyHintView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GamePadHintOverlay extends BaseOverlay {
    private View root;

    @Override
    public void onCreate(Context context) {
        // Registration happens in onCreate, before the view exists, so onWriteEvent relies on root
        // having been set by onCreateView before any event arrives.
        EventBus.getDefault().register(this);
    }

    @NonNull
    @Override
    protected View onCreateView(Context context) {
        DeviceConfigContract contract = DBHelper.queryContractByAddress(DeviceHelper.getInstance().getDevice().getAddress());
        // With no contract the root is a plain FrameLayout, which matches neither hint type, so
        // later WriteEvents never fill it in.
        if (contract != null) {
            // When a contract exists, the config it names is expected to exist as well; there is
            // no null check.
            DeviceConfig config = DBHelper.queryConfigById(contract.getConfigId());
            // Gamepad configs are read as ConfigProperties for GamepadHintView; any other category
            // is read as ConfigSettings for KeyHintView.
            if (config.getConfigCategory() == DeviceCons.CATEGORY_GAMEPAD) {
                root = new GamepadHintView(context);
                ((GamepadHintView) root).setProperties(GsonTools.gson.fromJson(config.getConfigJson(), ConfigProperties.class));
            } else {
                root = new KeyHintView(context);
                ((KeyHintView) root).setSettings(GsonTools.gson.fromJson(config.getConfigJson(), ConfigSettings.class));
            }
        } else {
            root = new FrameLayout(context);
        }
        // A transparent background means only the hint drawings cover the app beneath.
        root.setBackgroundColor(Color.TRANSPARENT);
        return root;
    }

    @Override
    protected void onLayoutParamsCreated(WindowManager.LayoutParams params) {
        // NOT_TOUCHABLE sends every touch to the windows below, so the full-screen hints never
        // block input.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        params.x = 0;
        params.y = 0;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public void onEnterBackground() {
        getRootView().setVisibility(View.GONE);
    }

    @Override
    public void onEnterForeground() {
        getRootView().setVisibility(View.VISIBLE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWriteEvent(WriteEvent event) {
        // Only a root view that onCreateView built for the new config's category is updated; with
        // no contract, or a root of another kind, the hints stay as they are.
        DeviceConfigContract contract = DBHelper.queryContractByAddress(DeviceHelper.getInstance().getDevice().getAddress());
        if (contract == null) return;
        // The config is read again here, so a category change after creation leaves the hints
        // unchanged unless the new category matches the existing root.
        DeviceConfig config = DBHelper.queryConfigById(contract.getConfigId());
        if (config.getConfigCategory() == DeviceCons.CATEGORY_GAMEPAD) {
            if (root instanceof GamepadHintView) {
                ((GamepadHintView) root).setProperties(GsonTools.gson.fromJson(config.getConfigJson(), ConfigProperties.class));
            }
        } else if (root instanceof KeyHintView) {
            ((KeyHintView) root).setSettings(GsonTools.gson.fromJson(config.getConfigJson(), ConfigSettings.class));
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering here pairs with the registration in onCreate, so this overlay receives no
        // events after it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}

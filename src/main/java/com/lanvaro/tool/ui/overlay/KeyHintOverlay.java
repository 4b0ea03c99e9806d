/*
 * Draws a transparent, full-screen key-hint layer that touches pass through, built from the stored
 * config of the connected device. It registers on EventBus in onCreate and unregisters in
 * onDestroy. Each WriteEvent reloads the data on the main thread, so the hints follow config
 * writes.
 */
package com.lanvaro.tool.ui.overlay;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.lanvaro.tool.app.PxnApp;
import com.lanvaro.tool.db.DeviceConfig;
import com.lanvaro.tool.db.DeviceConfigContract;
import com.lanvaro.tool.event.WriteEvent;
import com.lanvaro.tool.greendao.DeviceConfigDao;
import com.lanvaro.tool.service.DBHelper;
import com.lanvaro.tool.service.DeviceHelper;
import com.lanvaro.tool.tools.GsonTools;
import com.lanvaro.tool.ui.widget.ConfigSettings;
import com.lanvaro.tool.ui.widget.KeyHintView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class KeyHintOverlay extends BaseOverlay {

    private KeyHintView root;


    @Override
    public void onCreate(Context context) {
        //注册事件
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onLayoutParamsCreated(WindowManager.LayoutParams layoutParams) {
        // With FLAG_NOT_TOUCHABLE set, touches on this full-screen window go to whatever lies
        // beneath it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
    }

    @Override
    public void onEnterBackground() {
        getRootView().setVisibility(View.GONE);
    }

    @Override
    public void onEnterForeground() {
        getRootView().setVisibility(View.VISIBLE);
    }

    /**
     * The reload runs on the main thread because it updates the view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWriteEvent(WriteEvent event){
        initData();
    }

    @Override
    public void onDestroy() {
        //解绑事件
        EventBus.getDefault().unregister(this);
    }

    @NonNull
    @Override
    protected View onCreateView(Context context) {
        root = new KeyHintView(context);
        root.setBackgroundColor(Color.TRANSPARENT);
        initData();
        return root;
    }

    private void initData(){
        // Resolves device address to contract, then the contract's config id to a single config
        // row through greenDAO, then parses that row's JSON into ConfigSettings with Gson. Without
        // a contract the view keeps whatever it already shows.
        DeviceConfigContract contract = DBHelper.queryContractByAddress(DeviceHelper.getInstance().getDevice().getAddress());
        if (contract != null){
            DeviceConfig deviceConfig = PxnApp.getInstance().getDaoSession().getDeviceConfigDao().queryBuilder().where(DeviceConfigDao.Properties.Id.eq(contract.getConfigId())).unique();
            ConfigSettings settings = GsonTools.gson.fromJson(deviceConfig.getConfigJson(), ConfigSettings.class);
            // A null parse result leaves the previously set settings in place.
            if (settings != null) {
                root.setSettings(settings);
            }
        }
    }
}

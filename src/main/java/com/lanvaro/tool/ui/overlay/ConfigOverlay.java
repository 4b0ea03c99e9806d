/*
 * Full-screen editor overlay for the key map of the connected device's current config. onCreate
 * loads the config linked to the device address; a recommended config is copied into a new
 * DeviceConfig so the recommended row is not edited, otherwise edits go to the loaded config.
 * While the editor is open, touch is paused and a device observer advances ConfigPacketSender
 * after each config packet is written. Saving runs preview capture and packet sending side by
 * side, and the Handler stores the config, posts WriteEvent and finishes only after both have
 * reported. Long clicks open per-widget setting overlays whose results come back through onResult.
 */
package com.lanvaro.tool.ui.overlay;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.lanvaro.tool.R;
import com.lanvaro.tool.app.PxnApp;
import com.lanvaro.tool.db.DeviceConfig;
import com.lanvaro.tool.db.DeviceConfigContract;
import com.lanvaro.tool.event.WriteEvent;
import com.lanvaro.tool.protocol.IPacket;
import com.lanvaro.tool.protocol.packet.KeyRepeatPacket;
import com.lanvaro.tool.protocol.packet.KeySettingPacket;
import com.lanvaro.tool.protocol.packet.MacroBtnPacket;
import com.lanvaro.tool.protocol.packet.MousePacket;
import com.lanvaro.tool.protocol.packet.ShootAssistPacket;
import com.lanvaro.tool.protocol.packet.WriteClearTouch;
import com.lanvaro.tool.protocol.packet.WriteScreenInfo;
import com.lanvaro.tool.service.DBHelper;
import com.lanvaro.tool.service.DeviceHelper;
import com.lanvaro.tool.service.DeviceObserver;
import com.lanvaro.tool.service.IDeviceObserver;
import com.lanvaro.tool.tools.GsonTools;
import com.lanvaro.tool.tools.ScreenUtil;
import com.lanvaro.tool.tools.ToastTools;
import com.lanvaro.tool.ui.p30.ConfigPacketConverter;
import com.lanvaro.tool.ui.p30.ConfigPacketSender;
import com.lanvaro.tool.ui.p30.PreviewImgCapturer;
import com.lanvaro.tool.ui.widget.ConfigSettings;
import com.lanvaro.tool.ui.widget.ConfirmDialog;
import com.lanvaro.tool.ui.widget.DpadSetting;
import com.lanvaro.tool.ui.widget.DpadView;
import com.lanvaro.tool.ui.widget.InputDialog;
import com.lanvaro.tool.ui.widget.KeyMapView;
import com.lanvaro.tool.ui.widget.KeySetView;
import com.lanvaro.tool.ui.widget.KeySetting;
import com.lanvaro.tool.ui.widget.MacroSetting;
import com.lanvaro.tool.ui.widget.MacroView;
import com.lanvaro.tool.ui.widget.MouseSetting;
import com.lanvaro.tool.ui.widget.MouseyView;
import com.lanvaro.tool.ui.widget.ProgressDialog;

import java.io.Serializable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class ConfigOverlay extends BaseOverlay implements View.OnClickListener, View.OnLongClickListener, KeySettingOverlay.Callback, MacroSettingOverlay.Callback {
    private static final int MSG_SEND_DONE = 0;
    private static final int MSG_SAVE_DONE = 1;
    /**
     * Toolbar that is centred horizontally once its width is known.
     */
    private LinearLayout ll_top;
    private KeyMapView map;
    private DeviceConfig configBean = null;
    private ConfirmDialog mCancelDialog, mResetDialog;
    private InputDialog mInputDialog;//配置命名对话框
    private boolean newConfig = false;//是否基于推荐配置另存为新配置
    private ProgressDialog mSavingDialog;
    /**
     * Widget most recently long-clicked; onResult applies the returned setting to it.
     */
    private View selectView;
    private ConfigPacketSender packetSender;
    /**
     * Runs on the main looper, so both completion messages and the database write are handled on
     * the UI thread whatever thread sent them.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        boolean saved = false;//预览图是否已保存
        // Set when the packet sender reports that all packets were written; together with saved it
        // decides when saving is complete.
        boolean sent = false;

        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MSG_SAVE_DONE:
                    saved = true;
                    // The preview path arrives in msg.obj as a String and is stored before the
                    // database write below, so the saved row points at the new image.
                    String path = (String) msg.obj;
                    configBean.setPreviewImg(path);
                    Timber.d("图片保存完毕！");
                    break;
                case MSG_SEND_DONE:
                    sent = true;
                    Timber.d("配置保存完毕！");
                    break;
            }
            // Both tasks must finish, in either order; for example, if the image is saved first,
            // that message only sets saved, and the row is written when MSG_SEND_DONE arrives.
            if (saved && sent) {
                dismissSavingDialog();
                // The row id returned by insertOrReplace is recorded against the connected
                // device's address.
                // Stored as the selected config, as the editor activities store theirs.
                configBean.setSelected(true);
                long id = PxnApp.getInstance().getDaoSession().getDeviceConfigDao().insertOrReplace(configBean);
                DBHelper.updateContract(DeviceHelper.getInstance().getDevice().getAddress(), id);
                // GamePadHintOverlay handles this event by reading the current config back from
                // the database, so its hints match what was just saved.
                EventBus.getDefault().post(new WriteEvent());
                ToastTools.show(getContext(), getString(R.string.toast_save_success));
                // The icon and hint overlays are brought back before this overlay finishes, as
                // on the cancel path.
                IconOverlay iconOverlay = OverlayManager.getInstance().get(IconOverlay.class);
                iconOverlay.onEnterForeground();
                GamePadHintOverlay hintOverlay = OverlayManager.getInstance().get(GamePadHintOverlay.class);
                hintOverlay.onEnterForeground();
                finish();
            }
        }
    };
    private IDeviceObserver observer;

    public ConfigOverlay() {
        // The completion callback only posts MSG_SEND_DONE, leaving all follow-up work to the
        // main-thread handler.
        packetSender = new ConfigPacketSender(() -> mHandler.obtainMessage(MSG_SEND_DONE).sendToTarget());
        observer = new DeviceObserver() {
            @Override
            public void onWrite(int status, IPacket packet) {
                // Each acknowledged write of one of these packet types advances the sender by one
                // packet, which keeps the sequence in step with the device; writes of any other
                // packet type are ignored.
                if (packet instanceof WriteClearTouch ||
                        packet instanceof WriteScreenInfo ||
                        packet instanceof KeySettingPacket ||
                        packet instanceof MousePacket ||
                        packet instanceof KeyRepeatPacket ||
                        packet instanceof MacroBtnPacket ||
                        packet instanceof ShootAssistPacket
                ) {
                    packetSender.next();
                }
            }
        };
    }

    @Override
    public void onCreate(Context context) {
        // Requires a contract for the connected device's address and the config it names; there is
        // no fallback when either is missing.
        DeviceConfigContract contract = DBHelper.queryContractByAddress(DeviceHelper.getInstance().getDevice().getAddress());
        DeviceConfig config = DBHelper.queryConfigById(contract.getConfigId());
        newConfig = config.getRecommended();
        // A recommended config is copied field by field into a new, unselected, non-recommended
        // object, so saving never changes the recommended one; its name is asked for later through
        // the input dialog.
        if (newConfig) {
            configBean = new DeviceConfig();
            configBean.setConfigCategory(config.getConfigCategory());
            configBean.setConfigJson(config.getConfigJson());
            configBean.setDeviceModel(config.getDeviceModel());
            configBean.setPreviewImg(config.getPreviewImg());
            configBean.setSourceImg(config.getSourceImg());
            configBean.setSelected(false);
            configBean.setRecommended(false);
        } else {
            configBean = config;
        }
        // Device touch stays paused while the editor is open; onDestroy undoes both this call and
        // the subscription below.
        DeviceHelper.getInstance().pauseTouch();
        DeviceHelper.getInstance().subscribe(observer);
    }

    @Override
    public void onDestroy() {
        DeviceHelper.getInstance().unsubscribe(observer);
        DeviceHelper.getInstance().resumeTouch();
    }

    @NonNull
    @Override
    protected View onCreateView(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.activity_config, null);
        ll_top = rootView.findViewById(R.id.ll_top);
        // Posting defers the work until after layout, when ll_top has a width; for a screen 2340
        // wide and a toolbar 600 wide, leftMargin becomes (2340 - 600) / 2 = 870.
        ll_top.post(() -> {
            Point screenSize = ScreenUtil.getScreenSize(getContext());
            int viewWidth = ll_top.getRight() - ll_top.getLeft();
            int viewLeft = (screenSize.x - viewWidth) / 2;
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) ll_top.getLayoutParams();
            layoutParams.leftMargin = viewLeft;
            ll_top.requestLayout();
        });
        map = rootView.findViewById(R.id.map);
        map.setItemLongClickListener(this);
        // With empty JSON, or JSON that parses to null, the map keeps its own default settings.
        if (!TextUtils.isEmpty(configBean.getConfigJson())) {
            String json = configBean.getConfigJson();
            Timber.d(json);
            ConfigSettings settings = GsonTools.gson.fromJson(configBean.getConfigJson(), ConfigSettings.class);
            if (settings != null) {
                map.setSettings(settings);
            }
        }
        rootView.findViewById(R.id.img_back).setOnClickListener(this);
        rootView.findViewById(R.id.img_add).setOnClickListener(this);
        rootView.findViewById(R.id.img_reset).setOnClickListener(this);
        rootView.findViewById(R.id.img_sure).setOnClickListener(this);
        rootView.findViewById(R.id.img_add_dpad).setOnClickListener(this);
        rootView.findViewById(R.id.img_add_mouse).setOnClickListener(this);
        rootView.findViewById(R.id.img_add_macro).setOnClickListener(this);
        return rootView;
    }


    @Override
    protected void onLayoutParamsCreated(WindowManager.LayoutParams params) {
        // Full-screen and not focusable: the window covers the screen for editing but does not
        // take key focus.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.x = 0;
        params.y = 0;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public void onEnterBackground() {
        getRootView().setVisibility(View.GONE);
        // The map is stopped while hidden and started again in onEnterForeground.
        map.onStop();
    }


    @Override
    public void onEnterForeground() {
        getRootView().setVisibility(View.VISIBLE);
        map.onStart();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                //返回
                showCancelDialog();
                break;
            case R.id.img_add:
                //添加按键
                map.addButton();
                break;
            case R.id.img_add_dpad:
                map.addDpad();
                //添加方向盘
                break;
            case R.id.img_add_mouse:
                map.addMouse();
                //添加鼠标区
                break;
            case R.id.img_add_macro:
                map.addMacro();
                //添加宏按键
                break;
            case R.id.img_reset:
                //重置到默认
                showResetDialog();
                break;
            case R.id.img_sure:
                //保存
                if (newConfig) {
                    showInputDialog();
                } else {
                    startSave();
                }
                break;
        }
    }

    /**
     * 开始保存流程
     */
    private void startSave() {
        // The preview capture and packet sending run at the same time; configJson is set from the
        // same settings that are converted into packets, so the stored JSON matches what the
        // device was sent.
        showSavingDialog();
        // The capturer gets the message it must deliver when done, plus the config's current
        // preview path.
        new PreviewImgCapturer(mHandler.obtainMessage(MSG_SAVE_DONE), map, configBean.getPreviewImg()).start();
        ConfigSettings settings = map.getSettings();
        String jsonData = GsonTools.gson.toJson(settings);
        configBean.setConfigJson(jsonData);
        packetSender.start(ConfigPacketConverter.convertFromK30Config(settings));
    }

    private void showSavingDialog() {
        if (mSavingDialog == null) {
            mSavingDialog = new ProgressDialog(getContext(), true);
        }
        mSavingDialog.setMsg(getString(R.string.dialog_sending));
        mSavingDialog.show();
    }

    private void dismissSavingDialog() {
        if (mSavingDialog != null) {
            mSavingDialog.dismiss();
        }
    }

    private void showInputDialog() {
        if (mInputDialog == null) {
            mInputDialog = new InputDialog(getContext(), true);
        }
        mInputDialog.setHint(getString(R.string.dialog_input_config_name));
        // The callback is set again on each show; an empty or whitespace-only name only shows a
        // toast and leaves the dialog open.
        mInputDialog.setCallback(editText -> {
            String s = editText.getText().toString().trim();
            if (TextUtils.isEmpty(s)) {
                ToastTools.show(getContext(), getString(R.string.toast_config_name_cant_null));
                return;
            }
            // The name is set before saving starts, so it is part of the row written when both
            // tasks finish.
            configBean.setConfigName(s);
            startSave();
            mInputDialog.dismiss();
        });
        mInputDialog.show();
    }

    private void showResetDialog() {
        // Dialogs are built once and reused; their callbacks are attached only when they are
        // created.
        if (mResetDialog == null) {
            mResetDialog = new ConfirmDialog(getContext(), true);
            mResetDialog.setCallback(new ConfirmDialog.DialogCallback() {
                @Override
                public void onPositive() {
                    // Reset changes only the map on screen; nothing is stored until the user
                    // saves.
                    map.reset();
                    mResetDialog.dismiss();
                }

                @Override
                public void onNegative() {

                }
            });
        }
        mResetDialog.setMsg(getString(R.string.dialog_config_reset));
        mResetDialog.show();
    }

    private void showCancelDialog() {
        if (mCancelDialog == null) {
            mCancelDialog = new ConfirmDialog(getContext(), true);
            mCancelDialog.setCallback(new ConfirmDialog.DialogCallback() {
                @Override
                public void onPositive() {
                    mCancelDialog.dismiss();
                    // Cancel brings back the icon and hint overlays, then finishes without saving,
                    // discarding edits made since the overlay opened.
                    IconOverlay iconOverlay = OverlayManager.getInstance().get(IconOverlay.class);
                    iconOverlay.onEnterForeground();
                    GamePadHintOverlay hintOverlay = OverlayManager.getInstance().get(GamePadHintOverlay.class);
                    hintOverlay.onEnterForeground();
                    finish();
                }

                @Override
                public void onNegative() {

                }
            });
        }
        mCancelDialog.setMsg(getString(R.string.dialog_config_cancel));
        mCancelDialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWriteEvent(WriteEvent event) {
        // The map's settings are replaced with those carried in the event's JSON; if parsing gives
        // null, the map is left as it is.
        ConfigSettings settings = GsonTools.gson.fromJson(event.getJson(), ConfigSettings.class);
        if (settings != null) {
            map.setSettings(settings);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Recorded before any type check, so onResult always applies results to the last
        // long-clicked view.
        selectView = v;
        if (v instanceof KeySetView) {
            // Key and macro widgets whose key code is -1 open no settings overlay.
            if (((KeySetView) v).getKey().getCode() != -1) {
                KeySettingOverlay overlay = OverlayManager.getInstance().startOverlay(KeySettingOverlay.getCallingIntent(getContext(), ((KeySetView) v).getSetting()));
                overlay.setCallback(this);
            }
        }
        if (v instanceof DpadView) {
            DpadSetting setting = ((DpadView) v).getSettings();
            KeySettingOverlay overlay = OverlayManager.getInstance().startOverlay(KeySettingOverlay.getCallingIntent(getContext(), setting));
            overlay.setCallback(this);
        }
        if (v instanceof MouseyView) {
            MouseSetting setting = ((MouseyView) v).getSettings();
            KeySettingOverlay overlay = OverlayManager.getInstance().startOverlay(KeySettingOverlay.getCallingIntent(getContext(), setting));
            overlay.setCallback(this);
        }
        if (v instanceof MacroView) {
            if (((MacroView) v).getKey().getCode() != -1) {
                // The macro overlay receives the current macro count for this key, and onResult
                // writes the returned count back.
                int macroCount = map.getMacroCount(((MacroView) v).getKey());
                MacroSettingOverlay overlay = OverlayManager.getInstance().startOverlay(MacroSettingOverlay.getCallingIntent(getContext(), macroCount, ((MacroView) v).getSetting()));
                overlay.setCallback(this);
            }
        }
        // Returning false leaves the long click unconsumed.
        return false;
    }

    @Override
    public void onResult(Bundle bundle) {
        // The result under "setting" is applied only when its type matches the selected widget's
        // type; any other pairing is ignored.
        Serializable setting = bundle.getSerializable("setting");
        if (selectView instanceof KeySetView && setting instanceof KeySetting) {
            ((KeySetView) selectView).setSetting((KeySetting) setting);
        }
        if (selectView instanceof DpadView && setting instanceof DpadSetting) {
            ((DpadView) selectView).setSettings((DpadSetting) setting);
        }
        if (selectView instanceof MouseyView && setting instanceof MouseSetting) {
            ((MouseyView) selectView).setSettings((MouseSetting) setting);
        }
        if (selectView instanceof MacroView && setting instanceof MacroSetting) {
            // If the bundle has no "count", the count defaults to 1.
            int count = bundle.getInt("count", 1);
            map.setMacroCount(((MacroView) selectView).getKey(), count);
            ((MacroView) selectView).setSetting((MacroSetting) setting);
        }
    }
}

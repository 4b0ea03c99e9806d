/*
 * Edits one mapping configuration on a KeyMapView canvas, starting from the DeviceConfig passed in
 * the launching Intent, then writes it to the device and the database. A long press on a key,
 * d-pad, mouse or macro view opens an editor activity, and the setting it returns is applied to
 * the view remembered in selectView. A long press on the map itself opens the album to pick a
 * background image. Saving runs two jobs at once: PreviewImgCapturer posts MSG_SAVE_DONE, and
 * ConfigPacketSender sends packets one at a time, each advanced by the observer's onWrite, then
 * posts MSG_SEND_DONE. Only after the handler has seen both messages does it persist the config,
 * return it as the result and finish.
 */
package com.lanvaro.tool.ui.activity;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.lanvaro.tool.R;
import com.lanvaro.tool.app.Constants;
import com.lanvaro.tool.app.PxnApp;
import com.lanvaro.tool.constant.BundleKey;
import com.lanvaro.tool.db.DeviceConfig;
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
import com.lanvaro.tool.tools.SpUtil;
import com.lanvaro.tool.tools.ToastTools;
import com.lanvaro.tool.tools.Tools;
import com.lanvaro.tool.tools.UriUtil;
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

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import timber.log.Timber;

/**
 * @Description 配置设置
 */
public class ConfigSettingK30Activity extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Request code for KeySettingActivity when editing a key, d-pad or mouse view;
     * onActivityResult matches it together with RESULT_OK.
     */
    private static final int RESULT_KEY_SETTING = 1;
    private static final int RESULT_KEY_SETTING_MACRO = 2;
    /**
     * Request code for the image picker; the picked image becomes both the map background and the
     * config's source image.
     */
    private static final int RESULT_SYS_ALBUM = 17;

    private ViewStub stub_guide;
    private ConstraintLayout ll_guide;
    private LinearLayout ll_top;
    private KeyMapView map;
    private ImageView img_content, img_next;

    private ConfirmDialog mCancelDialog, mResetDialog;
    private InputDialog mInputDialog;
    private ProgressDialog mSavingDialog;

    /**
     * Last long-pressed view; onActivityResult applies the returned setting to it, so it must
     * still be the edited view when the result arrives.
     */
    private View selectView;
    private int configIndex;
    /**
     * True when the incoming config has no database id; saving such a config first asks for a
     * name.
     */
    private boolean newConfig = false;
    private DeviceConfig mDeviceConfig = null;
    /**
     * The completion callback reads this.mHandler only when it runs, so it works even though
     * mHandler is declared after this field.
     */
    private ConfigPacketSender packetSender = new ConfigPacketSender(() -> this.mHandler.obtainMessage(MSG_SEND_DONE).sendToTarget());
    /**
     * Each click on img_next advances this by one guide page; at GUIDE_STEP_SAVE the next click
     * hides the guide.
     */
    private int guideStep = GUIDE_STEP_BACK;//引导步骤 0~6
    private static final int GUIDE_STEP_BACK = 0;
    private static final int GUIDE_STEP_DPAD = 1;
    private static final int GUIDE_STEP_MOUSE = 2;
    private static final int GUIDE_STEP_ADD = 3;
    private static final int GUIDE_STEP_MACRO = 4;
    private static final int GUIDE_STEP_CLEAR = 5;
    private static final int GUIDE_STEP_SAVE = 6;

    /**
     * Both codes must reach mHandler, in either order, before a save completes.
     */
    private static final int MSG_SEND_DONE = 0;
    private static final int MSG_SAVE_DONE = 1;
    private Handler mHandler = new Handler(Looper.getMainLooper()) {

        // These flags are only ever set to true and never reset, so they cover a single save; the
        // activity finishes once both are set.
        boolean saved = false;
        boolean sent = false;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SEND_DONE:
                    sent = true;
                    Timber.d("配置保存完毕！");
                    break;
                case MSG_SAVE_DONE:
                    saved = true;
                    // msg.obj carries the preview image path, which is stored as the config's
                    // preview.
                    String path = (String) msg.obj;
                    mDeviceConfig.setPreviewImg(path);
                    Timber.d("图片保存完毕！");
                    break;
            }
            // Runs on whichever message arrives second; for example, if sending finishes first,
            // sent is set, and the later MSG_SAVE_DONE sets saved and enters this block.
            if (saved && sent) {
                dismissSavingDialog();
                mDeviceConfig.setSelected(true);
                // insertOrReplace returns the row id, which is written back so a new config gets
                // its id before being returned.
                long id = PxnApp.getInstance().getDaoSession().getDeviceConfigDao().insertOrReplace(mDeviceConfig);
                mDeviceConfig.setId(id);
                // The result reuses the launching intent, carrying the caller's index and the
                // updated config.
                Intent intent = getIntent();
                intent.putExtra(BundleKey.CONFIG_INDEX, configIndex);
                intent.putExtra(BundleKey.CONFIG_BEAN, mDeviceConfig);
                setResult(RESULT_OK, intent);
                // Records this config id against the connected device's address.
                DBHelper.updateContract(DeviceHelper.getInstance().getDevice().getAddress(), id);
                finish();
            }
        }
    };

    private IDeviceObserver observer = new DeviceObserver() {
        @Override
        public void onWrite(int status, IPacket packet) {
            // A write of any config packet type advances the sender to its next packet whatever
            // the status; writes of other packet types are ignored.
            if (packet instanceof WriteClearTouch || packet instanceof WriteScreenInfo || packet instanceof KeySettingPacket
                    || packet instanceof MousePacket || packet instanceof KeyRepeatPacket || packet instanceof MacroBtnPacket
                    || packet instanceof ShootAssistPacket)
                packetSender.next();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Tools.fixScreen(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);
        // Order matters: getExtra sets mDeviceConfig, which initData reads. initView finds map and
        // stub_guide, which initData and showGuide use.
        getExtra();
        initView();
        initData();
        showGuide();
    }

    /**
     * 第一次进入显示引导页
     */
    private void showGuide() {
        // The guide is inflated only while SP_FIRST_CONFIG is true, which is its default; the last
        // guide page clears the flag, so later visits skip the guide and ll_guide stays null.
        if (SpUtil.getParam(this, Constants.SP_FIRST_CONFIG, true)) {
            ll_guide = (ConstraintLayout) stub_guide.inflate();
            img_content = ll_guide.findViewById(R.id.img_content);
            img_next = ll_guide.findViewById(R.id.img_next);
            img_next.setOnClickListener(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The observer is subscribed only between onStart and onStop, so packet acknowledgements
        // arriving while stopped never reach it.
        DeviceHelper.getInstance().subscribe(observer);
        // Device touch stays paused while the editor is visible; onStop resumes it.
        DeviceHelper.getInstance().pauseTouch();
        map.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Undoes onStart in the reverse order.
        map.onStop();
        DeviceHelper.getInstance().resumeTouch();
        DeviceHelper.getInstance().unsubscribe(observer);
    }

    private void getExtra() {
        Intent intent = getIntent();
        configIndex = intent.getIntExtra(BundleKey.CONFIG_INDEX, 0);
        // The caller must pass CONFIG_BEAN; the next line dereferences the result.
        mDeviceConfig = (DeviceConfig) intent.getSerializableExtra(BundleKey.CONFIG_BEAN);
        newConfig = mDeviceConfig.getId() == null;
    }

    private void initView() {
        stub_guide = findViewById(R.id.stub_guide);
        ll_top = findViewById(R.id.ll_top);
        // Posted so it runs after ll_top is laid out and its width is known; the left margin then
        // centers it, e.g. a 1920-wide screen and a 600-wide bar give (1920 - 600) / 2 = 660. The
        // cast needs ll_top's parent to be a FrameLayout.
        ll_top.post(() -> {
            Point screenSize = ScreenUtil.getScreenSize(this);
            int left = (screenSize.x - (ll_top.getRight() - ll_top.getLeft())) / 2;
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) ll_top.getLayoutParams();
            layoutParams.leftMargin = left;
            ll_top.requestLayout();
        });
        map = findViewById(R.id.map);
        // Long presses on the map's items, and on the map itself, arrive in onLongClick.
        map.setItemLongClickListener(this);
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.img_add).setOnClickListener(this);
        findViewById(R.id.img_reset).setOnClickListener(this);
        findViewById(R.id.img_sure).setOnClickListener(this);
        findViewById(R.id.img_add_dpad).setOnClickListener(this);
        findViewById(R.id.img_add_mouse).setOnClickListener(this);
        findViewById(R.id.img_add_macro).setOnClickListener(this);
    }

    private void initData() {
        if (mDeviceConfig.getSourceImg().startsWith("file:///android_asset/")) {
            //默认背景图片
            String fileName = mDeviceConfig.getSourceImg().substring(mDeviceConfig.getSourceImg().lastIndexOf("/") + 1);
            try (InputStream is = getAssets().open(fileName)) {
                map.setBackground(Drawable.createFromStream(is, fileName));
            } catch (IOException e) {
                // The failure is only printed, and the map keeps whatever background it already
                // had.
                e.printStackTrace();
            }
        } else {
            //选择的图片
            map.setBackground(Drawable.createFromPath(mDeviceConfig.getSourceImg()));
        }
        // An empty or null JSON leaves the map in its default layout; otherwise the saved
        // ConfigSettings are restored onto it.
        if (!TextUtils.isEmpty(mDeviceConfig.getConfigJson())) {
            // 显示配置
            String json = mDeviceConfig.getConfigJson();
            Timber.d(json);
            ConfigSettings settings = GsonTools.gson.fromJson(json, ConfigSettings.class);
            map.setSettings(settings);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                showCancelDialog();
                break;
            case R.id.img_add:
                map.addButton();
                break;
            case R.id.img_reset:
                showResetDialog();
                break;
            case R.id.img_sure:
                // A new config needs a name first; the input dialog calls startSave once a
                // non-blank name is entered.
                if (newConfig) showInputDialog();
                else startSave();
                break;
            case R.id.img_add_dpad:
                map.addDpad();
                break;
            case R.id.img_add_mouse:
                map.addMouse();
                break;
            case R.id.img_add_macro:
                map.addMacro();
                break;
            case R.id.img_next: {
                // Each click shows the next guide image and advances one step. At the last step
                // the guide is hidden and the first-run flag cleared, and guideStep stays at
                // GUIDE_STEP_SAVE.
                switch (guideStep) {
                    case GUIDE_STEP_BACK:
                        img_content.setImageResource(R.drawable.guide_config_dpad);
                        guideStep = GUIDE_STEP_DPAD;
                        break;
                    case GUIDE_STEP_DPAD:
                        img_content.setImageResource(R.drawable.guide_config_mouse);
                        guideStep = GUIDE_STEP_MOUSE;
                        break;
                    case GUIDE_STEP_MOUSE:
                        img_content.setImageResource(R.drawable.guide_config_add);
                        guideStep = GUIDE_STEP_ADD;
                        break;
                    case GUIDE_STEP_ADD:
                        img_content.setImageResource(R.drawable.guide_config_macro);
                        guideStep = GUIDE_STEP_MACRO;
                        break;
                    case GUIDE_STEP_MACRO:
                        img_content.setImageResource(R.drawable.guide_config_clear);
                        guideStep = GUIDE_STEP_CLEAR;
                        break;
                    case GUIDE_STEP_CLEAR:
                        img_content.setImageResource(R.drawable.guide_config_save);
                        guideStep = GUIDE_STEP_SAVE;
                        break;
                    case GUIDE_STEP_SAVE:
                        ll_guide.setVisibility(View.GONE);
                        SpUtil.setParam(this, Constants.SP_FIRST_CONFIG, false);
                        break;
                }
            }
            break;
        }
    }

    private void showCancelDialog() {
        // Created once and reused; the callback is attached only on creation.
        if (mCancelDialog == null) {
            mCancelDialog = new ConfirmDialog(this, false);
            mCancelDialog.setCallback(new ConfirmDialog.DialogCallback() {
                @Override
                public void onPositive() {
                    // Finishing without setResult returns RESULT_CANCELED, so the caller gets no
                    // changed config.
                    mCancelDialog.dismiss();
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

    private void showSavingDialog() {
        // Created lazily and dismissed by mHandler once both save jobs finish.
        if (mSavingDialog == null) {
            mSavingDialog = new ProgressDialog(this, false);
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
            mInputDialog = new InputDialog(this, false);
        }
        mInputDialog.setHint(getString(R.string.dialog_input_config_name));
        // After trimming, a blank name shows a toast and keeps the dialog open. Otherwise the name
        // is set before startSave so it goes into the saved config.
        mInputDialog.setCallback(editText -> {
            String name = editText.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                ToastTools.show(this, getString(R.string.toast_config_name_cant_null));
                return;
            }
            mDeviceConfig.setConfigName(name);
            startSave();
            mInputDialog.dismiss();
        });
        mInputDialog.show();
    }

    private void showResetDialog() {
        if (mResetDialog == null) {
            mResetDialog = new ConfirmDialog(this, false);
            mResetDialog.setCallback(new ConfirmDialog.DialogCallback() {
                @Override
                public void onPositive() {
                    // Resets the map only after the user confirms.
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

    /**
     * 保存配置
     */
    private void startSave() {
        // Starts the preview capture and the packet sending together; mHandler waits for both
        // before writing to the database.
        showSavingDialog();
        new PreviewImgCapturer(mHandler.obtainMessage(MSG_SAVE_DONE), map, mDeviceConfig.getPreviewImg()).start();
        ConfigSettings settings = map.getSettings();
        String jsonData = GsonTools.gson.toJson(settings);
        // The JSON is set now, but the config is only written to the database in mHandler after
        // both jobs report done.
        mDeviceConfig.setConfigJson(jsonData);
        // The packets are built from the same settings object that was serialized, so the device
        // and the stored JSON match.
        packetSender.start(ConfigPacketConverter.convertFromK30Config(settings));
    }

    /**
     * 调用系统相册选择图片
     */
    private void openSysAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        // Picks from external image media; the result comes back under RESULT_SYS_ALBUM.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, RESULT_SYS_ALBUM);
    }

    @Override
    public boolean onLongClick(View v) {
        // Recorded before dispatch so onActivityResult can route the result to this view.
        selectView = v;
        if (v instanceof KeySetView) {
            KeySetView keyView = (KeySetView) v;
            // A key code of -1 opens no editor, for both key and macro views.
            if (keyView.getKey().getCode() != -1) {
                startActivityForResult(KeySettingActivity.getCallingIntent(this, keyView.getSetting()), RESULT_KEY_SETTING);
            }
        }
        if (v instanceof DpadView) startActivityForResult(KeySettingActivity.getCallingIntent(this, ((DpadView) v).getSettings()), RESULT_KEY_SETTING);
        if (v instanceof MouseyView) startActivityForResult(KeySettingActivity.getCallingIntent(this, ((MouseyView) v).getSettings()), RESULT_KEY_SETTING);
        if (v instanceof MacroView) {
            MacroView macroView = (MacroView) v;
            if (macroView.getKey().getCode() != -1) {
                // The map's current macro count for this key is passed to the editor, and the
                // returned count is written back in onActivityResult.
                int count = map.getMacroCount(macroView.getKey());
                startActivityForResult(MacroSettingActivity.getCallingIntent(this, count, macroView.getSetting()), RESULT_KEY_SETTING_MACRO);
            }
        }
        // A long press reported by the map itself opens the image picker.
        if (v instanceof KeyMapView) openSysAlbum();
        // Returns false, so the long press is not consumed.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result without data is ignored, whatever its request code.
        if (data == null) return;
        if (requestCode == RESULT_KEY_SETTING && resultCode == RESULT_OK) {
            // The editor returns its value under "setting"; it is applied only when its type
            // matches the selected view, so a mismatched result is dropped.
            Serializable setting = data.getSerializableExtra("setting");
            if (selectView instanceof KeySetView && setting instanceof KeySetting) {
                ((KeySetView) selectView).setSetting((KeySetting) setting);
            }
            if (selectView instanceof DpadView && setting instanceof DpadSetting) {
                ((DpadView) selectView).setSettings((DpadSetting) setting);
            }
            if (selectView instanceof MouseyView && setting instanceof MouseSetting) {
                ((MouseyView) selectView).setSettings((MouseSetting) setting);
            }
        }
        if (requestCode == RESULT_KEY_SETTING_MACRO && resultCode == RESULT_OK) {
            // The count defaults to 1 when the editor returns none.
            int count = data.getIntExtra("count", 1);
            Serializable setting = data.getSerializableExtra("setting");
            if (selectView instanceof MacroView && setting instanceof MacroSetting) {
                map.setMacroCount(((MacroView) selectView).getKey(), count);
                ((MacroView) selectView).setSetting((MacroSetting) setting);
            }
        }
        if (requestCode == RESULT_SYS_ALBUM) {
            //获取选择照片的数据视图
            if (data.getData() == null) return;
            Uri uri = data.getData();
            // The content Uri is resolved to a file path, which initData and
            // Drawable.createFromPath can later open directly.
            String path = UriUtil.getRealPathFromUri(this, uri);
            Timber.d("Pick Picture : %s", path);
            mDeviceConfig.setSourceImg(path);
            map.setBackground(Drawable.createFromPath(mDeviceConfig.getSourceImg()));
        }
    }
}

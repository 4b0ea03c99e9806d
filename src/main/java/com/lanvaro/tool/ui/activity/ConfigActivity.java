/*
 * Edits a button-mapping layout drawn over a background image and saves it to the database and the
 * device. The DeviceConfig bean comes in through the intent; its image and JSON settings are
 * loaded into a KeyMapView. Long-pressing an item opens a setting activity, and the result is
 * applied to the item that was pressed. Saving runs two tasks side by side: a thread renders a
 * preview bitmap, and SendSettingsDelegate sends the settings, moved forward by write callbacks.
 * The main-thread handler waits for both completion messages before it stores the record, posts
 * events and finishes. A first-run guide overlay is paged through with a next button.
 */
package com.lanvaro.tool.ui.activity;

import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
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
import com.lanvaro.tool.db.DeviceConfig;
import com.lanvaro.tool.event.SaveEvent;
import com.lanvaro.tool.event.WriteEvent;
import com.lanvaro.tool.protocol.IPacket;
import com.lanvaro.tool.service.DeviceHelper;
import com.lanvaro.tool.service.DeviceObserver;
import com.lanvaro.tool.service.IDeviceObserver;
import com.lanvaro.tool.service.SendSettingsDelegate;
import com.lanvaro.tool.tools.FileTools;
import com.lanvaro.tool.tools.GsonTools;
import com.lanvaro.tool.tools.ScreenUtil;
import com.lanvaro.tool.tools.SpUtil;
import com.lanvaro.tool.tools.ToastTools;
import com.lanvaro.tool.tools.Tools;
import com.lanvaro.tool.tools.UriUtil;
import com.lanvaro.tool.ui.widget.ConfigSettings;
import com.lanvaro.tool.ui.widget.ConfirmDialogFragment;
import com.lanvaro.tool.ui.widget.DpadSetting;
import com.lanvaro.tool.ui.widget.DpadView;
import com.lanvaro.tool.ui.widget.InputDialogFragment;
import com.lanvaro.tool.ui.widget.KeyMapView;
import com.lanvaro.tool.ui.widget.KeySetView;
import com.lanvaro.tool.ui.widget.KeySetting;
import com.lanvaro.tool.ui.widget.MacroSetting;
import com.lanvaro.tool.ui.widget.MacroView;
import com.lanvaro.tool.ui.widget.MouseSetting;
import com.lanvaro.tool.ui.widget.MouseyView;
import com.lanvaro.tool.ui.widget.ProgressDialogFragment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class ConfigActivity extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Message codes counted by mHandler; a save completes only after both have arrived, in either
     * order.
     */
    private static final int MSG_SEND_DONE = 0;
    private static final int MSG_SAVE_DONE = 1;

    /**
     * Passed back unchanged in SaveEvent; defaults to 0 when the extra is absent.
     */
    private int configIndex;
    /**
     * True when the bean has no database id; saving then asks for a name first.
     */
    private boolean newConfig = false;
    private DeviceConfig mDeviceConfig = null;
    private KeyMapView map;
    /**
     * The view last long-pressed; onActivityResult applies the returned settings to this view, so
     * it must still point at the same item when the result arrives.
     */
    private View selectView;

    private static final int GUIDE_STEP_BACK = 0;
    private static final int GUIDE_STEP_DPAD = 1;
    private static final int GUIDE_STEP_MOUSE = 2;
    private static final int GUIDE_STEP_ADD = 3;
    private static final int GUIDE_STEP_MACRO = 4;
    private static final int GUIDE_STEP_CLEAR = 5;
    private static final int GUIDE_STEP_SAVE = 6;

    /**
     * Current page of the first-run guide; each img_next click moves it one step, from BACK
     * through SAVE.
     */
    private int guideStep = GUIDE_STEP_BACK;

    private ViewStub stub_guide;
    private ConstraintLayout ll_guide;
    private ImageView img_next;
    private ImageView img_content;
    private LinearLayout ll_top;

    private ConfirmDialogFragment mConfirmDialog;
    private InputDialogFragment mInputDialog;
    private ProgressDialogFragment mProgressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Tools.fixScreen(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);
        // getExtra must run before initView, because initView reads mDeviceConfig.
        getExtra();
        initView();
        showGuide();
    }

    private void showGuide() {
        // The guide shows only while this preference is true, which is the default; the last guide
        // step stores false.
        Boolean isFirst = SpUtil.getParam(this, Constants.SP_FIRST_CONFIG, true);
        if (isFirst) {
            // The stub is inflated only on this path; afterwards the overlay is hidden with GONE
            // rather than removed.
            ll_guide = (ConstraintLayout) stub_guide.inflate();
            img_content = ll_guide.findViewById(R.id.img_content);
            img_next = ll_guide.findViewById(R.id.img_next);
            img_next.setOnClickListener(this);
        }
    }

    //传输队列
    private SendSettingsDelegate sendDelegate = new SendSettingsDelegate(
            () -> ConfigActivity.this.mHandler.obtainMessage(MSG_SEND_DONE).sendToTarget()
    );

    //数据写入回调
    private IDeviceObserver observer = new DeviceObserver() {
        @Override
        public void onWrite(int status, IPacket packet) {
            // Only GATT_SUCCESS moves the send queue forward; other statuses are ignored here.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // The delegate is fed each successfully written packet; the lambda given to its
                // constructor posts MSG_SEND_DONE to mHandler.
                sendDelegate.onPacketWrite(packet, ConfigActivity.this);
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Subscribing here routes write callbacks to observer while the screen is visible; onStop
        // undoes each call in reverse order.
        DeviceHelper.getInstance().subscribe(observer);
        DeviceHelper.getInstance().pauseTouch();
        map.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        map.onStop();
        DeviceHelper.getInstance().resumeTouch();
        DeviceHelper.getInstance().unsubscribe(observer);
    }

    private void getExtra() {
        Intent intent = getIntent();
        configIndex = intent.getIntExtra(Constants.EXTRA_CONFIG_INDEX, 0);
        mDeviceConfig = (DeviceConfig) intent.getSerializableExtra(Constants.EXTRA_CONFIG_BEAN);
        // The config bean extra is required; if it is absent, getSerializableExtra returns null
        // and this line throws NullPointerException.
        newConfig = (mDeviceConfig.getId() == null);
    }

    private void initView() {
        stub_guide = findViewById(R.id.stub_guide);
        ll_top = findViewById(R.id.ll_top);
        // Posted so it runs after layout, when the bar's width is known; it centres the bar
        // horizontally, e.g. screen 1920 and bar 600 give a left margin of 660. The parent must
        // use FrameLayout params, or the cast fails.
        ll_top.post(() -> {
            Point p = ScreenUtil.getScreenSize(ConfigActivity.this);
            int w = ll_top.getRight() - ll_top.getLeft();
            int marginLeft = (p.x - w) / 2;
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) ll_top.getLayoutParams();
            layoutParams.leftMargin = marginLeft;
            ll_top.requestLayout();
        });

        map = findViewById(R.id.map);
        map.setItemLongClickListener(this);
        if (mDeviceConfig.getSourceImg().startsWith("file:///android_asset/")) {
            String fileName = mDeviceConfig.getSourceImg().substring(mDeviceConfig.getSourceImg().lastIndexOf("/") + 1);
            try (InputStream is = getAssets().open(fileName)) {
                Drawable drawable = Drawable.createFromStream(is, fileName);
                map.setBackground(drawable);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // Any other value is treated as a file path; createFromPath returns null when the file
            // cannot be decoded.
            map.setBackground(Drawable.createFromPath(mDeviceConfig.getSourceImg()));
        }

        // A null or empty JSON string leaves the map with its default settings.
        if (!TextUtils.isEmpty(mDeviceConfig.getConfigJson())) {
            String json = mDeviceConfig.getConfigJson();
            Timber.d(json);
            ConfigSettings config = GsonTools.gson.fromJson(json, ConfigSettings.class);
            map.setSettings(config);
        }
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.img_add).setOnClickListener(this);
        findViewById(R.id.img_reset).setOnClickListener(this);
        findViewById(R.id.img_sure).setOnClickListener(this);

        findViewById(R.id.img_add_dpad).setOnClickListener(this);
        findViewById(R.id.img_add_mouse).setOnClickListener(this);
        findViewById(R.id.img_add_macro).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.img_add:
                map.addButton();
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
            case R.id.img_reset:
                showResetDialog();
                break;
            case R.id.img_sure:
                // New configs must be named before saving; existing ones keep their name and save
                // at once.
                if (newConfig) {
                    showInputDialog();
                } else {
                    startSave();
                }
                break;
            case R.id.img_next:
                // At the SAVE step the overlay is hidden and the preference cleared, so the guide
                // does not appear on later launches; guideStep stays at SAVE.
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
                break;
        }
    }

    private void showProgressDialog() {
        // Created lazily and reused across saves.
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialogFragment.newInstance(getString(R.string.dialog_sending));
        }
        mProgressDialog.show(getSupportFragmentManager(), "saving");
    }

    private void showInputDialog() {
        if (mInputDialog == null) {
            mInputDialog = InputDialogFragment.newInstance(getString(R.string.dialog_input_config_name), null);
        }
        // Returns early if the dialog is already showing, so repeated taps do not add it twice.
        if (mInputDialog.isAdded()) {
            return;
        }
        // The callback is set again on each show; a name that is empty after trimming shows a
        // toast and leaves the dialog open.
        mInputDialog.setDialogCallback(editText -> {
            String name = editText.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                ToastTools.show(ConfigActivity.this, getString(R.string.toast_config_name_cant_null));
                return;
            } else {
                // The name is set before startSave, so it is included in the stored record.
                mDeviceConfig.setConfigName(name);
                startSave();
                mInputDialog.dismiss();
            }
        });
        mInputDialog.show(getSupportFragmentManager(), "inputName");
    }

    private void showResetDialog() {
        if (mConfirmDialog == null) {
            mConfirmDialog = ConfirmDialogFragment.newInstance(getString(R.string.dialog_config_reset));
            // The callback is attached only once, when the dialog is first created.
            mConfirmDialog.setDialogCallback(new ConfirmDialogFragment.DialogCallback() {
                @Override
                public void onNegative() {
                    mConfirmDialog.dismiss();
                }

                @Override
                public void onPositive() {
                    // Clears the layout in memory only; nothing is stored until img_sure is
                    // pressed.
                    map.reset();
                    mConfirmDialog.dismiss();
                }
            });
        }
        if (mConfirmDialog.isAdded()) {
            return;
        }
        mConfirmDialog.show(getSupportFragmentManager(), "resetConfig");
    }

    private void startSave() {
        // Starts both completion tasks. The JSON is set on mDeviceConfig before any completion
        // message can be handled, because mHandler runs on the main thread only after this method
        // returns.
        showProgressDialog();
        new SaveThread().start();
        ConfigSettings config = map.getSettings();
        String jsonData = GsonTools.gson.toJson(config);
        Timber.d(jsonData);
        mDeviceConfig.setConfigJson(jsonData);
        // Packets are sent in turn; each GATT_SUCCESS write reported to observer moves the queue
        // forward.
        sendDelegate.sendSettings(config);
    }

    private class SaveThread extends Thread {
        @Override
        public void run() {
            super.run();
            // The preview is a snapshot of the map at its measured width and current height.
            Bitmap bitmap = Bitmap.createBitmap(
                    map.getMeasuredWidth(),
                    map.getHeight(),
                    Bitmap.Config.ARGB_8888
            );
            Canvas canvas = new Canvas(bitmap);
            map.draw(canvas);
            String name = "preview_" + Tools.format.format(new Date());
            // An empty savePath marks a failed bitmap save; the old preview file and path are then
            // kept.
            String savePath = "";
            try {
                savePath = FileTools.saveBitmap(bitmap, name);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                File old = new File(mDeviceConfig.getPreviewImg());
                // The old preview is deleted only once a new file was written.
                if (!savePath.isEmpty()) old.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!savePath.isEmpty()) mDeviceConfig.setPreviewImg(savePath);
            // Posted whether or not the save worked, so a failed preview never blocks completion.
            mHandler.obtainMessage(MSG_SAVE_DONE).sendToTarget();
        }
    }

    private Handler mHandler = new Handler(Looper.getMainLooper()) {

        // These flags belong to the handler instance and are never reset, so completion runs after
        // both messages, whichever arrives second. For example, SAVE_DONE sets saved; a later
        // SEND_DONE sets sent, and then both are true.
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
                    Timber.d("图片保存完毕！");
                    break;
            }
            if (saved && sent) {
                mProgressDialog.dismiss();
                // insertOrReplace returns the row id; setting it on the bean gives a new config
                // its id for the events and preferences below.
                Long id = PxnApp.getInstance().getDaoSession().getDeviceConfigDao().insertOrReplace(mDeviceConfig);
                mDeviceConfig.setId(id);
                SaveEvent saveEvent = new SaveEvent();
                saveEvent.setConfigBean(mDeviceConfig);
                saveEvent.setConfigIndex(configIndex);
                // SaveEvent carries the bean and its list index; WriteEvent carries the id and the
                // settings JSON.
                EventBus.getDefault().post(saveEvent);
                EventBus.getDefault().post(new WriteEvent(id, mDeviceConfig.getConfigJson()));
                // Records this config as the current one in preferences.
                SpUtil.setParam(ConfigActivity.this, Constants.SP_CURRENT_CONFIG_ID, id);
                SpUtil.setParam(ConfigActivity.this, Constants.SP_CURRENT_CONFIG, mDeviceConfig.getConfigJson());
                finish();
            }
        }
    };


    private void openSysAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // Request code 17 is handled by the album branch of onActivityResult.
        startActivityForResult(intent, 17);
    }

    @Override
    public boolean onLongClick(View v) {
        // Remembered so the activity result can be applied to this item.
        selectView = v;
        if (v instanceof KeySetView) {
            KeySetView keySetView = (KeySetView) v;
            // -1 marks an unused key
            if (keySetView.getKey().getCode() != -1) {
                // Request code 1 covers key, d-pad and mouse settings; the same code is launched
                // for all three types.
                startActivityForResult(
                        KeySettingActivity.getCallingIntent(this, keySetView.getSetting()),
                        1);
            }
        }
        if (v instanceof DpadView) {
            startActivityForResult(
                    KeySettingActivity.getCallingIntent(this, ((DpadView) v).getSettings()),
                    1);
        }
        if (v instanceof MouseyView) {
            startActivityForResult(
                    KeySettingActivity.getCallingIntent(this, ((MouseyView) v).getSettings()),
                    1);
        }
        if (v instanceof MacroView) {
            MacroView macroView = ((MacroView) v);
            if (macroView.getKey().getCode() != -1) {
                // The map's current macro count for this key is passed in, and the returned count
                // is written back on RESULT_OK.
                int count = map.getMacroCount(macroView.getKey());
                startActivityForResult(
                        MacroSettingActivity.getCallingIntent(this, count, macroView.getSetting()),
                        2);
            }
        }
        // A long press on the map background opens the album to change the background image.
        if (v instanceof KeyMapView) {
            openSysAlbum();
        }
        // Returning false leaves the long press unconsumed.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data is ignored for every request code, including a cancelled album
        // pick.
        if (data == null) {
            return;
        }
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Serializable setting = data.getSerializableExtra("setting");
            // Both the view and the returned setting must match in type; a mismatched pair is
            // ignored.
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
        if (requestCode == 2 && resultCode == RESULT_OK) {
            // Defaults to 1 when the result carries no count.
            int count = data.getIntExtra("count", 1);
            Serializable setting = data.getSerializableExtra("setting");
            if (selectView instanceof MacroView && setting instanceof MacroSetting) {
                map.setMacroCount(((MacroView) selectView).getKey(), count);
                ((MacroView) selectView).setSetting((MacroSetting) setting);
            }
        }
        if (requestCode == 17) {
            if (data.getData() == null) return;
            // The resolved path becomes the source image, so the next save stores the new
            // background.
            String imgPath = UriUtil.getRealPathFromUri(this, data.getData());
            Timber.d("Pick Picture : %s", imgPath);
            mDeviceConfig.setSourceImg(imgPath);
            map.setBackground(Drawable.createFromPath(mDeviceConfig.getSourceImg()));
        }
    }
}

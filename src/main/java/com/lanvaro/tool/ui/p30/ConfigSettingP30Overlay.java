/*
 * Full-screen overlay editor for a P30 gamepad mapping. It loads the configuration bound to the
 * connected device, lays its sticks, buttons and macros out as draggable ButtonViews, and writes
 * the edited layout back to the gamepad and the database. onCreate picks the config to edit and
 * subscribes to device writes; onCreateView builds the view tree and restores saved views from
 * JSON. New items are dragged out of two lazily inflated pick menus by the root's
 * dispatchTouchEvent, and placed items are edited through property overlays that answer in
 * onOverlayResult. The usedButton and usedMacro maps, shared with both adapters, are what saving
 * reads. Saving runs a preview capture and a packet sequence side by side, and mHandler commits to
 * the database only after both report done.
 */
package com.lanvaro.tool.ui.p30;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvaro.tool.R;
import com.lanvaro.tool.app.PxnApp;
import com.lanvaro.tool.constant.BundleKey;
import com.lanvaro.tool.db.DeviceConfig;
import com.lanvaro.tool.db.DeviceConfigContract;
import com.lanvaro.tool.event.WriteEvent;
import com.lanvaro.tool.protocol.IPacket;
import com.lanvaro.tool.protocol.packet.GamepadAssistShootPacket;
import com.lanvaro.tool.protocol.packet.GamepadButtonPacket;
import com.lanvaro.tool.protocol.packet.GamepadMacroPacket;
import com.lanvaro.tool.protocol.packet.GamepadSaveFlashPacket;
import com.lanvaro.tool.protocol.packet.GamepadStickPacket;
import com.lanvaro.tool.protocol.packet.WriteClearTouch;
import com.lanvaro.tool.protocol.packet.WriteScreenInfo;
import com.lanvaro.tool.service.DBHelper;
import com.lanvaro.tool.service.DeviceHelper;
import com.lanvaro.tool.service.DeviceObserver;
import com.lanvaro.tool.service.IDeviceObserver;
import com.lanvaro.tool.tools.GsonTools;
import com.lanvaro.tool.tools.ToastTools;
import com.lanvaro.tool.ui.overlay.BaseOverlay;
import com.lanvaro.tool.ui.overlay.GamePadHintOverlay;
import com.lanvaro.tool.ui.overlay.IconOverlay;
import com.lanvaro.tool.ui.overlay.OverlayIntent;
import com.lanvaro.tool.ui.overlay.OverlayManager;
import com.lanvaro.tool.ui.widget.ButtonDivider;
import com.lanvaro.tool.ui.widget.ConfirmDialog;
import com.lanvaro.tool.ui.widget.InputDialog;
import com.lanvaro.tool.ui.widget.ProgressDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * <p>
 * P30配置的弹窗
 */
public class ConfigSettingP30Overlay extends BaseOverlay implements View.OnClickListener, View.OnLongClickListener, OverlayCallback {

    /**
     * Message codes for mHandler: one arrives when every config packet has been sent, the other
     * when the preview image is stored.
     */
    private static final int MSG_SEND_DONE = 0;
    private static final int MSG_SAVE_DONE = 1;

    /**
     * Created on first use and reused, with its callback registered only once.
     */
    @Nullable
    private ConfirmDialog mCancelDialog;
    private ProgressDialog mSavingDialog;
    private InputDialog mInputDialog;
    private ConfirmDialog mResetDialog;

    /**
     * The two pick layouts stay null until their ViewStub is inflated on the first tap of the
     * matching add button, so every use checks for null first.
     */
    private ConstraintLayout pick_macro_layout, pick_button_layout, map_layout;
    private RecyclerView rv_buttons, rv_macro;
    private ViewStub stub_button, stub_macro;
    /**
     * The row being edited, or an unsaved copy when the device's config is a recommended one; set
     * in onCreate before any view is built.
     */
    private DeviceConfig configBean = null;
    /**
     * True when editing started from a recommended config; then saving first asks for a name,
     * because the copy has none of its own.
     */
    private boolean newConfig = false;
    private ButtonAdapter macroAdapter, buttonAdapter;

    /**
     * Raw screen position of the previous move event; each drag step moves the view by the
     * difference from it.
     */
    private float lastX;
    private float lastY;

    /**
     * 按钮/摇杆使用列表
     */
    private SparseArray<List<ButtonView>> usedButton = new SparseArray<>();

    /**
     * 宏按钮使用列表
     */
    private SparseArray<List<ButtonView>> usedMacro = new SparseArray<>();

    /**
     * 是否拖动添加的按钮/摇杆
     */
    private boolean moving = false;
    /**
     * 当前拖动或编辑的按钮
     */
    private ButtonView tempView = null;

    /**
     * For a macro, deletes every view of that code (the primary and all its secondaries) and drops
     * the key, so the macro count falls. For a stick or button, deletes only the pressed view and
     * puts its list back, which can leave an empty list under the code. Both adapters hold these
     * maps, so both are refreshed afterwards.
     */
    private ButtonView.onButtonRemoveListener buttonRemoveListener = v -> {
        int type = v.getProperty().getType();
        int code = v.getProperty().getCode();
        if (type == Type.TYPE_MACRO_BUTTON) {
            // The default empty list makes an unknown code a no-op.
            List<ButtonView> buttonViews = usedMacro.get(code, new ArrayList<>());
            for (ButtonView view : buttonViews) {
                map_layout.removeView(view);
            }
            usedMacro.remove(code);
        } else {
            List<ButtonView> buttonViews = usedButton.get(code, new ArrayList<>());
            map_layout.removeView(v);
            buttonViews.remove(v);
            usedButton.put(code, buttonViews);
        }
        macroAdapter.notifyDataSetChanged();
        buttonAdapter.notifyDataSetChanged();
    };

    /**
     * Runs on the main looper, so the completion work below (dialogs, database, overlays) happens
     * on the UI thread wherever the done messages are sent from. The two flags live in this
     * handler and the commit waits until both are set, in whichever order the messages arrive.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {

        boolean saved = false;
        boolean sent = false;

        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MSG_SEND_DONE:
                    sent = true;
                    Timber.d("配置保存完毕！");
                    break;

                case MSG_SAVE_DONE:
                    saved = true;
                    String path = (String) msg.obj;
                    // The capture's message carries the stored image path in obj; it becomes the
                    // preview before the row is written below.
                    configBean.setPreviewImg(path);
                    Timber.d("图片保存完毕！");
                    break;

                default:
                    break;
            }

            if (saved && sent) {
                dismissSavingDialog();
                // For a recommended config, configBean is a fresh copy, so this stores a new row.
                // Otherwise it overwrites the edited row. The returned id is then bound to the
                // connected device's address.
                // Stored as the selected config, as the editor activities store theirs.
                configBean.setSelected(true);
                long id = PxnApp.getInstance().getDaoSession().getDeviceConfigDao().insertOrReplace(configBean);
                DBHelper.updateContract(DeviceHelper.getInstance().getDevice().getAddress(), id);
                // Posted for subscribers elsewhere once the new config is stored and bound to the
                // device.
                EventBus.getDefault().post(new WriteEvent());
                ToastTools.show(getContext(), getString(R.string.toast_save_success));
                
                // 重新显示之前被隐藏的悬浮窗
                IconOverlay iconOverlay = OverlayManager.getInstance().get(IconOverlay.class);
                iconOverlay.onEnterForeground();
                GamePadHintOverlay hintOverlay = OverlayManager.getInstance().get(GamePadHintOverlay.class);
                hintOverlay.onEnterForeground();
                
                // Closes the editor only after the database write, so a save never ends with the
                // overlay still open.
                finish();
            }
        }
    };

    /**
     * The sender gets a callback that posts the send-done message; it is advanced by the observer
     * below as each write is reported.
     */
    private ConfigPacketSender packetSender = new ConfigPacketSender(
            () -> mHandler.obtainMessage(MSG_SEND_DONE).sendToTarget());

    /**
     * Every reported write of one of these config packet types moves the sender on to its next
     * packet; writes of other packet types are ignored.
     */
    private IDeviceObserver observer = new DeviceObserver() {

        @Override
        public void onWrite(int status, IPacket packet) {
            if (packet instanceof WriteClearTouch
                    || packet instanceof WriteScreenInfo
                    || packet instanceof GamepadStickPacket
                    || packet instanceof GamepadButtonPacket
                    || packet instanceof GamepadAssistShootPacket
                    || packet instanceof GamepadMacroPacket
                    || packet instanceof GamepadSaveFlashPacket) {
                packetSender.next();
            }
        }
    };

    /**
     * No setup here; state is built in onCreate and onCreateView.
     */
    public ConfigSettingP30Overlay() {
    }

    @Override
    public void onCreate(Context context) {
        // Finds the config currently bound to the connected device's address, then loads that
        // config row by its id.
        DeviceConfigContract deviceContract = DBHelper.queryContractByAddress(DeviceHelper.getInstance().getDevice().getAddress());
        DeviceConfig config = DBHelper.queryConfigById(deviceContract.getConfigId());

        newConfig = config.getRecommended();
        if (newConfig) {
            // Copies only the content fields and leaves the id unset; marking it not selected and
            // not recommended keeps the copy apart from the recommended source until it is saved.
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

        // Paired with the unsubscribe in onDestroy; without it no write would advance packetSender
        // and a save would never finish.
        DeviceHelper.getInstance().subscribe(observer);
    }

    @Override
    public void onDestroy() {
        DeviceHelper.getInstance().unsubscribe(observer);
    }

    @NonNull
    @Override
    protected View onCreateView(Context context) {
        // Inflated with no parent so it can be wrapped in the custom root below, which sees every
        // touch before the children do.
        View view = LayoutInflater.from(context).inflate(R.layout.activity_config_setting_p30, null);

        // Intercepts touches for the drag-to-add gesture. DOWN on a menu item records the item and
        // its menu; the first MOVE creates a placed view at the touch point; later MOVEs drag it;
        // UP ends the drag and reopens the menu.
        FrameLayout root = new FrameLayout(context) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {

                int x = (int) ev.getRawX();
                int y = (int) ev.getRawY();
                View child;
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Only a visible menu takes part; a touch outside it closes it and the
                        // touch goes on as usual.
                        if (pick_button_layout != null && pick_button_layout.getVisibility() == View.VISIBLE) {
                            // 触点在菜单内
                            if (isTouchInside(pick_button_layout, x, y)) {
                                if (isTouchInside(rv_buttons, x, y)) {
                                    for (int i = 0; i < rv_buttons.getChildCount(); i++) {
                                        child = rv_buttons.getChildAt(i);
                                        if (isTouchInside(child, x, y)) {
                                            // A disabled item cannot be picked, and the touch is
                                            // not consumed.
                                            if (!child.isEnabled()) return false;
                                            currParent = pick_button_layout;
                                            targetView = child;
                                            // Consumed here without calling super, so the
                                            // RecyclerView never sees this DOWN; the pick is
                                            // handled only by this root.
                                            return true;
                                        }
                                    }
                                }
                            } else {
                                pick_button_layout.setVisibility(View.GONE);
                                return super.dispatchTouchEvent(ev);
                            }
                        }
                        if (pick_macro_layout != null && pick_macro_layout.getVisibility() == View.VISIBLE) {
                            // 触点在菜单内
                            if (isTouchInside(pick_macro_layout, x, y)) {
                                if (isTouchInside(rv_macro, x, y)) {
                                    // At most five distinct macro codes can be placed; with five
                                    // in use, touches on the macro list are not consumed and
                                    // nothing is picked.
                                    if (usedMacro.size() >= 5) return false;
                                    for (int i = 0; i < rv_macro.getChildCount(); i++) {
                                        child = rv_macro.getChildAt(i);
                                        if (isTouchInside(child, x, y)) {
                                            if (!child.isEnabled()) return false;
                                            currParent = pick_macro_layout;
                                            targetView = child;
                                            return true;
                                        }
                                    }
                                }
                            } else {
                                pick_macro_layout.setVisibility(View.GONE);
                                return super.dispatchTouchEvent(ev);
                            }
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // 判断是否已经添加完毕
                        if (!moving) {

                            if (targetView == null)
                                return super.dispatchTouchEvent(ev);

                            // Set before the view is built, so later MOVEs of this gesture drag it
                            // instead of creating another. The menu is hidden so the drag stays
                            // visible.
                            moving = true;
                            currParent.setVisibility(View.GONE);
                            ButtonView buttonView = (ButtonView) targetView;
                            tempView = new ButtonView(getContext());
                            tempView.setDeletable(true);
                            tempView.setRemoveListener(buttonRemoveListener);
                            tempView.setOnLongClickListener(ConfigSettingP30Overlay.this);
                            CommProperty p = buttonView.getProperty();
                            // Only the picked item's type decides which property is built; its
                            // code becomes the key in the usage map.
                            if (p.getType() == Type.TYPE_STICK) {
                                List<ButtonView> buttonViews = usedButton.get(p.getCode(), new ArrayList<>());
                                StickProperty stickProperty = new StickProperty(p.getType(), p.getCode());
                                // Code -1 marks the first stick, so it gets stick 1; any other
                                // stick code gets stick 2.
                                stickProperty.setStick(p.getCode() == -1 ? 1 : 2);
                                // Raw screen coordinates of the touch are stored as the initial
                                // position.
                                stickProperty.setX(x);
                                stickProperty.setY(y);
                                tempView.setProperty(stickProperty);
                                buttonViews.add(tempView);
                                usedButton.put(p.getCode(), buttonViews);
                            }

                            if (p.getType() == Type.TYPE_BUTTON) {
                                List<ButtonView> buttonViews = usedButton.get(p.getCode(), new ArrayList<>());
                                ButtonProperty buttonProperty = new ButtonProperty(p.getType(), p.getCode());
                                buttonProperty.setX(x);
                                buttonProperty.setY(y);
                                // Index counts copies of the same code, starting at 1: the lowest
                                // one that no copy placed holds. With copies 1 and 2 placed, the
                                // new one gets index 3.
                                Set<Integer> indexes = new HashSet<>();
                                for (ButtonView repeat : buttonViews) indexes.add(((ButtonProperty) repeat.getProperty()).getIndex());
                                int index = 1;
                                while (indexes.contains(index)) index++;
                                buttonProperty.setIndex(index);
                                tempView.setProperty(buttonProperty);
                                buttonViews.add(tempView);
                                usedButton.put(p.getCode(), buttonViews);
                            }

                            if (p.getType() == Type.TYPE_MACRO_BUTTON) {
                                List<ButtonView> buttonViews = usedMacro.get(p.getCode(), new ArrayList<>());
                                MacroProperty macroProperty = new MacroProperty(p.getType(), p.getCode());
                                macroProperty.setX(x);
                                macroProperty.setY(y);
                                // Id is the lowest one that no placed macro holds, e.g. 0 for the
                                // first macro and 2 when macros 0 and 1 are placed. Index 0 marks
                                // the primary macro view.
                                Set<Integer> ids = new HashSet<>();
                                // Reads the id from the first view of each placed macro code; the
                                // primary view sits first in each list.
                                for (int i = 0; i < usedMacro.size(); i++) ids.add(((MacroProperty) usedMacro.valueAt(i).get(0).getProperty()).getId());
                                int id = 0;
                                while (ids.contains(id)) id++;
                                macroProperty.setId(id);
                                macroProperty.setIndex(0);
                                tempView.setProperty(macroProperty);
                                buttonViews.add(tempView);
                                usedMacro.put(p.getCode(), buttonViews);
                            }

                            // Both adapters are told that a code was just used, since both read
                            // the same maps.
                            macroAdapter.notifyDataSetChanged();
                            buttonAdapter.notifyDataSetChanged();

                            // Adding to the ConstraintLayout gives the view ConstraintLayout
                            // params, which the drag branch below casts and edits.
                            map_layout.addView(tempView);

                        } else {
                            // Nothing to drag unless a placed view was created in this gesture.
                            if (tempView == null) return super.dispatchTouchEvent(ev);
                            // The difference is last minus current, so subtracting it adds the
                            // finger's movement; a move from x=100 to x=130 gives diffX -30 and
                            // leftMargin grows by 30.
                            float diffX = lastX - ev.getRawX();
                            float diffY = lastY - ev.getRawY();

                            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) tempView.getLayoutParams();
                            layoutParams.topMargin -= diffY;
                            layoutParams.leftMargin -= diffX;

                            tempView.setLayoutParams(layoutParams);
                        }

                        // Updated on every move, including the creating one, so the first drag
                        // step is measured from where the view appeared.
                        lastX = ev.getRawX();
                        lastY = ev.getRawY();

                        break;

                    case MotionEvent.ACTION_UP:
                        if (moving) {
                            // Reopens the menu the item came from, so several items can be dragged
                            // out in a row.
                            currParent.setVisibility(View.VISIBLE);
                            moving = false;
                            tempView = null;
                        }
                        // A pick lifted without a drag is dropped too.
                        targetView = null;
                        break;
                }

                // All other paths use normal dispatch, so placed ButtonViews still get their
                // clicks and long clicks.
                return super.dispatchTouchEvent(ev);
            }
        };

        root.addView(view);

        // Must be found before initData runs, because restoring a config adds views to it.
        map_layout = view.findViewById(R.id.map_layout);
        stub_button = view.findViewById(R.id.stub_button);
        stub_macro = view.findViewById(R.id.stub_macro);
        // Both adapters share the same two usage maps; only the item list differs, and the radio
        // groups swap it later.
        buttonAdapter = new ButtonAdapter(Constants.BASE_BUTTONS, usedButton, usedMacro);
        macroAdapter = new ButtonAdapter(Constants.MACRO_BASE_BUTTONS, usedButton, usedMacro);

        view.findViewById(R.id.img_back).setOnClickListener(this);
        view.findViewById(R.id.img_add).setOnClickListener(this);
        view.findViewById(R.id.img_add_macro).setOnClickListener(this);
        view.findViewById(R.id.img_reset).setOnClickListener(this);
        view.findViewById(R.id.img_sure).setOnClickListener(this);

        // Restores the saved layout before the view is returned, so it shows up already populated.
        initData(context);

        return root;
    }

    private void initData(Context context) {

        // A null or empty JSON leaves the map empty, as for a config with nothing placed yet.
        if (!TextUtils.isEmpty(configBean.getConfigJson())) {
            String json = configBean.getConfigJson();
            Timber.d(json);
            ConfigProperties properties = GsonTools.gson.fromJson(json, ConfigProperties.class);
            initButtonViews(properties, context);
        }
    }

    /**
     * Rebuilds one ButtonView per stored property and files it under its code in the usage maps.
     * Macros are added in JSON order, and saving writes them in list order, so the first macro of
     * each code stays first and remains the one whose id the drag code reads.
     */
    private void initButtonViews(@Nullable ConfigProperties p, Context context) {
        // Gson can yield null, in which case nothing is placed.
        if (p == null) return;

        // 初始化摇杆
        if (p.getSticks() != null) {
            for (StickProperty stick : p.getSticks()) {
                ButtonView v = new ButtonView(context);
                v.setDeletable(true);
                v.setProperty(stick);
                v.setRemoveListener(buttonRemoveListener);
                v.setOnLongClickListener(this);
                map_layout.addView(v);
                List<ButtonView> list = usedButton.get(stick.getCode(), new ArrayList<>());
                list.add(v);
                usedButton.put(stick.getCode(), list);
            }
        }

        // 初始化按钮
        if (p.getButtons() != null) {
            for (ButtonProperty button : p.getButtons()) {
                ButtonView v = new ButtonView(context);
                v.setDeletable(true);
                v.setProperty(button);
                v.setRemoveListener(buttonRemoveListener);
                v.setOnLongClickListener(this);
                map_layout.addView(v);
                List<ButtonView> list = usedButton.get(button.getCode(), new ArrayList<>());
                list.add(v);
                usedButton.put(button.getCode(), list);
            }
        }

        // 初始化宏
        if (p.getMacros() != null) {
            for (MacroProperty macro : p.getMacros()) {
                ButtonView v = new ButtonView(context);
                v.setDeletable(true);
                v.setProperty(macro);
                v.setRemoveListener(buttonRemoveListener);
                v.setOnLongClickListener(this);
                map_layout.addView(v);
                List<ButtonView> list = usedMacro.get(macro.getCode(), new ArrayList<>());
                list.add(v);
                usedMacro.put(macro.getCode(), list);
            }
        }

    }

    @Override
    protected void onLayoutParamsCreated(WindowManager.LayoutParams params) {
        // Assigns the flags outright, so FLAG_NOT_FOCUSABLE is the only one set and the overlay
        // window never takes key focus.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.x = 0;
        params.y = 0;
        // Covers the whole screen, which the raw-coordinate drag logic relies on.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public void onEnterBackground() {
        // Hides the whole overlay without destroying it, so edits in progress are kept for
        // onEnterForeground.
        getRootView().setVisibility(View.GONE);
    }

    @Override
    public void onEnterForeground() {
        getRootView().setVisibility(View.VISIBLE);
    }

    /**
     * Confirms leaving without saving; nothing is written to the device or the database on this
     * path.
     */
    private void showCancelDialog() {
        if (mCancelDialog == null) {
            mCancelDialog = new ConfirmDialog(getContext(), true);
            mCancelDialog.setCallback(new ConfirmDialog.DialogCallback() {
                @Override
                public void onNegative() {
                }

                @Override
                public void onPositive() {
                    mCancelDialog.dismiss();
                    // 重新显示之前被隐藏的悬浮窗
                    IconOverlay iconOverlay = OverlayManager.getInstance().get(IconOverlay.class);
                    // Brings back the icon and hint overlays before finishing, as a successful
                    // save does.
                    iconOverlay.onEnterForeground();
                    GamePadHintOverlay hintOverlay = OverlayManager.getInstance().get(GamePadHintOverlay.class);
                    hintOverlay.onEnterForeground();
                    finish();
                }
            });
        }
        mCancelDialog.setMsg(getString(R.string.dialog_config_cancel));
        mCancelDialog.show();
    }

    /**
     * Created once and reused; stays up until mHandler has seen both done messages.
     */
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

    /**
     * The callback is set again on each show but only touches current fields, so re-registering it
     * is harmless.
     */
    private void showInputDialog() {
        if (mInputDialog == null) {
            mInputDialog = new InputDialog(getContext(), true);
        }
        mInputDialog.setHint(getString(R.string.dialog_input_config_name));
        mInputDialog.setCallback(editText -> {
            String name = editText.getText().toString().trim();
            // A blank name, including one of only spaces, shows a toast and keeps the dialog open.
            if (TextUtils.isEmpty(name)) {
                ToastTools.show(getContext(), getString(R.string.toast_config_name_cant_null));
                return;
            }
            // Named before startSave, so the name is in configBean when mHandler writes the row.
            configBean.setConfigName(name);
            startSave();
            mInputDialog.dismiss();
        });
        mInputDialog.show();
    }

    private void showResetDialog() {
        if (mResetDialog == null) {
            mResetDialog = new ConfirmDialog(getContext(), true);
            mResetDialog.setCallback(new ConfirmDialog.DialogCallback() {
                @Override
                public void onNegative() {
                }

                @Override
                public void onPositive() {
                    // Clears both maps and every child of map_layout together, keeping the maps
                    // and the screen in step. Only the editor changes; the stored config is
                    // untouched until the next save.
                    usedButton.clear();
                    usedMacro.clear();
                    map_layout.removeAllViews();
                    mResetDialog.dismiss();
                    macroAdapter.notifyDataSetChanged();
                    buttonAdapter.notifyDataSetChanged();
                }
            });
        }
        mResetDialog.setMsg(getString(R.string.dialog_config_reset));
        mResetDialog.show();
    }

    /**
     * Tapping an add button closes the other menu first, so at most one pick menu is shown at a
     * time.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_add:
                if (pick_macro_layout != null && pick_macro_layout.getVisibility() == View.VISIBLE)
                    pick_macro_layout.setVisibility(View.GONE);

                if (pick_button_layout == null) {
                    // Inflating the stub shows the menu, so the first tap opens it and later taps
                    // toggle its visibility.
                    pick_button_layout = (ConstraintLayout) stub_button.inflate();
                    initPickButtons();
                } else if (pick_button_layout.getVisibility() == View.VISIBLE) {
                    pick_button_layout.setVisibility(View.GONE);
                } else
                    pick_button_layout.setVisibility(View.VISIBLE);
                break;
            case R.id.img_add_macro:
                if (pick_button_layout != null && pick_button_layout.getVisibility() == View.VISIBLE)
                    pick_button_layout.setVisibility(View.GONE);

                if (pick_macro_layout == null) {
                    pick_macro_layout = (ConstraintLayout) stub_macro.inflate();
                    initPickMacro();
                } else if (pick_macro_layout.getVisibility() == View.VISIBLE) {
                    pick_macro_layout.setVisibility(View.GONE);
                } else
                    pick_macro_layout.setVisibility(View.VISIBLE);
                break;
            case R.id.img_back:
                showCancelDialog();
                break;
            case R.id.img_sure:
                // A copy of a recommended config must be named before saving; an existing config
                // is saved under its current name.
                if (newConfig) {
                    showInputDialog();
                } else startSave();
                break;
            case R.id.img_reset:
                showResetDialog();
                break;

            default:
                break;
        }
    }

    /**
     * The preview capture and the packet sequence start together; each ends by posting its own
     * message, and mHandler commits only when both have arrived.
     */
    private void startSave() {
        showSavingDialog();
        new PreviewImgCapturer(mHandler.obtainMessage(MSG_SAVE_DONE), map_layout, configBean.getPreviewImg()).start();
        sendConfigPacket();
    }

    /**
     * Builds the config only from the views in the usage maps, keeping them as the source of what
     * is stored and sent. SparseArray walks keys in ascending order, so entries are grouped by
     * code in that order.
     */
    private void sendConfigPacket() {
        ConfigProperties configProperties = new ConfigProperties();
        configProperties.setSticks(new ArrayList<>());
        configProperties.setButtons(new ArrayList<>());
        configProperties.setMacros(new ArrayList<>());

        for (int i = 0; i < usedButton.size(); i++) {
            List<ButtonView> views = usedButton.valueAt(i);
            for (ButtonView view : views) {
                // Sticks and buttons share usedButton, so each view's type picks the list it goes
                // into.
                if (view.getProperty().getType() == Type.TYPE_STICK)
                    configProperties.getSticks().add((StickProperty) view.getProperty());
                if (view.getProperty().getType() == Type.TYPE_BUTTON)
                    configProperties.getButtons().add((ButtonProperty) view.getProperty());
            }
        }

        for (int i = 0; i < usedMacro.size(); i++) {
            List<ButtonView> views = usedMacro.valueAt(i);
            for (ButtonView view : views) {
                configProperties.getMacros().add((MacroProperty) view.getProperty());
            }
        }

        String json = GsonTools.gson.toJson(configProperties);
        // The JSON is set on configBean now, but the row is only written once mHandler sees both
        // done messages.
        configBean.setConfigJson(json);

        // The converter turns the properties into the packet list for the device; the observer
        // then steps the sender through it one write at a time.
        packetSender.start(ConfigPacketConverter.convertFromP30Config(configProperties));
    }

    private void initPickButtons() {
        RadioGroup rg_button_group = pick_button_layout.findViewById(R.id.rg_button_group);
        // Each radio button swaps the adapter's item list; the usage maps stay the same, so placed
        // items keep their state across tabs.
        rg_button_group.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.rb_base_button:
                    buttonAdapter.setData(Constants.BASE_BUTTONS);
                    break;
                case R.id.rb_extra_button:
                    buttonAdapter.setData(Constants.EXTRA_BUTTONS);
                    break;
                case R.id.rb_group_button:
                    buttonAdapter.setData(Constants.GROUP_BUTTONS);
                    break;

                default:
                    break;
            }
        });
        // Four columns per row; a stick item spans two, so at most two sticks fit in one row.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                if (buttonAdapter.getData().get(position).getType() == Type.TYPE_STICK)
                    return 2;
                else
                    return 1;
            }
        });

        rv_buttons = pick_button_layout.findViewById(R.id.rv_buttons);
        rv_buttons.setLayoutManager(layoutManager);
        rv_buttons.setAdapter(buttonAdapter);
        // The divider is added in a posted runnable, so it is attached on a later main-thread turn
        // rather than during setup.
        rv_buttons.post(() -> rv_buttons.addItemDecoration(new ButtonDivider(rv_buttons)));
    }

    /**
     * Same setup as the button menu, except every macro item takes a single column.
     */
    private void initPickMacro() {
        RadioGroup rg_macro_group = pick_macro_layout.findViewById(R.id.rg_macro_group);
        rg_macro_group.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.rb_base_macro:
                    macroAdapter.setData(Constants.MACRO_BASE_BUTTONS);
                    break;
                case R.id.rb_extra_macro:
                    macroAdapter.setData(Constants.MACRO_EXTRA_BUTTONS);
                    break;
                case R.id.rb_group_macro:
                    macroAdapter.setData(Constants.MACRO_GROUP_BUTTONS);
                    break;

                default:
                    break;
            }
        });
        rv_macro = pick_macro_layout.findViewById(R.id.rv_macro);
        rv_macro.setLayoutManager(new GridLayoutManager(getContext(), 4));
        rv_macro.setAdapter(macroAdapter);
        rv_macro.post(() -> rv_macro.addItemDecoration(new ButtonDivider(rv_macro)));
    }

    /**
     * 判断 触摸点是否在 View 上
     *
     * @param target 目标view
     * @param x      触摸点坐标x
     * @param y      触摸点坐标 y
     * @return isInside
     */
    private boolean isTouchInside(View target, int x, int y) {

        // Turns the view's visible part into screen coordinates to match the raw touch point. A
        // view at screen (100, 200) with visible rect (0, 0, 50, 40) gives (100, 200, 150, 240),
        // which contains the point (120, 230).
        int[] xy = new int[2];
        target.getLocationOnScreen(xy);

        Rect rect = new Rect();
        // Only the visible part counts, so a list item scrolled partly out of view matches only
        // where it is shown.
        target.getLocalVisibleRect(rect);

        rect.left += xy[0];
        rect.right += xy[0];
        rect.top += xy[1];
        rect.bottom += xy[1];

        return rect.contains(x, y);
    }

    /**
     * The menu item picked on DOWN and the menu it came from; the first MOVE reads both to build
     * the new view and hide that menu.
     */
    private View targetView = null;
    private ViewGroup currParent = null;

    @Override
    public boolean onLongClick(View v) {
        // Keeps the pressed view in tempView so onOverlayResult knows which view the returned
        // property belongs to. Each property overlay is single-instance and gets this class as its
        // callback.
        if (v instanceof ButtonView) {

            tempView = (ButtonView) v;
            Bundle bundle = new Bundle();
            OverlayIntent intent;
            switch (tempView.getProperty().getType()) {
                case Type.TYPE_BUTTON:
                    intent = new OverlayIntent(getContext(), ButtonPropertyOverlay.class);
                    bundle.putSerializable(BundleKey.PROPERTY_DATA, tempView.getProperty());
                    intent.flag = OverlayIntent.FLAG_SINGLE_INSTANCE;
                    intent.bundle = bundle;
                    ButtonPropertyOverlay buttonPropertyOverlay = OverlayManager.getInstance().startOverlay(intent);
                    buttonPropertyOverlay.setCallback(this);
                    break;
                case Type.TYPE_STICK:
                    intent = new OverlayIntent(getContext(), StickPropertyOverlay.class);
                    bundle.putSerializable(BundleKey.PROPERTY_DATA, tempView.getProperty());
                    intent.flag = OverlayIntent.FLAG_SINGLE_INSTANCE;
                    intent.bundle = bundle;
                    StickPropertyOverlay stickPropertyOverlay = OverlayManager.getInstance().startOverlay(intent);
                    stickPropertyOverlay.setCallback(this);
                    break;
                case Type.TYPE_MACRO_BUTTON:
                    intent = new OverlayIntent(getContext(), MacroPropertyOverlay.class);
                    bundle.putSerializable(BundleKey.PROPERTY_DATA, tempView.getProperty());
                    // The macro editor also gets how many views this macro code has now, so it can
                    // return a changed count.
                    bundle.putInt(BundleKey.MACRO_COUNT, usedMacro.get(tempView.getProperty().getCode()).size());
                    intent.flag = OverlayIntent.FLAG_SINGLE_INSTANCE;
                    intent.bundle = bundle;
                    MacroPropertyOverlay macroPropertyOverlay = OverlayManager.getInstance().startOverlay(intent);
                    macroPropertyOverlay.setCallback(this);
                    break;
                default:
                    break;
            }
        }
        // Returns false, so the long click is not reported as consumed.
        return false;
    }

    @Override
    public void onOverlayResult(Bundle bundle) {
        // A result with no property changes nothing, and tempView stays set.
        CommProperty p = (CommProperty) bundle.getSerializable(BundleKey.PROPERTY_DATA);
        if (p == null) return;
        tempView.setProperty(p);

        if (p.getType() == Type.TYPE_MACRO_BUTTON) {
            MacroProperty macroProperty = (MacroProperty) p;
            // Only the primary macro view (index 0) can change the count of secondary views; for
            // any other view only the property is replaced.
            if (macroProperty.getIndex() == 0) {
                // Missing count defaults to 1, meaning the primary alone.
                int macroCount = bundle.getInt(BundleKey.MACRO_COUNT, 1);
                List<ButtonView> temp = usedMacro.get(macroProperty.getCode(), new ArrayList<>());
                int count = temp.size();
                if (macroCount > count) {
                    // Adds secondaries with the primary's id and the next indexes, offset
                    // diagonally in 20-pixel steps from the primary; from 1 view to 3, index 1
                    // sits 20 px right and down, index 2 sits 40 px.
                    for (int i = count; i < macroCount; i++) {
                        MacroProperty minorProperty = new MacroProperty(macroProperty.getType(), macroProperty.getCode());
                        minorProperty.setId(macroProperty.getId());
                        minorProperty.setIndex(i);
                        ButtonView v = new ButtonView(getContext());
                        v.setProperty(minorProperty);
                        v.setOnLongClickListener(this);
                        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                        layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                        layoutParams.leftMargin = tempView.getLeft() + 20 * (i - count + 1);
                        layoutParams.topMargin = tempView.getTop() + 20 * (i - count + 1);
                        temp.add(v);
                        map_layout.addView(v, layoutParams);
                    }
                    usedMacro.put(macroProperty.getCode(), temp);
                }
                if (macroCount < count) {
                    // Removes from the end of the list, so the newest secondaries go first; from 3
                    // views to 1, the last two are removed. The list is the one held in usedMacro,
                    // so the map is updated directly.
                    for (int i = macroCount; i < count; i++) {
                        ButtonView v = temp.remove(temp.size() - 1);
                        map_layout.removeView(v);
                    }
                }
            }
        }

        // Cleared so a later result cannot be applied to this view by mistake.
        tempView = null;
    }
}

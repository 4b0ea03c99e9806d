/*
 * Edits an on-screen mapping of gamepad sticks, buttons and macros drawn over a background image,
 * then saves it to the device and the local database. The user drags entries from one of two
 * picker grids onto the map, long-presses a placed view to edit it in PropertySettingActivity, and
 * can reset or cancel. Every placed view is kept in usedButton or usedMacro under its code, and
 * both picker adapters share these maps. On save, a preview capture and a packet send run side by
 * side. mHandler persists the config and returns it as the result only after both have reported
 * done.
 */
package com.lanvaro.tool.ui.p30;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvaro.tool.R;
import com.lanvaro.tool.app.PxnApp;
import com.lanvaro.tool.constant.BundleKey;
import com.lanvaro.tool.db.DeviceConfig;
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
import com.lanvaro.tool.tools.Tools;
import com.lanvaro.tool.ui.widget.ButtonDivider;
import com.lanvaro.tool.ui.widget.ConfirmDialog;
import com.lanvaro.tool.ui.widget.InputDialog;
import com.lanvaro.tool.ui.widget.ProgressDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import timber.log.Timber;

public class ConfigSettingP30Activity extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Read from the launching intent and changed in place on save (name, JSON, preview path,
     * flags, id). It is then sent back in the result intent.
     */
    private DeviceConfig configBean;
    /**
     * Taken from the intent, defaulting to 0, and put back into the result unchanged so the caller
     * can match the returned config.
     */
    private int configIndex;

    private ConstraintLayout root;
    private ConstraintLayout map_layout;
    private ImageView img_add;
    private ImageView img_add_macro;


    private ButtonAdapter buttonAdapter;
    private ButtonAdapter macroAdapter;

    /**
     * Stick and button views per code. A button code may hold several copies, told apart by their
     * 1-based index. Both adapters read this map, so each change is followed by
     * notifyDataSetChanged on both.
     */
    private SparseArray<List<ButtonView>> usedButton = new SparseArray<>();
    /**
     * Macro views per code. The view at position 0 is the primary one, and the id lookup during a
     * drag reads it. The drag code allows at most 5 keys.
     */
    private SparseArray<List<ButtonView>> usedMacro = new SparseArray<>();


    /**
     * True from the first ACTION_MOVE after a pick until ACTION_UP. tempView is shared: a drag
     * uses it for the view being dragged, and onLongClick uses it for the view being edited until
     * its result comes back.
     */
    private boolean moving = false;
    private ButtonView tempView = null;
    private ViewStub stub_button;
    private ViewStub stub_macro;
    private ConstraintLayout pick_button_layout;
    private ConstraintLayout pick_macro_layout;
    private RecyclerView rv_buttons;
    private RecyclerView rv_macro;


    /**
     * Removing a macro view removes every view of that code (primary and copies) and the map key.
     * Removing a stick or button view removes only that view, so the other copies of the code
     * stay.
     */
    private ButtonView.onButtonRemoveListener buttonRemoveListener = view -> {
        int type = view.getProperty().getType();
        int code = view.getProperty().getCode();
        if (type == Type.TYPE_MACRO_BUTTON) {
            //宏
            List<ButtonView> repeats = usedMacro.get(code, new ArrayList<>());
            for (ButtonView repeat : repeats) {
                map_layout.removeView(repeat);
            }
            usedMacro.remove(code);
        } else {
            //按键或者摇杆
            List<ButtonView> repeats = usedButton.get(code, new ArrayList<>());
            map_layout.removeView(view);
            repeats.remove(view);
            usedButton.put(code, repeats);
        }
        macroAdapter.notifyDataSetChanged();
        buttonAdapter.notifyDataSetChanged();
    };


    private ProgressDialog mSavingDialog;
    private InputDialog mInputDialog;
    private ConfirmDialog mCancelDialog;
    private ConfirmDialog mResetDialog;

    private static final int MSG_SEND_DONE = 0;
    private static final int MSG_SAVE_DONE = 1;

    /**
     * Runs on the main thread, so the database write and finish() happen on the UI thread. The two
     * flags live in this Handler and are never reset, so the two done messages may arrive in
     * either order.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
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
                    // The capturer's message carries the saved preview path as a String in obj.
                    String path = (String) msg.obj;
                    configBean.setPreviewImg(path);
                    Timber.d("图片保存完毕！");
                    break;
            }
            // Only the second of the two messages gets past this check. Before then the dialog
            // stays up and nothing is stored.
            if (saved && sent) {
                dismissSavingDialog();
                configBean.setRecommended(false);
                configBean.setSelected(true);
                // insertOrReplace returns the row id. Storing it on the bean means a later save
                // from this screen has an id, so onClick skips the name dialog.
                long id = PxnApp.getInstance().getDaoSession().getDeviceConfigDao().insertOrReplace(configBean);
                configBean.setId(id);
                Intent intent = getIntent();
                intent.putExtra(BundleKey.CONFIG_INDEX, configIndex);
                intent.putExtra(BundleKey.CONFIG_BEAN, configBean);
                setResult(RESULT_OK, intent);
                // Called with the connected device's address and the saved row id.
                DBHelper.updateContract(DeviceHelper.getInstance().getDevice().getAddress(), id);
                finish();
            }
        }
    };

    /**
     * The callback given here posts MSG_SEND_DONE to mHandler, which then counts as one half of a
     * finished save.
     */
    private ConfigPacketSender packetSender = new ConfigPacketSender(() -> mHandler.obtainMessage(MSG_SEND_DONE).sendToTarget());


    /**
     * Each completed write of one of the listed packet types advances packetSender by one packet.
     * Writes of any other type are ignored.
     */
    private IDeviceObserver observer = new DeviceObserver() {
        @Override
        public void onWrite(int status, IPacket packet) {
            if (packet instanceof WriteClearTouch || packet instanceof WriteScreenInfo ||
                    packet instanceof GamepadStickPacket || packet instanceof GamepadButtonPacket
                    || packet instanceof GamepadAssistShootPacket || packet instanceof GamepadMacroPacket
                    || packet instanceof GamepadSaveFlashPacket) {
                packetSender.next();
            }
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Tools.fixScreen(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mapping_setting_p30);

        // The order matters: initView needs nothing, but initData uses configBean from getExtra
        // and the views and listeners set up by initView.
        getExtra();
        initView();
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The observer gets write callbacks only between onStart and onStop, so packetSender is
        // advanced only while the screen is started.
        DeviceHelper.getInstance().subscribe(observer);
    }

    @Override
    protected void onStop() {
        super.onStop();
        DeviceHelper.getInstance().unsubscribe(observer);
    }

    private void getExtra() {
        Intent intent = getIntent();
        configIndex = intent.getIntExtra(BundleKey.CONFIG_INDEX, 0);
        // initData dereferences this bean at once, so the intent must carry it.
        configBean = (DeviceConfig) intent.getSerializableExtra(BundleKey.CONFIG_BEAN);
    }

    private void initView() {
        root = findViewById(R.id.root);
        map_layout = findViewById(R.id.map_layout);
        img_add = findViewById(R.id.img_add);
        img_add_macro = findViewById(R.id.img_add_macro);
        stub_button = findViewById(R.id.stub_button);
        stub_macro = findViewById(R.id.stub_macro);

        // Both adapters get the same two maps. That way a placement or removal made through either
        // picker shows up in both after they are notified.
        buttonAdapter = new ButtonAdapter(Constants.BASE_BUTTONS, usedButton, usedMacro);
        macroAdapter = new ButtonAdapter(Constants.MACRO_BASE_BUTTONS, usedButton, usedMacro);

        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.img_add).setOnClickListener(this);
        findViewById(R.id.img_add_macro).setOnClickListener(this);
        findViewById(R.id.img_reset).setOnClickListener(this);
        findViewById(R.id.img_sure).setOnClickListener(this);
    }

    private void initData() {
        if (configBean.getSourceImg().startsWith("file:///android_asset/")) {
            String fileName = configBean.getSourceImg().substring(configBean.getSourceImg().lastIndexOf("/") + 1);
            try (InputStream is = getAssets().open(fileName)) {
                root.setBackground(Drawable.createFromStream(is, fileName));
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // Any other value is treated as a file-system path.
            root.setBackground(Drawable.createFromPath(configBean.getSourceImg()));
        }

        // A null or empty JSON leaves the map empty, as for a new config.
        if (!TextUtils.isEmpty(configBean.getConfigJson())) {
            String json = configBean.getConfigJson();
            Timber.d(json);
            // Gson returns null for JSON text "null", which initButtonViews guards against.
            ConfigProperties properties = GsonTools.gson.fromJson(json, ConfigProperties.class);
            initButtonViews(properties);
        }

    }


    /**
     * Rebuilds the placed views from saved properties: sticks, then buttons, then macros. Each
     * view is deletable, long-clickable and registered under its code. Macros are added in saved
     * list order, so the first view saved for a code is again at position 0, where the primary
     * macro view is expected.
     */
    private void initButtonViews(ConfigProperties properties) {
        if (properties != null) {
            if (properties.getSticks() != null) {
                for (StickProperty property : properties.getSticks()) {
                    ButtonView view = new ButtonView(this);
                    view.setDeletable(true);
                    view.setProperty(property);
                    view.setRemoveListener(buttonRemoveListener);
                    view.setOnLongClickListener(this);
                    map_layout.addView(view);
                    // get with a default returns a fresh list for a new code. The put stores it,
                    // because a default list is not inserted by get.
                    List<ButtonView> repeats = usedButton.get(property.getCode(), new ArrayList<>());
                    repeats.add(view);
                    usedButton.put(property.getCode(), repeats);
                }
            }
            if (properties.getButtons() != null) {
                for (ButtonProperty property : properties.getButtons()) {
                    ButtonView view = new ButtonView(this);
                    view.setDeletable(true);
                    view.setProperty(property);
                    view.setRemoveListener(buttonRemoveListener);
                    view.setOnLongClickListener(this);
                    map_layout.addView(view);
                    List<ButtonView> repeats = usedButton.get(property.getCode(), new ArrayList<>());
                    repeats.add(view);
                    usedButton.put(property.getCode(), repeats);
                }
            }
            if (properties.getMacros() != null) {
                for (MacroProperty property : properties.getMacros()) {
                    ButtonView view = new ButtonView(this);
                    view.setDeletable(true);
                    view.setProperty(property);
                    view.setRemoveListener(buttonRemoveListener);
                    view.setOnLongClickListener(this);
                    map_layout.addView(view);
                    // Macro views loaded here, copies included, are all deletable. Copies created
                    // in onActivityResult are not.
                    List<ButtonView> repeats = usedMacro.get(property.getCode(), new ArrayList<>());
                    repeats.add(view);
                    usedMacro.put(property.getCode(), repeats);
                }
            }
        }
    }


    /**
     * lastX and lastY hold the previous raw pointer position for drag deltas. targetView is the
     * picker cell chosen on ACTION_DOWN. currParent is the picker it came from, hidden while
     * dragging.
     */
    private float lastX = 0;
    private float lastY = 0;
    private View targetView = null;
    private ViewGroup currParent = null;

    /**
     * Handles the drag at activity level, before child views see the touch. ACTION_DOWN picks a
     * cell, the first ACTION_MOVE creates a view at the pointer, later moves shift its margins,
     * and ACTION_UP shows the picker again. A touch outside an open picker closes it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Raw screen coordinates, the same space as isTouchInside, which uses getLocationOnScreen.
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (pick_button_layout != null && pick_button_layout.getVisibility() == View.VISIBLE) {
                    if (!isTouchInside(pick_button_layout, x, y)) {
                        // A tap on the toggle icon is left to onClick, which toggles the picker.
                        // Hiding it here as well would make that click reopen it.
                        if (!isTouchInside(img_add, x, y)) {
                            pick_button_layout.setVisibility(View.GONE);
                        }
                        return super.dispatchTouchEvent(event);
                    }
                    if (isTouchInside(rv_buttons, x, y)) {
                        for (int i = 0; i < rv_buttons.getChildCount(); i++) {
                            View child = rv_buttons.getChildAt(i);
                            if (isTouchInside(child, x, y)) {
                                // Returning without calling super means no view receives this
                                // DOWN, and no drag target is set.
                                if (!child.isEnabled()) {
                                    return false;
                                }
                                // Returning true without super keeps the grid from handling the
                                // press, so the following moves act as a drag instead of a scroll
                                // or click.
                                currParent = pick_button_layout;
                                targetView = child;
                                return true;
                            }
                        }
                    }
                }
                if (pick_macro_layout != null && pick_macro_layout.getVisibility() == View.VISIBLE) {
                    if (!isTouchInside(pick_macro_layout, x, y)) {
                        if (!isTouchInside(img_add_macro, x, y)) {
                            pick_macro_layout.setVisibility(View.GONE);
                        }
                        return super.dispatchTouchEvent(event);
                    }
                    if (isTouchInside(rv_macro, x, y)) {
                        // With 5 distinct macro codes already placed, any touch on the macro grid
                        // is ignored.
                        if (usedMacro.size() >= 5) {
                            return false;
                        }
                        for (int i = 0; i < rv_macro.getChildCount(); i++) {
                            View child = rv_macro.getChildAt(i);
                            if (isTouchInside(child, x, y)) {
                                if (!child.isEnabled()) {
                                    return false;
                                }
                                currParent = pick_macro_layout;
                                targetView = child;
                                return true;
                            }
                        }
                    }
                }

                // A touch inside an open picker but not on a cell falls through to normal
                // dispatch.
                break;
            case MotionEvent.ACTION_UP:
                // Dropping ends the drag and shows the picker again, ready for the next pick. A
                // pick lifted without a drag is dropped too.
                if (moving) {
                    currParent.setVisibility(View.VISIBLE);
                    moving = false;
                    tempView = null;
                }
                // Cleared so a later MOVE without a new DOWN on a cell cannot start a drag.
                targetView = null;
                break;
            case MotionEvent.ACTION_MOVE:
                // This branch runs only on the first move after a cell was picked. It turns the
                // picked cell into a new placed view.
                if (!moving) {
                    if (targetView == null) {
                        return super.dispatchTouchEvent(event);
                    }
                    moving = true;
                    currParent.setVisibility(View.GONE);
                    // Picker cells are cast to ButtonView, and their property gives the type and
                    // code to copy.
                    ButtonView buttonView = (ButtonView) targetView;
                    tempView = new ButtonView(this);
                    tempView.setDeletable(true);
                    tempView.setRemoveListener(buttonRemoveListener);
                    tempView.setOnLongClickListener(this);
                    CommProperty commProperty = buttonView.getProperty();
                    if (commProperty.getType() == Type.TYPE_STICK) {
                        List<ButtonView> repeats = usedButton.get(commProperty.getCode(), new ArrayList<>());
                        StickProperty stickProperty = new StickProperty(commProperty.getType(), commProperty.getCode());
                        // The stick number depends only on the code: code -1 gives 1, and any
                        // other code gives 2.
                        stickProperty.setStick(commProperty.getCode() == -1 ? 1 : 2);
                        // The start position is the raw screen point where the drag began.
                        stickProperty.setX(x);
                        stickProperty.setY(y);
                        tempView.setProperty(stickProperty);
                        repeats.add(tempView);
                        usedButton.put(commProperty.getCode(), repeats);
                    }
                    if (commProperty.getType() == Type.TYPE_BUTTON) {
                        List<ButtonView> repeats = usedButton.get(commProperty.getCode(), new ArrayList<>());
                        ButtonProperty buttonProperty = new ButtonProperty(commProperty.getType(), commProperty.getCode());
                        buttonProperty.setX(x);
                        buttonProperty.setY(y);
                        // The index is 1-based per code: the lowest one that no copy placed holds.
                        // With copies 1 and 2 placed, the new one gets index 3.
                        Set<Integer> indexes = new HashSet<>();
                        for (ButtonView repeat : repeats) indexes.add(((ButtonProperty) repeat.getProperty()).getIndex());
                        int index = 1;
                        while (indexes.contains(index)) index++;
                        buttonProperty.setIndex(index);
                        tempView.setProperty(buttonProperty);
                        repeats.add(tempView);
                        usedButton.put(commProperty.getCode(), repeats);
                    }

                    if (commProperty.getType() == Type.TYPE_MACRO_BUTTON) {
                        List<ButtonView> repeats = usedMacro.get(commProperty.getCode(), new ArrayList<>());
                        MacroProperty macroProperty = new MacroProperty(commProperty.getType(), commProperty.getCode());
                        macroProperty.setX(x);
                        macroProperty.setY(y);
                        // The id is the lowest one that no placed macro holds, so the first macro
                        // gets id 0. Index 0 marks the primary view of a macro.
                        Set<Integer> ids = new HashSet<>();
                        // The id is read from position 0 of each macro code's list, so every
                        // stored macro list must be non-empty. For example, with ids 0 and 2 in
                        // use, the new macro gets id 1.
                        for (int i = 0; i < usedMacro.size(); i++) ids.add(((MacroProperty) usedMacro.valueAt(i).get(0).getProperty()).getId());
                        int id = 0;
                        while (ids.contains(id)) id++;
                        macroProperty.setId(id);
                        macroProperty.setIndex(0);
                        tempView.setProperty(macroProperty);
                        repeats.add(tempView);
                        usedMacro.put(commProperty.getCode(), repeats);
                    }
                    macroAdapter.notifyDataSetChanged();
                    buttonAdapter.notifyDataSetChanged();
                    // Added before any margin change. Later moves cast its layout params to
                    // ConstraintLayout.LayoutParams.
                    map_layout.addView(tempView);
                } else {
                    if (tempView == null) {
                        return super.dispatchTouchEvent(event);
                    }
                    // The delta is previous minus current, so subtracting it moves the view with
                    // the pointer. For example, the pointer going from x=100 to x=130 gives
                    // dx=-30, and leftMargin grows by 30.
                    float dx = lastX - event.getRawX();
                    float dy = lastY - event.getRawY();
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) tempView.getLayoutParams();
                    // Margins are ints, so the compound assignment truncates the fractional part
                    // on each move.
                    layoutParams.topMargin -= dy;
                    layoutParams.leftMargin -= dx;
                    tempView.setLayoutParams(layoutParams);
                }
                // Updated on every move, including the first, so the first delta is measured from
                // where the drag view was created.
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
        }
        return super.dispatchTouchEvent(event);
    }


    /**
     * Tests a screen point against the visible part of a view: its local visible rect shifted by
     * its screen position. For example, a fully visible 100x40 view at screen (50,200) gives rect
     * (50,200,150,240), which contains (120,220).
     */
    private boolean isTouchInside(View target, int x, int y) {
        int[] xy = new int[2];
        target.getLocationOnScreen(xy);

        Rect rect = new Rect();
        target.getLocalVisibleRect(rect);

        rect.left += xy[0];
        rect.right += xy[0];
        rect.top += xy[1];
        rect.bottom += xy[1];

        return rect.contains(x, y);
    }


    /**
     * Starts two asynchronous jobs. The capturer reports through MSG_SAVE_DONE and the packet
     * sender through MSG_SEND_DONE, and mHandler stores the config only after both.
     */
    private void startSave() {
        showSavingDialog();
        // The message is already targeted at mHandler. The capturer also gets the bean's current
        // preview path.
        new PreviewImgCapturer(mHandler.obtainMessage(MSG_SAVE_DONE), map_layout, configBean.getPreviewImg()).start();
        sendConfigPacket();
    }

    private void showSavingDialog() {
        // Created once and reused. The message is set again on every show.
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


    /**
     * An empty or blank name shows a toast and keeps the dialog open. Otherwise the name is set on
     * the bean before startSave, so the saved row carries it.
     */
    private void showInputDialog() {
        if (mInputDialog == null) {
            mInputDialog = new InputDialog(this, false);
        }
        mInputDialog.setHint(getString(R.string.dialog_input_config_name));
        // The callback is replaced on every show, not only when the dialog is created.
        mInputDialog.setCallback(editText -> {
            String text = editText.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                ToastTools.show(this, getString(R.string.toast_config_name_cant_null));
                return;
            }
            configBean.setConfigName(text);
            startSave();
            mInputDialog.dismiss();
        });
        mInputDialog.show();
    }

    private void showCancelDialog() {
        if (mCancelDialog == null) {
            mCancelDialog = new ConfirmDialog(this, false);
            // The callback is set only once, when the dialog is first created. Confirming leaves
            // without saving.
            mCancelDialog.setCallback(new ConfirmDialog.DialogCallback() {
                @Override
                public void onPositive() {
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

    private void showResetDialog() {
        if (mResetDialog == null) {
            mResetDialog = new ConfirmDialog(this, false);
            mResetDialog.setCallback(new ConfirmDialog.DialogCallback() {
                @Override
                public void onPositive() {
                    // Clears both maps and removes every view from the map layout, then notifies
                    // both adapters so the pickers see nothing in use.
                    usedButton.clear();
                    usedMacro.clear();
                    map_layout.removeAllViews();
                    mResetDialog.dismiss();
                    macroAdapter.notifyDataSetChanged();
                    buttonAdapter.notifyDataSetChanged();
                }

                @Override
                public void onNegative() {

                }
            });
        }
        mResetDialog.setMsg(getString(R.string.dialog_config_reset));
        mResetDialog.show();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.img_add:

                if (pick_macro_layout != null && pick_macro_layout.getVisibility() == View.VISIBLE) {
                    pick_macro_layout.setVisibility(View.GONE);
                }

                if (pick_button_layout == null) {
                    pick_button_layout = (ConstraintLayout) stub_button.inflate();
                    initPickButtons();
                } else {
                    if (pick_button_layout.getVisibility() == View.VISIBLE) {
                        pick_button_layout.setVisibility(View.GONE);
                    } else {
                        pick_button_layout.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.img_add_macro:

                if (pick_button_layout != null && pick_button_layout.getVisibility() == View.VISIBLE) {
                    pick_button_layout.setVisibility(View.GONE);
                }

                if (pick_macro_layout == null) {
                    pick_macro_layout = (ConstraintLayout) stub_macro.inflate();
                    initPickMacro();
                } else {
                    if (pick_macro_layout.getVisibility() == View.VISIBLE) {
                        pick_macro_layout.setVisibility(View.GONE);
                    } else {
                        pick_macro_layout.setVisibility(View.VISIBLE);
                    }
                }

                break;
            case R.id.img_back:
                showCancelDialog();
                break;
            case R.id.img_reset:
                showResetDialog();
                break;
            case R.id.img_sure:

                // Recommended configs and ones never stored (null id) ask for a name first. Stored
                // configs save directly under their current name.
                if (configBean.getRecommended()) {
                    showInputDialog();
                } else if (configBean.getId() == null) {
                    showInputDialog();
                } else {
                    startSave();
                }
                break;
        }
    }


    /**
     * Gathers every placed property into a ConfigProperties, stores it as JSON on the bean, and
     * hands the converted packets to packetSender. SparseArray.valueAt walks keys in ascending
     * code order, so properties are grouped by code and kept in list order within a code.
     */
    private void sendConfigPacket() {
        ConfigProperties configProperties = new ConfigProperties();
        configProperties.setSticks(new ArrayList<>());
        configProperties.setButtons(new ArrayList<>());
        configProperties.setMacros(new ArrayList<>());

        for (int i = 0; i < usedButton.size(); i++) {
            List<ButtonView> buttonViews = usedButton.valueAt(i);
            for (ButtonView view : buttonViews) {
                // Views are sorted into sticks or buttons by type. A view of any other type in
                // usedButton is not sent.
                if (view.getProperty().getType() == Type.TYPE_STICK) {
                    configProperties.getSticks().add((StickProperty) view.getProperty());
                }
                if (view.getProperty().getType() == Type.TYPE_BUTTON) {
                    configProperties.getButtons().add((ButtonProperty) view.getProperty());
                }
            }
        }

        for (int i = 0; i < usedMacro.size(); i++) {
            List<ButtonView> buttonViews = usedMacro.valueAt(i);
            for (ButtonView view : buttonViews) {
                // Every macro view is sent, primary and copies alike.
                configProperties.getMacros().add((MacroProperty) view.getProperty());
            }
        }

        String json = GsonTools.gson.toJson(configProperties);
        configBean.setConfigJson(json);

        // The sender sends the converted packets one at a time. The observer advances it on each
        // write, and its done callback posts MSG_SEND_DONE.
        packetSender.start(ConfigPacketConverter.convertFromP30Config(configProperties));
    }


    /**
     * Sets up the button picker when it is first inflated. The radio group switches the adapter
     * between three button lists, and the grid has 4 columns, with sticks taking 2.
     */
    private void initPickButtons() {
        RadioGroup rg_button_group = pick_button_layout.findViewById(R.id.rg_button_group);
        rg_button_group.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.rb_base_button:
                    buttonAdapter.setData(Constants.BASE_BUTTONS);
                    break;
                case R.id.rb_group_button:
                    buttonAdapter.setData(Constants.GROUP_BUTTONS);
                    break;
                case R.id.rb_extra_button:
                    buttonAdapter.setData(Constants.EXTRA_BUTTONS);
                    break;
            }
        });

        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Reads the adapter's current data, so the span sizes follow whichever list
                // setData last installed.
                if (buttonAdapter.getData().get(position).getType() == Type.TYPE_STICK) {
                    return 2;
                } else {
                    return 1;
                }
            }
        });

        rv_buttons = pick_button_layout.findViewById(R.id.rv_buttons);
        rv_buttons.setLayoutManager(layoutManager);
        rv_buttons.setAdapter(buttonAdapter);
        // Posted so the divider is added on a later UI message, after the grid has been attached
        // with its manager and adapter.
        rv_buttons.post(() -> rv_buttons.addItemDecoration(new ButtonDivider(rv_buttons)));
    }

    /**
     * Same as the button picker but for macro lists. There is no span lookup, so every cell takes
     * one of the 4 columns.
     */
    private void initPickMacro() {
        RadioGroup rg_macro_group = pick_macro_layout.findViewById(R.id.rg_macro_group);
        rg_macro_group.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.rb_base_macro:
                    macroAdapter.setData(Constants.MACRO_BASE_BUTTONS);
                    break;
                case R.id.rb_group_macro:
                    macroAdapter.setData(Constants.MACRO_GROUP_BUTTONS);
                    break;
                case R.id.rb_extra_macro:
                    macroAdapter.setData(Constants.MACRO_EXTRA_BUTTONS);
                    break;
            }
        });

        rv_macro = pick_macro_layout.findViewById(R.id.rv_macro);
        rv_macro.setLayoutManager(new GridLayoutManager(this, 4));
        rv_macro.setAdapter(macroAdapter);
        rv_macro.post(() -> rv_macro.addItemDecoration(new ButtonDivider(rv_macro)));
    }


    /**
     * Keeps the pressed view in tempView and opens PropertySettingActivity with its property and a
     * fragment index by type (button 1, stick 2, macro 3). For a macro it also passes the current
     * number of views for that code. Returns false, so the long click is not marked as consumed.
     */
    @Override
    public boolean onLongClick(View v) {
        if (v instanceof ButtonView) {
            tempView = (ButtonView) v;
            Bundle bundle = new Bundle();
            bundle.putSerializable(BundleKey.PROPERTY_DATA, tempView.getProperty());
            switch (tempView.getProperty().getType()) {
                case Type.TYPE_BUTTON:
                    bundle.putInt(BundleKey.FRAGMENT_INDEX, 1);
                    break;
                case Type.TYPE_STICK:
                    bundle.putInt(BundleKey.FRAGMENT_INDEX, 2);
                    break;
                case Type.TYPE_MACRO_BUTTON:
                    bundle.putInt(BundleKey.FRAGMENT_INDEX, 3);
                    // get without a default: every macro view on the map, copies included, is
                    // registered under its code.
                    bundle.putInt(BundleKey.MACRO_COUNT, usedMacro.get(tempView.getProperty().getCode()).size());
                    break;
            }
            Intent intent = new Intent(this, PropertySettingActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 16);
        }
        return false;
    }

    /**
     * Applies the edited property to tempView. For a primary macro view (index 0), it grows or
     * shrinks that code's views to the returned count. Adding appends copies with indexes
     * size..count-1, and removing takes from the end.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 16) {
            if (resultCode == RESULT_OK) {
                if (data == null || data.getExtras() == null || tempView == null) {
                    return;
                }
                CommProperty property = (CommProperty) data.getExtras().getSerializable(BundleKey.PROPERTY_DATA);
                if (property == null) {
                    return;
                }
                tempView.setProperty(property);
                if (property.getType() == Type.TYPE_MACRO_BUTTON) {
                    MacroProperty macroProperty = (MacroProperty) property;
                    if (macroProperty.getIndex() == 0) {
                        // Defaults to 1 when the extra is missing, which keeps only the primary
                        // view.
                        int count = data.getExtras().getInt(BundleKey.MACRO_COUNT, 1);
                        List<ButtonView> views = usedMacro.get(macroProperty.getCode(), new ArrayList<>());
                        int size = views.size();
                        if (count > size) {
                            for (int i = size; i < count; i++) {
                                MacroProperty minorProperty = new MacroProperty(macroProperty.getType(), macroProperty.getCode());
                                minorProperty.setId(macroProperty.getId());
                                minorProperty.setIndex(i);
                                ButtonView v = new ButtonView(this);
                                v.setProperty(minorProperty);
                                v.setOnLongClickListener(this);
                                ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                                layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                                layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                                // Each new copy is offset 20 px further right and down from the
                                // primary's current position. For example, with size 1 and count
                                // 3, the copy with index 1 sits at +20 and the copy with index 2
                                // at +40.
                                layoutParams.leftMargin = tempView.getLeft() + (i - size + 1) * 20;
                                layoutParams.topMargin = tempView.getTop() + (i - size + 1) * 20;
                                views.add(v);
                                map_layout.addView(v, layoutParams);
                            }
                            usedMacro.put(macroProperty.getCode(), views);
                        }
                        if (count < size) {
                            for (int i = count; i < size; i++) {
                                // Removes the last views first, so the copies with the highest
                                // index go and the primary at position 0 stays.
                                ButtonView v = views.remove(views.size() - 1);
                                map_layout.removeView(v);
                            }
                        }
                    }
                }
            }
            // Cleared for this request code whatever the result, so the edited view is not kept
            // for later use.
            tempView = null;
        }
    }
}

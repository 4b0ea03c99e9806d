/*
 * Editable layer for building a key layout. It holds the dpad, mouse, single-key and macro views,
 * keeps three maps from a bound Key to its views, and turns key presses from the connected device
 * into bindings. setSettings rebuilds everything from a ConfigSettings, and getSettings reads the
 * live views back into one. At most one view at a time is armed through setSettableKey, and the
 * next press that reaches onKeyReceive binds to it. onStart and onStop bracket the time the view
 * hears the device.
 */
package com.lanvaro.tool.ui.widget;

import android.content.Context;
import android.graphics.Point;
import android.util.ArrayMap;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lanvaro.tool.R;
import com.lanvaro.tool.protocol.IPacket;
import com.lanvaro.tool.protocol.packet.NotifyKeyboard;
import com.lanvaro.tool.protocol.packet.NotifyMouse;
import com.lanvaro.tool.service.DeviceHelper;
import com.lanvaro.tool.service.DeviceObserver;
import com.lanvaro.tool.service.IDeviceObserver;
import com.lanvaro.tool.tools.ScreenUtil;
import com.lanvaro.tool.tools.ToastTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class KeyMapView extends ConstraintLayout implements DragView.OnKeyRemoveListener, DragView.OnKeySelectedListener {

    /**
     * Null when there is no dpad; addDpad keeps it to one.
     */
    private DpadView dpadView = null;
    private MouseyView mouseyView = null;
    /**
     * The view now waiting for a key press, or null when none is armed.
     */
    private ISettableKey settableKey = null;
    /**
     * Counts macro groups and unbound macro views alike; addMacro stops at five.
     */
    private int macroCount;

    /**
     * Keys bound to a single key view, one view per key.
     */
    private ArrayMap<Key, KeySetView> usedKeys = new ArrayMap<>();
    /**
     * Keys shared by a group of two or three key views, each set to type 2.
     */
    private ArrayMap<Key, List<KeySetView>> multiKeys = new ArrayMap<>();
    /**
     * Each macro key maps to its ordered views. Views after the first come from setMacroCount or a
     * saved layout.
     */
    private ArrayMap<Key, List<MacroView>> macroKeys = new ArrayMap<>();
    private OnLongClickListener mLongClickListener;

    public KeyMapView(Context context) {
        this(context, null);
    }

    public KeyMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read once and used only by getRandomPoint.
        screenSize = ScreenUtil.getScreenSize(context);
    }

    public void onStart() {
        // Subscribes the observer so device presses reach onKeyReceive; onStop must undo it.
        DeviceHelper.getInstance().subscribe(observer);
    }

    public void onStop() {
        DeviceHelper.getInstance().unsubscribe(observer);
    }

    public void setItemLongClickListener(OnLongClickListener listener) {
        mLongClickListener = listener;
        // A long press on the map itself reaches the same listener.
        setOnLongClickListener(listener);
    }

    /**
     * Builds a fresh ConfigSettings from the live views, so positions changed by dragging are
     * included. Views never bound to a key are in no map and are left out. The three lists are
     * always set, empty when nothing is bound, while dpad and mouse stay unset when absent.
     */
    public ConfigSettings getSettings() {
        ConfigSettings settings = new ConfigSettings();

        if (dpadView != null) {
            settings.setDpadSetting(dpadView.getSettings());
        }

        if (mouseyView != null) {
            settings.setMouseSetting(mouseyView.getSettings());
        }

        List<KeySetting> keySettings = new ArrayList<>();
        for (Map.Entry<Key, KeySetView> setViewEntry : usedKeys.entrySet()) {
            keySettings.add(setViewEntry.getValue().getSetting());
        }
        settings.setKeySettings(keySettings);

        // Each map entry yields one inner list, holding its views in their list order.
        List<List<KeySetting>> repeatsSettings = new ArrayList<>();
        for (Map.Entry<Key, List<KeySetView>> setViewEntry : multiKeys.entrySet()) {
            List<KeySetting> repeatSettings = new ArrayList<>();
            for (KeySetView keyView : setViewEntry.getValue()) {
                repeatSettings.add(keyView.getSetting());

            }
            repeatsSettings.add(repeatSettings);
        }
        settings.setRepeatsSettings(repeatsSettings);


        List<List<MacroSetting>> macrosSettings = new ArrayList<>();
        for (Map.Entry<Key, List<MacroView>> setViewEntry : macroKeys.entrySet()) {
            List<MacroSetting> macroSettings = new ArrayList<>();
            for (MacroView macroView : setViewEntry.getValue()) {
                macroSettings.add(macroView.getSetting());
            }
            macrosSettings.add(macroSettings);
        }
        settings.setMacrosSettings(macrosSettings);

        return settings;
    }

    /**
     * Clears the map, then recreates each stored view with the same listeners as views added by
     * hand and files it under its key.
     */
    public void setSettings(ConfigSettings settings) {
        reset();

        if (settings == null) {
            return;
        }

        if (settings.getDpadSetting() != null) {
            dpadView = new DpadView(getContext(), settings.getDpadSetting());
            dpadView.setOnKeyRemoveListener(this);
            dpadView.setOnLongClickListener(mLongClickListener);
            addView(dpadView);
        }

        if (settings.getMouseSetting() != null) {
            mouseyView = new MouseyView(getContext(), settings.getMouseSetting());
            mouseyView.setOnKeyRemoveListener(this);
            mouseyView.setOnLongClickListener(mLongClickListener);
            addView(mouseyView);
        }


        if (settings.getKeySettings() != null) {
            for (KeySetting setting : settings.getKeySettings()) {
                KeySetView keyView = new KeySetView(getContext(), setting);
                keyView.setOnKeyRemoveListener(this);
                keyView.setOnKeySelectedListener(this);
                keyView.setOnLongClickListener(mLongClickListener);
                usedKeys.put(setting.getKey(), keyView);
                addView(keyView);
            }
        }

        if (settings.getRepeatsSettings() != null) {
            for (List<KeySetting> settingList : settings.getRepeatsSettings()) {
                List<KeySetView> keyViews = new ArrayList<>();
                for (KeySetting setting : settingList) {
                    KeySetView keyView = new KeySetView(getContext(), setting);
                    keyView.setOnKeyRemoveListener(this);
                    keyView.setOnKeySelectedListener(this);
                    keyView.setOnLongClickListener(mLongClickListener);
                    keyViews.add(keyView);
                    addView(keyView);
                }
                // A group is filed under its first setting's key, which all views of the group
                // share.
                multiKeys.put(settingList.get(0).getKey(), keyViews);
            }

        }

        if (settings.getMacrosSettings() != null) {
            for (List<MacroSetting> settingList : settings.getMacrosSettings()) {
                List<MacroView> macroViews = new ArrayList<>();
                for (MacroSetting setting : settingList) {
                    MacroView macroView = new MacroView(getContext(), setting);
                    macroView.setOnKeyRemoveListener(this);
                    macroView.setOnKeySelectedListener(this);
                    macroView.setOnLongClickListener(mLongClickListener);
                    macroViews.add(macroView);
                    addView(macroView);
                }
                macroKeys.put(settingList.get(0).getKey(), macroViews);
                // Each stored macro group counts once toward the limit, however many views it
                // holds.
                macroCount++;
            }

        }
    }

    /**
     * The new key view is unbound and in no map until a press binds it. It is armed at once so
     * that press lands on it.
     */
    public void addButton() {
        Point point = getRandomPoint();
        KeySetView v = new KeySetView(getContext(), point.x, point.y);
        v.setOnKeyRemoveListener(this);
        v.setOnKeySelectedListener(this);
        v.setOnLongClickListener(mLongClickListener);
        addView(v);
        setSettableKey(v);

    }

    public void addDpad() {
        if (dpadView != null) {
            return;
        }
        Point point = getRandomPoint();
        dpadView = new DpadView(getContext(), point.x, point.y);
        dpadView.setOnKeyRemoveListener(this);
        dpadView.setOnLongClickListener(mLongClickListener);
        addView(dpadView);
    }

    public void addMouse() {
        if (mouseyView != null) {
            return;
        }
        Point point = getRandomPoint();
        mouseyView = new MouseyView(getContext(), point.x, point.y);
        mouseyView.setOnKeyRemoveListener(this);
        mouseyView.setOnLongClickListener(mLongClickListener);
        addView(mouseyView);
    }

    public void addMacro() {
        // Unbound macro views count too, so five pending macros also block further adds.
        if (macroCount == 5) {
            // MACRO 数量上限
            return;
        }
        Point point = getRandomPoint();
        MacroView v = new MacroView(getContext(), point.x, point.y);
        v.setOnKeyRemoveListener(this);
        v.setOnKeySelectedListener(this);
        v.setOnLongClickListener(mLongClickListener);
        addView(v);
        setSettableKey(v);
        macroCount++;
    }

    private Point screenSize;

    /**
     * Picks a point uniformly in the middle third of the screen on each axis. For a 1920 by 1080
     * screen, x falls in 640 to 1279 and y in 360 to 719.
     */
    private Point getRandomPoint() {
        int minX = screenSize.x / 3;
        int maxX = screenSize.x / 3 * 2;
        int minY = screenSize.y / 3;
        int maxY = screenSize.y / 3 * 2;

        Point point = new Point();
        point.x = (int) (Math.random() * (maxX - minX) + minX);
        point.y = (int) (Math.random() * (maxY - minY) + minY);
        return point;
    }

    /**
     * Drops every view and reference but leaves the device subscription as it is.
     */
    public void reset() {
        dpadView = null;
        mouseyView = null;
        settableKey = null;

        usedKeys.clear();
        multiKeys.clear();
        macroKeys.clear();
        macroCount = 0;

        removeAllViews();
    }

    /**
     * The key must already be bound to a macro group.
     */
    public int getMacroCount(Key key) {
        return macroKeys.get(key).size();
    }

    /**
     * Grows or shrinks the macro group for key to count views. New views take the next index and
     * sit 20 px right of and below the previous view's centre. New views get no remove or select
     * listener. Shrinking removes views from the end.
     */
    public void setMacroCount(Key key, int count) {
        List<MacroView> views = macroKeys.get(key);
        int size = views.size();
        if (count > size) {
            for (int i = size; i < count; i++) {
                MacroSetting setting = new MacroSetting();
                setting.setKey(key);
                setting.setIndex(i);
                // The group grows from its current end, so views.get(i - 1) is the view added on
                // the previous pass; from size 1 to count 3, indexes 1 and 2 are added.
                setting.setX(views.get(i - 1).getCenterX() + 20);
                setting.setY(views.get(i - 1).getCenterY() + 20);
                MacroView v = new MacroView(getContext(), setting);
                v.setOnLongClickListener(mLongClickListener);
                views.add(v);
                addView(v);
            }
        }

        if (count < size) {
            // Runs size minus count times, each time taking the last view; size 4 and count 2
            // removes index 3, then index 2.
            for (int i = count; i < size; i++) {
                MacroView v = views.remove(views.size() - 1);
                removeView(v);
            }
        }
    }

    private void setSettableKey(ISettableKey v) {
        // Disarms the previous view first, so only one view waits for a key.
        if (settableKey != null) {
            settableKey.setSettable(false);
        }
        settableKey = v;
        settableKey.setSettable(true);
    }

    /**
     * Binds key to the armed view and moves the view between the three maps as needed; the device
     * observer calls it on each press.
     */
    public void onKeyReceive(Key key) {

        if (settableKey == null) {
            return;
        }

        // Pressing the key the view already has just disarms it.
        if (settableKey.getKey().equals(key)) {
            settableKey.setSettable(false);
            settableKey = null;
            return;
        }

        // 方向键
        if (key.getFrom() == 1
                && (key.getCode() == 23 ||
                key.getCode() == 19 ||
                key.getCode() == 1 ||
                key.getCode() == 4)
        ) {
            // The view stays armed so another key can be tried; post queues the toast on the
            // view's UI thread.
            post(() -> ToastTools.show(getContext(), getContext().getString(R.string.toast_direction_key)));
            return;
        }

        if (settableKey instanceof KeySetView) {

            KeySetView thisKey = (KeySetView) settableKey;

            // A key bound to a macro cannot also serve a key view.
            if (macroKeys.containsKey(key)) {
                // 被宏占用
                post(() -> ToastTools.show(getContext(), getContext().getString(R.string.toast_macro_occupied)));
                return;
            }

            if (usedKeys.containsKey(key)) {
                // 单点列表里有
                KeySetView existKey = usedKeys.get(key);

                // Only a type 1 single can be joined into a group.
                if (existKey.getSetting().getType() != 1) {
                    // 鼠标键被占用
                    post(() -> ToastTools.show(getContext(), getContext().getString(R.string.toast_mouse_key_occupied)));
                    return;
                }

                // At most two groups may exist, so forming a third is refused.
                if (multiKeys.size() == 2) {
                    // 组合点超出数量
                    post(() -> ToastTools.show(getContext(), getContext().getString(R.string.toast_multi_point_group_maximum)));
                    return;
                }

                // Turns a single into a group. The armed view leaves its old binding, both views
                // become type 2 under the pressed key, and the single entry is dropped. Example:
                // with A bound alone, pressing A for an armed view gives multiKeys A = [old view,
                // armed view].
                removeKey(thisKey.getKey(), thisKey);
                existKey.getSetting().setType(2);
                thisKey.getSetting().setType(2);
                thisKey.setKey(key);
                List<KeySetView> views = new ArrayList<>();
                views.add(existKey);
                views.add(thisKey);
                multiKeys.put(key, views);
                usedKeys.remove(key);

            } else if (multiKeys.containsKey(key)) {
                // 组合点列表有
                List<KeySetView> views = multiKeys.get(key);

                // A group holds at most three views.
                if (views.size() == 3) {
                    // 组合点超出数量
                    post(() -> ToastTools.show(getContext(), getContext().getString(R.string.toast_multi_point_count_maximum)));
                    return;
                }

                // Joins the existing group; put stores the same list again.
                removeKey(thisKey.getKey(), thisKey);
                thisKey.getSetting().setType(2);
                thisKey.setKey(key);
                views.add(thisKey);
                multiKeys.put(key, views);

            } else {
                // 都没有
                removeKey(thisKey.getKey(), thisKey);
                // The key is free, so the view drops its old binding, which may dissolve a group
                // it leaves, and is filed as a single.
                thisKey.setKey(key);
                usedKeys.put(key, thisKey);


            }
        }

        // A macro view is armed only while unbound, so here it takes a key no map holds yet and
        // starts a new one-view group.
        if (settableKey instanceof MacroView) {
            MacroView macroView = ((MacroView) settableKey);
            if (usedKeys.containsKey(key) ||
                    multiKeys.containsKey(key) ||
                    macroKeys.containsKey(key)) {
                // 占用
                post(() -> ToastTools.show(getContext(), getContext().getString(R.string.toast_normal_occupied)));
                return;
            }

            macroView.setKey(key);
            List<MacroView> views = new ArrayList<>();
            views.add(macroView);
            macroKeys.put(key, views);
        }

        // Reached only after a successful bind; every refusal above returns first and leaves the
        // view armed.
        settableKey.setSettable(false);
        settableKey = null;
    }

    /**
     * Unbinds view from key; code -1 marks an unbound view and is skipped. Leaving a group of two
     * turns the remaining view back into a type 1 single under the same key; a group of three
     * shrinks to two.
     */
    private void removeKey(Key key, KeySetView view) {
        if (key.getCode() == -1) {
            return;
        }
        if (multiKeys.containsKey(key)) {
            List<KeySetView> views = multiKeys.get(key);
            views.remove(view);
            if (views.size() == 1) {
                multiKeys.remove(key);
                views.get(0).getSetting().setType(1);
                usedKeys.put(key, views.get(0));
            } else {
                multiKeys.put(key, views);
            }
        } else {
            usedKeys.remove(key);
        }
    }

    /**
     * Runs from a view's remove action. It clears the matching reference and map entries, then
     * detaches the view.
     */
    @Override
    public void onRemove(DragView v) {
        // A removed view that waits for a key waits no more.
        if (v == settableKey) {
            settableKey = null;
        }

        if (v instanceof DpadView) {
            dpadView = null;
        }

        if (v instanceof MouseyView) {
            mouseyView = null;
        }


        if (v instanceof KeySetView) {
            // Unbound key views are in no map, so only bound ones need unbinding.
            if (((KeySetView) v).getSetting().getKey().getCode() != -1) {
                KeySetView keyView = (KeySetView) v;
                removeKey(keyView.getKey(), keyView);
            }
        }

        if (v instanceof MacroView) {
            MacroView macroView = (MacroView) v;
            if (macroView.getKey().getCode() != -1) {
                List<MacroView> macroViews = macroKeys.get(macroView.getKey());
                // Detaches every view of the group after the first one; v itself is detached at
                // the end.
                for (int i = 1; i < macroViews.size(); i++) {
                    removeView(macroViews.get(i));
                }

                macroKeys.remove(macroView.getKey());
            }
            // Counts down for unbound macro views as well, matching the count kept by addMacro.
            macroCount--;
        }

        removeView(v);
    }

    /**
     * Selecting a key view always arms it; a macro view is armed only while unbound, so a bound
     * macro keeps its key.
     */
    @Override
    public void onSelected(DragView v) {
        if (v instanceof KeySetView) {
            setSettableKey((ISettableKey) v);
        }

        if (v instanceof MacroView) {
            MacroView macroView = (MacroView) v;
            if (macroView.getKey().getCode() == -1) {
                setSettableKey((ISettableKey) v);
            }
        }

    }

    /**
     * Turns device notifications into Keys: keyboard presses get source 1 and mouse presses source
     * 2. Releases are ignored.
     */
    private IDeviceObserver observer = new DeviceObserver() {
        @Override
        public void onNotify(IPacket packet) {
            if (packet instanceof NotifyKeyboard) {
                if (((NotifyKeyboard) packet).getPress()) {
                    Timber.d(packet.toString());
                    onKeyReceive(new Key(((NotifyKeyboard) packet).getKeycode(), 1));
                }
            }
            if (packet instanceof NotifyMouse) {
                if (((NotifyMouse) packet).getPress()) {
                    Timber.d(packet.toString());
                    onKeyReceive(new Key(((NotifyMouse) packet).getKeycode(), 2));
                }
            }
        }
    };

}

/*
 * Lets the user edit how keyboard and mouse keys map to gamepad buttons for one host and device
 * model, then sends the result to the device and stores it. onViewCreated loads a stored
 * HostMapping, or a default from assets, into two lists shown side by side, and records which
 * keyboard and mouse codes are already taken. Tapping an editable row selects it, and the next key
 * or mouse press reported through the observer is assigned to that row. Save queues a clear packet
 * and then one or more packets per row; each write is followed by a read, and each read advances
 * packetSender, whose completion callback saves both lists to the database.
 */
package com.lanvaro.tool.ui.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.lanvaro.tool.R;
import com.lanvaro.tool.app.PxnApp;
import com.lanvaro.tool.constant.DeviceCons;
import com.lanvaro.tool.db.HostMapping;
import com.lanvaro.tool.greendao.HostMappingDao;
import com.lanvaro.tool.protocol.IPacket;
import com.lanvaro.tool.protocol.packet.HostClearMappingPacket;
import com.lanvaro.tool.protocol.packet.HostKeyMappingPacket;
import com.lanvaro.tool.protocol.packet.HostMouseMappingPacket;
import com.lanvaro.tool.protocol.packet.NotifyKeyboard;
import com.lanvaro.tool.protocol.packet.NotifyMouse;
import com.lanvaro.tool.service.DeviceHelper;
import com.lanvaro.tool.service.DeviceObserver;
import com.lanvaro.tool.service.IDeviceObserver;
import com.lanvaro.tool.tools.GsonTools;
import com.lanvaro.tool.tools.ToastTools;
import com.lanvaro.tool.tools.Tools;
import com.lanvaro.tool.ui.adapter.HostMappingAdapter;
import com.lanvaro.tool.ui.p30.ConfigPacketSender;
import com.lanvaro.tool.ui.widget.HostKeymapDivider;
import com.lanvaro.tool.ui.widget.HostMappingItem;
import com.lanvaro.tool.ui.widget.MappingHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class MappingFragment extends BaseFragment {


    /**
     * Rows for the left and right lists; they are cleared and refilled on each onViewCreated, so
     * the same instances stay bound to the adapters.
     */
    private List<HostMappingItem> leftMappings = new ArrayList<>();
    private List<HostMappingItem> rightMappings = new ArrayList<>();

    /**
     * Default host, kept only when the fragment has no arguments bundle.
     */
    private int host = HostMapping.HOST_PS4;

    /**
     * Default device model, kept only when the fragment has no arguments bundle.
     */
    private int model = DeviceCons.MODEL_K6;


    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_mapping;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Each save builds a new queue, so packets from an earlier save are not sent again.
        view.findViewById(R.id.tv_save).setOnClickListener(v -> {
            packets = new LinkedList<>();
            // The clear packet goes first, so the device drops the old mapping for this host
            // before the new rows arrive, left list before right.
            packets.offer(new HostClearMappingPacket(host));
            for (HostMappingItem mapping : leftMappings) {
                addPacket(mapping);
            }
            for (HostMappingItem mapping : rightMappings) {
                addPacket(mapping);
            }
            // Only the first packet goes out here; later ones are sent when the observer's onRead
            // calls packetSender.next().
            packetSender.start(packets);
        });
        // A missing key in a present bundle makes getInt return 0, not the field default.
        if (getArguments() != null) {
            host = getArguments().getInt("host");
            model = getArguments().getInt("model");
        }
        // unique() looks for the single row matching both host and model, and gives null when
        // there is none.
        mapping = PxnApp.getInstance().getDaoSession().getHostMappingDao()
                .queryBuilder().where(HostMappingDao.Properties.Host.eq(host), HostMappingDao.Properties.DeviceModel.eq(model))
                .unique();
        // The asset default depends only on host; the model is written onto it at save time.
        if (null == mapping) {
            String json = Tools.readAssetsJson(MappingHelper.getDefaultJson(host), view.getContext());
            mapping = GsonTools.gson.fromJson(json, HostMapping.class);
        }
        // A TypeToken keeps the generic element type so Gson builds HostMappingItem objects rather
        // than maps.
        Type type = new TypeToken<List<HostMappingItem>>() {
        }.getType();
        leftMappings.clear();
        leftMappings.addAll(GsonTools.gson.fromJson(mapping.getMappingLeft(), type));
        rightMappings.clear();
        rightMappings.addAll(GsonTools.gson.fromJson(mapping.getMappingRight(), type));
        // The used lists are rebuilt from scratch, since a code may appear only once across both
        // lists.
        usedKeyboards.clear();
        usedMouses.clear();
        for (HostMappingItem mapping : leftMappings) {
            if (mapping.getKeyboardCode() != 0) {
                usedKeyboards.add(mapping.getKeyboardCode());
            }
            if (mapping.getMouseCode() != 0) {
                usedMouses.add(mapping.getMouseCode());
            }
            // A type 2 row has no single code of its own, so its four fixed keys are reserved here
            // to match the packets addPacket sends for it.
            if (mapping.getType() == 2) {
                // keys reserved by the D-pad mapping (up, left, down, right)
                usedKeyboards.add(23);
                usedKeyboards.add(1);
                usedKeyboards.add(19);
                usedKeyboards.add(4);
            }
        }
        // Right-list rows are never type 2, so only their own codes are recorded.
        for (HostMappingItem mapping : rightMappings) {
            if (mapping.getKeyboardCode() != 0) {
                usedKeyboards.add(mapping.getKeyboardCode());
            }
            if (mapping.getMouseCode() != 0) {
                usedMouses.add(mapping.getMouseCode());
            }
        }
        RecyclerView rv_left = view.findViewById(R.id.rv_left);
        rv_left.setLayoutManager(new LinearLayoutManager(getContext()));
        rv_left.addItemDecoration(new HostKeymapDivider(getContext()));
        rv_left.setAdapter(leftAdapter = new HostMappingAdapter(leftMappings, host, true));
        // Only type 1 rows can be edited; other types show a toast and keep the current selection.
        leftAdapter.setItemClickListener((itemView, pos) -> {
            HostMappingItem item = leftMappings.get(pos);
            if (item.getType() != 1) {
                ToastTools.show(getContext(), "该映射不允许被修改!");
                return;
            }
            // Clearing the other adapter first keeps at most one selected row across both lists,
            // which selectedItem relies on.
            rightAdapter.setSelectedPosition(-1);
            leftAdapter.setSelectedPosition(pos);
            rightAdapter.notifyDataSetChanged();
            leftAdapter.notifyDataSetChanged();
        });
        RecyclerView rv_right = view.findViewById(R.id.rv_right);
        rv_right.setLayoutManager(new LinearLayoutManager(getContext()));
        rv_right.addItemDecoration(new HostKeymapDivider(getContext()));
        rv_right.setAdapter(rightAdapter = new HostMappingAdapter(rightMappings, host, false));
        // Mirrors the left listener, with the roles of the two adapters swapped.
        rightAdapter.setItemClickListener((itemView, pos) -> {
            HostMappingItem item = rightMappings.get(pos);
            if (item.getType() != 1) {
                ToastTools.show(getContext(), "该映射不允许被修改!");
                return;
            }
            rightAdapter.setSelectedPosition(pos);
            leftAdapter.setSelectedPosition(-1);
            rightAdapter.notifyDataSetChanged();
            leftAdapter.notifyDataSetChanged();
        });
    }

    private HostMapping mapping;
    private HostMappingAdapter leftAdapter;
    private HostMappingAdapter rightAdapter;

    /**
     * Created fresh on each save click and drained by packetSender.
     */
    private Queue<IPacket> packets;

    /**
     * The item selected in either list; at most one list has a selection.
     */
    private HostMappingItem selectedItem() {
        // Callers must check that one adapter has a selection, since otherwise this reads the
        // right list at the unselected position.
        return leftAdapter.hasSelected() ? leftMappings.get(leftAdapter.getSelectedPosition())
                : rightMappings.get(rightAdapter.getSelectedPosition());
    }

    /**
     * Moves item to a new code: its old code is freed, the new one is reserved, and the row is
     * deselected, so each press assigns at most once.
     */
    private void changeCode(HostMappingAdapter adapter, HostMappingItem item, int code, boolean fromKB) {
        int selected = adapter.getSelectedPosition();
        // indexOf finds the first matching entry, and remove(int) drops exactly that one.
        if (item.getKeyboardCode() != 0) {
            usedKeyboards.remove(usedKeyboards.indexOf(item.getKeyboardCode()));
        }
        if (item.getMouseCode() != 0) {
            usedMouses.remove(usedMouses.indexOf(item.getMouseCode()));
        }
        // A row holds either a keyboard or a mouse code, never both; for example, a row with mouse
        // code 3 receiving keyboard code 7 ends with keyboard 7 and mouse 0.
        item.setKeyboardCode(fromKB ? code : 0);
        item.setMouseCode(fromKB ? 0 : code);
        // The position is read before deselecting so notifyItemChanged still targets the edited
        // row.
        adapter.setSelectedPosition(-1);
        adapter.notifyItemChanged(selected, item);
        if (fromKB) {
            usedKeyboards.add(code);
        } else {
            usedMouses.add(code);
        }
    }

    /**
     * Turns one row into zero or more packets by its type: 1 gives one packet, 2 gives four, 3
     * gives one mouse packet, and any other type gives none.
     */
    private void addPacket(HostMappingItem item) {
        if (item.getType() == 1) {
            // A type 1 row with both codes 0 is treated as a mouse row with code 0.
            boolean fromKB = item.getKeyboardCode() != 0;
            HostKeyMappingPacket packet = new HostKeyMappingPacket(MappingHelper.getReportID(host, fromKB));
            // Packet type 2 marks a target that MappingHelper counts as a D-pad button for this
            // host; every other target uses 1.
            packet.setType(MappingHelper.isDpadButton(host, item.getGamepadCode()) ? 2 : 1);
            packet.setCode(fromKB ? item.getKeyboardCode() : item.getMouseCode());
            packet.setGamepadCode(item.getGamepadCode());
            packets.offer(packet);
        }
        // Each of the four packets uses the keyboard report ID and packet type 3, pairing one
        // fixed key code with one gamepad code.
        if (item.getType() == 2) {
            HostKeyMappingPacket up = new HostKeyMappingPacket(MappingHelper.getReportID(host, true));
            up.setCode(23);
            up.setGamepadCode(50);
            up.setType(3);
            packets.offer(up);
            HostKeyMappingPacket down = new HostKeyMappingPacket(MappingHelper.getReportID(host, true));
            down.setCode(19);
            down.setGamepadCode(51);
            down.setType(3);
            packets.offer(down);
            HostKeyMappingPacket left = new HostKeyMappingPacket(MappingHelper.getReportID(host, true));
            left.setCode(1);
            left.setGamepadCode(48);
            left.setType(3);
            packets.offer(left);
            HostKeyMappingPacket right = new HostKeyMappingPacket(MappingHelper.getReportID(host, true));
            right.setCode(4);
            right.setGamepadCode(49);
            right.setType(3);
            packets.offer(right);
        }
        if (item.getType() == 3) {
            packets.offer(new HostMouseMappingPacket(2));
        }
    }

    /**
     * Runs once the sender reports the queue finished; only then are the edited lists written
     * back, so nothing is stored if sending never completes.
     */
    private ConfigPacketSender packetSender = new ConfigPacketSender(() -> {
        ToastTools.show(getContext(), "发送完毕");
        mapping.setMappingLeft(GsonTools.gson.toJson(leftMappings));
        mapping.setMappingRight(GsonTools.gson.toJson(rightMappings));
        // Needed because a default loaded from assets has no model set, and the next load filters
        // on model.
        mapping.setDeviceModel(model);
        PxnApp.getInstance().getDaoSession().getHostMappingDao().insertOrReplace(mapping);
    });

    /**
     * Codes currently assigned anywhere in either list; a press is rejected if its code is here
     * and belongs to another row.
     */
    private List<Integer> usedKeyboards = new ArrayList<>();
    private List<Integer> usedMouses = new ArrayList<>();

    /**
     * Drives both the send loop and key capture while the fragment is subscribed.
     */
    private IDeviceObserver observer = new DeviceObserver() {
        @Override
        public void onWrite(int status, IPacket packet) {
            // A read is requested only after mapping writes, so packetSender advances once per
            // acknowledged packet.
            if (packet instanceof HostKeyMappingPacket
                    || packet instanceof HostMouseMappingPacket
                    || packet instanceof HostClearMappingPacket) {
                DeviceHelper.getInstance().read();
            }
        }

        @Override
        public void onRead(int status, IPacket packet) {
            // Any read result advances the sender, whatever its status.
            packetSender.next();
        }

        @Override
        public void onNotify(IPacket packet) {
            // Only presses count, so releasing a key does not trigger a second assignment.
            if (packet instanceof NotifyKeyboard && ((NotifyKeyboard) packet).getPress()) {
                // Pressing the selected row's own code passes this check, so it falls through to
                // the deselect branch below instead of being reported as taken.
                if (
                        (leftAdapter.hasSelected() || rightAdapter.hasSelected())
                                &&
                                usedKeyboards.contains(((NotifyKeyboard) packet).getKeycode())
                                && selectedItem().getKeyboardCode() != ((NotifyKeyboard) packet).getKeycode()
                ) {
                    ToastTools.show(getContext(), "该键已被占用");
                    return;
                }
                // Pressing the current code deselects the row without changes; any other free code
                // replaces it through changeCode.
                if (leftAdapter.hasSelected()) {
                    HostMappingItem target = leftMappings.get(leftAdapter.getSelectedPosition());
                    if (target.getKeyboardCode() == ((NotifyKeyboard) packet).getKeycode()) {
                        leftAdapter.setSelectedPosition(-1);
                        leftAdapter.notifyDataSetChanged();
                    } else {
                        changeCode(leftAdapter, target, ((NotifyKeyboard) packet).getKeycode(), true);
                    }
                }
                // This block repeats the left branch for the right list, and at most one of the
                // two can run per press.
                if (rightAdapter.hasSelected()) {
                    HostMappingItem target = rightMappings.get(rightAdapter.getSelectedPosition());
                    if (target.getKeyboardCode() == ((NotifyKeyboard) packet).getKeycode()) {
                        rightAdapter.setSelectedPosition(-1);
                        rightAdapter.notifyDataSetChanged();
                    } else {
                        changeCode(rightAdapter, target, ((NotifyKeyboard) packet).getKeycode(), true);
                    }
                }
            }
            // Same flow as the keyboard branch above, comparing mouse codes against usedMouses.
            if (packet instanceof NotifyMouse && ((NotifyMouse) packet).getPress()) {
                if (
                        (leftAdapter.hasSelected() || rightAdapter.hasSelected())
                                &&
                                usedMouses.contains(((NotifyMouse) packet).getKeycode())
                                && selectedItem().getMouseCode() != ((NotifyMouse) packet).getKeycode()) {
                    ToastTools.show(getContext(), "该键已被占用");
                    return;
                }
                if (leftAdapter.hasSelected()) {
                    HostMappingItem target = leftMappings.get(leftAdapter.getSelectedPosition());
                    if (target.getMouseCode() == ((NotifyMouse) packet).getKeycode()) {
                        leftAdapter.setSelectedPosition(-1);
                        leftAdapter.notifyDataSetChanged();
                    } else {
                        changeCode(leftAdapter, target, ((NotifyMouse) packet).getKeycode(), false);
                    }
                }
                if (rightAdapter.hasSelected()) {
                    HostMappingItem target = rightMappings.get(rightAdapter.getSelectedPosition());
                    if (target.getMouseCode() == ((NotifyMouse) packet).getKeycode()) {
                        rightAdapter.setSelectedPosition(-1);
                        rightAdapter.notifyDataSetChanged();
                    } else {
                        changeCode(rightAdapter, target, ((NotifyMouse) packet).getKeycode(), false);
                    }
                }
            }
        }
    };

    /**
     * Subscribing here and unsubscribing in onPause means key presses and read results are handled
     * only while the fragment is in the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        DeviceHelper.getInstance().subscribe(observer);
    }

    /**
     * While unsubscribed, read results do not call packetSender.next(), so a send in progress does
     * not advance.
     */
    @Override
    public void onPause() {
        super.onPause();
        DeviceHelper.getInstance().unsubscribe(observer);
    }
}

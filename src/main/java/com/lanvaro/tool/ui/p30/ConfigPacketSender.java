/*
 * Sends a packet queue one packet per call: start keeps the queue and writes the first packet
 * through DeviceHelper, and each later next call writes one more. Something outside this class
 * must call next after every write. Once the queue is empty, next notifies the listener and drops
 * the queue, and later calls do nothing.
 */
package com.lanvaro.tool.ui.p30;

import com.lanvaro.tool.protocol.IPacket;
import com.lanvaro.tool.service.DeviceHelper;

import java.util.Queue;

public class ConfigPacketSender {
    private Queue<IPacket> packetQueue;
    private OnCompleteListener listener;

    public ConfigPacketSender(OnCompleteListener listener) {
        this.listener = listener;
    }

    /**
     * A null queue throws; an empty one calls onComplete at once and is never stored.
     */
    public void start(Queue<IPacket> sendQueue) throws RuntimeException {
        if (sendQueue == null) {
            throw new RuntimeException("Queue must be not null.");
        }

        if (sendQueue.size() == 0) {
            listener.onComplete();
            return;
        }

        packetQueue = sendQueue;
        next();
    }

    public void next() {
        if (packetQueue == null) {
            return;
        }
        IPacket packet = packetQueue.poll();
        if (packet == null) {
            listener.onComplete();
            packetQueue = null;
        } else {
            DeviceHelper.getInstance().write(packet.pack());
        }
    }

    public interface OnCompleteListener {
        void onComplete();
    }
}

/*
 * The TCP session with the device, shared by all screens as clent, with msg writing to it. A reader
 * thread hands each device frame to MsgData on the main thread and reports the link as -32.
 */
package com.brivofen.powersequencerapp.comunicate;

import android.os.Handler;
import android.os.Looper;

import com.brivofen.powersequencerapp.MsgData;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

public class ManageClientConServer {
    public static ManageClientConServer clent = null;
    public static MsgData msg = null;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Socket socket = new Socket();
    /**
     * Set by CloseSession, so that a session the app ends itself is not reported as lost.
     */
    private volatile boolean closed = false;

    /**
     * Connects to "host:port" and reads frames until the link ends: -32 with 1 on connect, 0 when
     * the connection fails or is lost.
     */
    public void Connect(String address, MsgData data) {
        new Thread(() -> {
            try {
                int colon = address.lastIndexOf(':');
                socket.connect(new InetSocketAddress(address.substring(0, colon),
                        Integer.parseInt(address.substring(colon + 1))), 5000);
                Report(data, 1);
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    byte[] head = new byte[6];
                    in.readFully(head);
                    byte[] frame = Arrays.copyOf(head, 6 + (head[5] & 0xff));
                    in.readFully(frame, 6, frame.length - 6);
                    handler.post(() -> data.Receive(frame));
                }
            } catch (IOException | RuntimeException e) {
                if (!closed) {
                    Report(data, 0);
                }
                CloseSession();
            }
        }).start();
    }

    private void Report(MsgData data, int state) {
        handler.post(() -> data.Broadcast(new byte[]{-32, (byte) state, 0, 0, 0}));
    }

    public boolean IsConnect() {
        return socket.isConnected() && !socket.isClosed();
    }

    public void CloseSession() {
        closed = true;
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    public void Send(byte[] frame) {
        try {
            socket.getOutputStream().write(frame);
        } catch (IOException ignored) {
            // The reader finds the lost link and reports it.
        }
    }
}

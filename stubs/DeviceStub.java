/*
 * Stand-in for the power sequencer, a device that is not rebuilt here: a standard or a 108 device
 * on a loopback port. It keeps its record in memory, sends its full data when the app connects,
 * answers the app's requests from that record, and takes "front panel" lines that change it and
 * send the matching message. Run: java stubs/DeviceStub.java PORT [108]
 */
package stubs;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class DeviceStub {
    private final boolean is108;
    private final ServerSocket server;
    private Socket client;
    private byte language = 0, mode = 0;
    private int voltage = 230;
    private final byte[] relays = new byte[14], delays = new byte[14];
    private String name;

    public DeviceStub(int port, boolean is108) throws IOException {
        this.is108 = is108;
        name = is108 ? "Sequencer 108" : "Sequencer";
        for (int i = 0; i < 14; i++) {
            delays[i] = (byte) (i + 1);
        }
        server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
        new Thread(this::serve).start();
    }

    public int port() {
        return server.getLocalPort();
    }

    /** Serves one app at a time; requests are [id, cmd, a1..a4], on 108 [id, product, cmd, a1..a4]. */
    private void serve() {
        while (!server.isClosed()) {
            try (Socket s = server.accept()) {
                synchronized (this) {
                    client = s;
                    full();
                }
                DataInputStream in = new DataInputStream(s.getInputStream());
                byte[] request = new byte[is108 ? 7 : 6];
                while (true) {
                    in.readFully(request);
                    answer(request[request.length - 5], request[request.length - 4]);
                }
            } catch (IOException e) {
                // the app left, or the stand-in is closing
            }
        }
    }

    private synchronized void answer(int cmd, int arg1) {
        if (cmd == -94 && arg1 == 6 || cmd == -64) {
            full();
        } else if (cmd == -90 || cmd == -80) {
            // The mode command switches every relay with the mode, then reports success in arg2.
            mode = (byte) arg1;
            Arrays.fill(relays, (byte) (arg1 == 1 ? 1 : 0));
            send(cmd, arg1, 1, 0, is108 ? 1 : 0);
        }
    }

    /**
     * A front-panel line: "relay CH 0|1", "delay CH SECONDS", "mode 0|1", "voltage VOLTS",
     * "language 0|1" (0 English, 1 Chinese) or "name TEXT".
     */
    public synchronized void panel(String line) {
        String[] w = line.trim().split(" +", 2);
        String[] a = w.length > 1 ? w[1].split(" +") : new String[0];
        switch (w[0]) {
            case "relay":
                relays[Integer.parseInt(a[0]) - 1] = Byte.parseByte(a[1]);
                send(is108 ? -63 : -86, is108 ? Integer.parseInt(a[0]) : 2, 0, 0, 0);
                break;
            case "delay":
                delays[Integer.parseInt(a[0]) - 1] = (byte) Integer.parseInt(a[1]);
                send(is108 ? -78 : -94, is108 ? Integer.parseInt(a[0]) : 2, 0, 0, 0);
                break;
            case "mode":
                mode = Byte.parseByte(a[0]);
                send(is108 ? -80 : -86, is108 ? mode : 6, 0, 0, is108 ? 1 : 16);
                break;
            case "voltage":
                voltage = Integer.parseInt(a[0]);
                send(-87, 0, 0, 0, 0);
                break;
            case "language":
                language = Byte.parseByte(a[0]);
                full();
                break;
            case "name":
                name = w[1];
                full();
                break;
            default:
                throw new IllegalArgumentException(line);
        }
    }

    private void full() {
        send(is108 ? -64 : -94, is108 ? 0 : 6, 0, 0, 0);
    }

    /** Sends [cmd, a1..a4, 50, record]: id, language, cascade (1 master), mode, voltage, relays, delays, name. */
    private void send(int... head) {
        byte[] frame = new byte[56];
        for (int i = 0; i < 5; i++) {
            frame[i] = (byte) head[i];
        }
        byte[] record = {50, 1, language, 1, mode, (byte) (voltage >> 8), (byte) voltage};
        System.arraycopy(record, 0, frame, 5, record.length);
        System.arraycopy(relays, 0, frame, 12, 14);
        System.arraycopy(delays, 0, frame, 26, 14);
        byte[] text = name.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(text, 0, frame, 40, Math.min(16, text.length));
        try {
            if (client != null) {
                OutputStream out = client.getOutputStream();
                out.write(frame);
            }
        } catch (IOException e) {
            // the app left; it gets the full data again when it reconnects
        }
    }

    public void close() throws IOException {
        server.close();
        synchronized (this) {
            if (client != null) {
                client.close();
            }
        }
    }

    public static void main(String[] args) throws IOException {
        DeviceStub device = new DeviceStub(Integer.parseInt(args[0]), args.length > 1 && args[1].equals("108"));
        System.out.println("device stand-in on 127.0.0.1:" + device.port());
        BufferedReader panel = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = panel.readLine()) != null; ) {
            try {
                device.panel(line);
            } catch (RuntimeException e) {
                System.out.println("front panel: relay CH 0|1, delay CH S, mode 0|1, voltage V, language 0|1, name TEXT");
            }
        }
    }
}

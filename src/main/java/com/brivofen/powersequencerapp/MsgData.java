/*
 * Writes commands to the device (standard [id, cmd, a1..a4], 108 [id, product, cmd, a1..a4]) and
 * parses its frames [cmd, a1..a4, n, n bytes of its record]: the record fills DefData, and
 * [cmd, a1..a4] goes as "message" to the settings screen of the device's kind.
 */
package com.brivofen.powersequencerapp;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.brivofen.powersequencerapp.comunicate.ManageClientConServer;
import com.brivofen.powersequencerapp.struct.DefData;
import com.brivofen.powersequencerapp.struct.ModeData;
import com.brivofen.powersequencerapp.struct.Option;
import com.brivofen.powersequencerapp.struct.Sys;
import com.brivofen.powersequencerapp.struct.Sys108;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MsgData {
    private final Context context;
    private final ManageClientConServer client;
    /**
     * Writes go out in order on a thread of their own, never on the main thread.
     */
    private final ExecutorService writer = Executors.newSingleThreadExecutor();

    public MsgData(Context context, ManageClientConServer client) {
        this.context = context;
        this.client = client;
    }

    public void WriteData(byte id, byte cmd, byte a1, byte a2, byte a3, byte a4) {
        Write(new byte[]{id, cmd, a1, a2, a3, a4});
    }

    public void WriteData108(byte id, byte product, byte cmd, byte a1, byte a2, byte a3, byte a4) {
        Write(new byte[]{id, product, cmd, a1, a2, a3, a4});
    }

    private void Write(byte[] frame) {
        writer.execute(() -> client.Send(frame));
    }

    /**
     * Runs on the main thread. The full data (-94,6 standard, -64 on 108) tells the kind of device.
     * The record is: id, language, cascade, mode, voltage (2 bytes), 14 relays, 14 delays, name.
     */
    public void Receive(byte[] frame) {
        if (frame[0] == -94 && frame[1] == 6) {
            DefData.nProducttype = 0;
        } else if (frame[0] == -64) {
            DefData.nProducttype = 108;
        }
        byte[] s = Arrays.copyOfRange(frame, 6, frame.length);
        byte[] name = Arrays.copyOfRange(s, 34, s.length);
        if (DefData.nProducttype == 108) {
            DefData.SysData108 = new Sys108(s[0], s[1], name);
        } else {
            DefData.SysData = new Sys(s[0], s[1], name);
        }
        DefData.m_cCascade = s[2];
        DefData.Mode = new ModeData(s[3], (s[4] & 0xff) << 8 | s[5] & 0xff);
        for (int i = 0; i < 14; i++) {
            DefData.RelayStatus[i] = s[6 + i];
            DefData.ChData[i] = new Option(s[20 + i] & 0xff);
        }
        // The device's language decides the strings that the screens read from here on; the
        // resources are updated only when it changes, not on every frame.
        Locale locale = s[1] == 1 ? Locale.CHINESE : Locale.ENGLISH;
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        if (!locale.equals(config.getLocales().get(0))) {
            config.setLocale(locale);
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
        Broadcast(Arrays.copyOf(frame, 5));
    }

    /**
     * Sends [cmd, a1..a4] to the settings screen of the current kind of device.
     */
    public void Broadcast(byte[] message) {
        Intent intent = new Intent(DefData.nProducttype == 108
                ? "com.brivofen.powersequencerapp.setting108act" : "com.brivofen.powersequencerapp.settingact");
        intent.putExtra("message", message);
        context.sendBroadcast(intent);
    }

    public static class Transform {
        /**
         * Reads up to len bytes as UTF-8, stopping at the first 0 byte.
         */
        public static String ByteArraytoString(byte[] data, int len) {
            int n = 0;
            while (n < len && data[n] != 0) {
                n++;
            }
            return new String(data, 0, n, StandardCharsets.UTF_8);
        }
    }
}

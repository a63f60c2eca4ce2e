/*
 * A device's system record, as its full data carries it: device id, language (0 English,
 * 1 Chinese) and the name bytes.
 */
package com.brivofen.powersequencerapp.struct;

public class Sys {
    private final byte deviceid;
    private final int language;
    private final byte[] devName;

    public Sys(byte deviceid, int language, byte[] devName) {
        this.deviceid = deviceid;
        this.language = language;
        this.devName = devName;
    }

    public byte getDeviceid() {
        return deviceid;
    }

    public int getLanguage() {
        return language;
    }

    public byte[] getDevName() {
        return devName;
    }
}

/*
 * The device's current mode (0 sequence off, 1 sequence on) and its mains voltage in volts.
 */
package com.brivofen.powersequencerapp.struct;

public class ModeData {
    private final int mode;
    private final int voltage;

    public ModeData(int mode, int voltage) {
        this.mode = mode;
        this.voltage = voltage;
    }

    public int getMode() {
        return mode;
    }

    public int getVoltage() {
        return voltage;
    }
}

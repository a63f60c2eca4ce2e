/*
 * One channel's settings: the delay, in seconds, before its relay switches in the sequence.
 */
package com.brivofen.powersequencerapp.struct;

public class Option {
    private final int delay;

    public Option(int delay) {
        this.delay = delay;
    }

    public int getDelay() {
        return delay;
    }
}

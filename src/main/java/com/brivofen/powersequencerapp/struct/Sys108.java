/*
 * The system record of a 108 device; it holds the same fields as Sys.
 */
package com.brivofen.powersequencerapp.struct;

public class Sys108 extends Sys {
    public Sys108(byte deviceid, int language, byte[] devName) {
        super(deviceid, language, devName);
    }
}

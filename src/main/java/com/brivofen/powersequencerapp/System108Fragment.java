/*
 * System tab of a 108 device: the same tab, reading DefData.SysData108.
 */
package com.brivofen.powersequencerapp;

import com.brivofen.powersequencerapp.struct.DefData;
import com.brivofen.powersequencerapp.struct.Sys;

public class System108Fragment extends SystemFragment {

    @Override
    protected Sys GetSys() {
        return DefData.SysData108;
    }
}

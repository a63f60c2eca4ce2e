/*
 * Mode tab of a 108 device: the same tab, sending the 108 mode command.
 */
package com.brivofen.powersequencerapp;

import com.brivofen.powersequencerapp.comunicate.ManageClientConServer;
import com.brivofen.powersequencerapp.struct.DefData;

public class Mode108Fragment extends ModeFragment {

    @Override
    protected void SendMode(byte mode) {
        ManageClientConServer.msg.WriteData108(DefData.SysData108.getDeviceid(), DefData.CurProduct,
                (byte) -80, mode, (byte) 0x00, (byte) 0x00, (byte) 0x00);
    }

    public void Update_Valtage() {
        Update_valtage();
    }
}

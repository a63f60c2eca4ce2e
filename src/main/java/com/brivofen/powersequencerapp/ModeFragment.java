/*
 * Mode tab: shows the current mode and the mains voltage of DefData.Mode, and switches the mode
 * with the device's mode command, showing a loading indicator until the device answers.
 */
package com.brivofen.powersequencerapp;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivofen.powersequencerapp.comunicate.ManageClientConServer;
import com.brivofen.powersequencerapp.struct.DefData;

/**
 * Shows the mode and voltage held in DefData.Mode. Its button sends the opposite mode through
 * SendMode, which the 108 subclass overrides, and opens a cancelable progress dialog that stays
 * until closeLoading is called. InitText, InitData and Update_valtage redraw from DefData. Each
 * one checks its views first, so calls made before onCreateView do nothing.
 */
public class ModeFragment extends Fragment {

    private TextView txtmode = null;
    private TextView txtvoltage = null;
    private Button btnmode = null;
    private ProgressDialog loading = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mode, container, false);
        txtmode = view.findViewById(R.id.txtmode);
        txtvoltage = view.findViewById(R.id.txtvoltage);
        btnmode = view.findViewById(R.id.btnmode);
        btnmode.setOnClickListener(v -> {
            // Mode 1 sends 0, and any other stored value sends 1.
            SendMode((byte) (DefData.Mode.getMode() == 1 ? 0 : 1));
            // The dialog is indeterminate and can be cancelled by the user (true, true). The
            // command is already queued by then.
            loading = ProgressDialog.show(getActivity(), null, getString(R.string.loading_str), true, true);
        });
        InitText();
        return view;
    }

    public void InitText() {
        // btnmode exists only after onCreateView, so InitData runs only once the tab has views.
        if (null != btnmode) {
            btnmode.setText(R.string.switch_str);
            InitData();
        }
    }

    public void InitData() {
        if (null != txtmode) {
            txtmode.setText(getString(R.string.mode_fmt,
                    getString(DefData.Mode.getMode() == 1 ? R.string.on_str : R.string.off_str)));
            Update_valtage();
        }
    }

    public void Update_valtage() {
        if (null != txtvoltage) {
            txtvoltage.setText(getString(R.string.voltage_str, DefData.Mode.getVoltage()));
        }
    }

    public void closeLoading() {
        // loading stays null until the first click, so calling this earlier does nothing.
        if (null != loading) {
            loading.dismiss();
        }
    }

    /**
     * The mode command of a standard device: -90 with the new mode.
     */
    protected void SendMode(byte mode) {
        // Sends the frame [id, -90, mode, 0, 0, 0] through MsgData's writer thread.
        // ManageClientConServer.msg must already be set by MainActivity.Connect.
        ManageClientConServer.msg.WriteData(DefData.SysData.getDeviceid(),
                (byte) -90, mode, (byte) 0x00, (byte) 0x00, (byte) 0x00);
    }
}

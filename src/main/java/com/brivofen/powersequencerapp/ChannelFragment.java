/*
 * Channel tab: each of the 14 channels' relay state (DefData.RelayStatus) and delay
 * (DefData.ChData), and the mains voltage.
 */
package com.brivofen.powersequencerapp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivofen.powersequencerapp.struct.DefData;

/**
 * Builds the channel tab's text from DefData, with one line for each of the 14 entries of
 * DefData.RelayStatus and DefData.ChData, followed by the mains voltage from DefData.Mode.
 * onCreateView finds the views and calls InitText, which rebuilds everything through InitData.
 * Later calls to InitData or Update_valtage redraw from DefData, and they do nothing until the
 * views exist.
 */
public class ChannelFragment extends Fragment {

    private TextView txtvoltage = null;
    private TextView txtchannels = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_channel, container, false);
        txtvoltage = view.findViewById(R.id.txtvoltage);
        txtchannels = view.findViewById(R.id.txtchannels);
        InitText();
        return view;
    }

    /**
     * The labels stand in the channel lines, so they are rebuilt with the data.
     */
    public void InitText() {
        InitData();
    }

    public void InitData() {
        // Before onCreateView has run, the view is null and the call does nothing.
        if (null != txtchannels) {
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < 14; i++) {
                // Index i is shown as channel i + 1, so entry 0 is CH1. A relay value of 1 reads
                // as on, and any other value reads as off.
                text.append(getString(R.string.ch_str, i + 1,
                        getString(DefData.RelayStatus[i] == 1 ? R.string.on_str : R.string.off_str),
                        DefData.ChData[i].getDelay())).append('\n');
            }
            // trim drops the newline left after the last channel line.
            txtchannels.setText(text.toString().trim());
            Update_valtage();
        }
    }

    public void Update_valtage() {
        if (null != txtvoltage) {
            txtvoltage.setText(getString(R.string.voltage_str, DefData.Mode.getVoltage()));
        }
    }
}

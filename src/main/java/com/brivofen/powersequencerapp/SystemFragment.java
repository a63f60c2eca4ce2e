/*
 * System tab: the device name, device id and language of the device's record.
 */
package com.brivofen.powersequencerapp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivofen.powersequencerapp.struct.DefData;
import com.brivofen.powersequencerapp.struct.Sys;

public class SystemFragment extends Fragment {

    private TextView txtname = null;
    private TextView txtid = null;
    private TextView txtlanguage = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_system, container, false);
        txtname = view.findViewById(R.id.txtname);
        txtid = view.findViewById(R.id.txtid);
        txtlanguage = view.findViewById(R.id.txtlanguage);
        InitText();
        return view;
    }

    /**
     * The labels stand in the lines, so they are rebuilt with the data.
     */
    public void InitText() {
        InitData();
    }

    public void InitData() {
        if (null != txtname) {
            Sys sys = GetSys();
            byte[] name = sys.getDevName();
            txtname.setText(getString(R.string.name_str, MsgData.Transform.ByteArraytoString(name, name.length)));
            txtid.setText(getString(R.string.id_str, sys.getDeviceid() & 0xff));
            txtlanguage.setText(getString(R.string.language_str,
                    getString(sys.getLanguage() == 1 ? R.string.chinese_str : R.string.english_str)));
        }
    }

    /**
     * The record that this tab shows.
     */
    protected Sys GetSys() {
        return DefData.SysData;
    }
}

/*
 * Start screen: the user types the device's host:port and connects. The device's first full data
 * opens SettingActivity, or Setting108Activity for a 108 device; a failed connection shows
 * network_failed_str and the screen stays.
 */
package com.brivofen.powersequencerapp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.brivofen.powersequencerapp.comunicate.ManageClientConServer;
import com.brivofen.powersequencerapp.struct.DefData;

/**
 * Reads host:port from the address field and starts a TCP session, keeping it and its MsgData in
 * ManageClientConServer's static fields for the screens that follow. A receiver listens to what
 * MsgData broadcasts during that attempt. The first link failure or the first full data ends the
 * listening, and so decides whether this screen stays or a settings screen opens.
 */
public class MainActivity extends Activity {

    private EditText edtaddress = null;

    /**
     * Registered only while a connection is under way, so that its first answer alone opens a
     * settings screen.
     */
    private MainBroadcastReceiver br = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        edtaddress = findViewById(R.id.edtaddress);
        findViewById(R.id.btnconnect).setOnClickListener(v -> Connect());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver if the screen is destroyed while a connection is still under
        // way.
        StopListening();
    }

    private void Connect() {
        String address = edtaddress.getText().toString().trim();
        // With an empty address the method returns before any session is made, so
        // ManageClientConServer.clent keeps its earlier value.
        if (address.isEmpty()) {
            DefData.ShowKeyboard(this, edtaddress);
            return;
        }
        DefData.hideKeyboard(this, edtaddress);
        DefData.nConnType = DefData.CONNTYPE.ConnType_Network;
        DefData.ConnDevice = address;
        // The old session is closed first. CloseSession marks it closed, so its reader does not
        // report a lost link into this new attempt.
        if (ManageClientConServer.clent != null) {
            ManageClientConServer.clent.CloseSession();
        }
        // The receiver is registered only once, so a second click while waiting reuses it.
        if (br == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.brivofen.powersequencerapp.settingact");
            filter.addAction("com.brivofen.powersequencerapp.setting108act");
            br = new MainBroadcastReceiver();
            // Only broadcasts from a sender that holds this permission are delivered.
            registerReceiver(br, filter, "com.brivofen.powersequencerapp.permission.MESSAGE", null);
        }
        ManageClientConServer.clent = new ManageClientConServer();
        // MsgData is built around the new client before Connect, so that the reader thread hands
        // frames to it and its writes go to this session.
        ManageClientConServer.msg = new MsgData(getApplicationContext(), ManageClientConServer.clent);
        ManageClientConServer.clent.Connect(address, ManageClientConServer.msg);
    }

    private void StopListening() {
        if (br != null) {
            unregisterReceiver(br);
            // Clearing br lets the next Connect register the receiver again.
            br = null;
        }
    }

    public class MainBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            byte[] message = intent.getByteArrayExtra("message");
            // A -32 with state 1 reports only that the socket connected, so the code keeps waiting
            // for the full data. For example [-32, 0, 0, 0, 0] shows the failure toast.
            if (message[0] == -32 && message[1] != 1) {
                StopListening();
                Toast.makeText(MainActivity.this, R.string.network_failed_str, Toast.LENGTH_LONG).show();
            } else if ((message[0] == -94 && message[1] == 6) || message[0] == -64) {
                StopListening();
                // MsgData.Receive sets nProducttype from this same frame before broadcasting it,
                // so the choice of screen fits the device that answered.
                startActivity(new Intent(MainActivity.this,
                        DefData.nProducttype == 108 ? Setting108Activity.class : SettingActivity.class));
            }
        }
    }
}

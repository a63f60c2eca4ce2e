/*
 * Runs the settings screen for devices described by DefData.SysData. Three tab buttons switch
 * between mode, channel and system fragments that share one container. A header shows the device
 * name with its cascade suffix and the state of the shared ManageClientConServer connection. A
 * receiver registered for this activity's own action reads byte messages and refreshes only the
 * fragment that nTable marks as visible, reloading all texts when the device's language differs
 * from DefData.m_Language. onStart repeats the language check, fills the header and always opens
 * the mode tab. The refresh button asks the device for data, and Back closes the shared session
 * and returns to MainActivity.
 */
package com.brivofen.powersequencerapp;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivofen.powersequencerapp.comunicate.ManageClientConServer;
import com.brivofen.powersequencerapp.struct.DefData;

/**
 * Serves as the activity and as the click listener for the three tab buttons, which route to
 * onClick below. The header buttons use the inner listener classes.
 */
public class SettingActivity extends FragmentActivity implements View.OnClickListener{

    private TextView txtdevicename = null;
    private ImageButton imgwifi = null;
    private TextView        wifiState = null;
    private ImageButton imgrefresh = null;

    /**
     * Kept so onDestroy can unregister the same instance that onCreate registered.
     */
    private SettingBroadcastReceiver br = null;

    private Button mTabMode,mTabChannel,mTabSystem;
    private ModeFragment mFragMode;
    private ChannelFragment mFragChannel;
    private SystemFragment mFragSystem;

    /**
     * Index of the visible tab: 0 mode, 1 channel, 2 system. selectTab writes it and the receiver
     * reads it to decide which fragment to reload. It stays 0 until a tab is chosen.
     */
    private int nTable=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Portrait is fixed, and the screen is held on while this window is shown.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        InitControl();
        // After a recreation the fragment manager has restored the tabs' fragments, which
        // selectTab then reuses instead of adding new ones.
        mFragMode=(ModeFragment)getSupportFragmentManager().findFragmentByTag("mode");
        mFragChannel=(ChannelFragment)getSupportFragmentManager().findFragmentByTag("channel");
        mFragSystem=(SystemFragment)getSupportFragmentManager().findFragmentByTag("system");

        // Registered in onCreate and removed in onDestroy, so broadcasts for this action are
        // handled for the whole created lifetime, even while the activity is stopped.
        IntentFilter filter=new IntentFilter();
        filter.addAction("com.brivofen.powersequencerapp.settingact");
        br=new SettingBroadcastReceiver();
        registerReceiver(br,filter,"com.brivofen.powersequencerapp.permission.MESSAGE",null);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(br);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // DefData.m_Language records the language the texts were last drawn in. If the device now
        // reports another, existing fragments and the tab labels reload their strings. On the
        // first onStart of a fresh screen no fragment exists yet, so only the labels change.
        if(DefData.m_Language!= DefData.SysData.getLanguage()) {
            if(null!=mFragMode)
                mFragMode.InitText();
            if(null!=mFragChannel)
                mFragChannel.InitText();

            if(null!=mFragSystem)
                mFragSystem.InitText();

            InitText();
        }
        // Stored after the check, so later checks reload text only when the language changes
        // again.
        DefData.m_Language=DefData.SysData.getLanguage();
        InitData();
        // Every return to the foreground reopens the mode tab, whatever tab was shown before.
        selectTab(0);
    }

    private void InitControl() {
        imgwifi=findViewById(R.id.imgwifi);
        wifiState=findViewById(R.id.wifi_state);
        imgwifi.setOnClickListener(new ClickListenerWifi());
        wifiState.setOnClickListener(new ClickListenerWifi());

        imgrefresh=findViewById(R.id.imgrefresh);
        imgrefresh.setOnClickListener(new ClickListenerRefresh());

        txtdevicename=findViewById(R.id.txtdevicename);

        mTabMode = findViewById(R.id.id_tab_mode);
        mTabChannel = findViewById(R.id.id_tab_channel);
        mTabSystem = findViewById(R.id.id_tab_system);

        mTabMode.setOnClickListener(this);
        mTabChannel.setOnClickListener(this);
        mTabSystem.setOnClickListener(this);
    }
    /**
     * Re-reads tab labels from string resources so they follow the current language. The imgwifi
     * check stands for InitControl having run, since every view is looked up there.
     */
    private void InitText(){
        //refresh text
        if(null!=imgwifi){
            mTabMode.setText(R.string.mode_str);
            mTabChannel.setText(R.string.channel_str);
            mTabSystem.setText(R.string.system_str);
        }
    }

    /**
     * Fills the header. The device name bytes are converted over their full length, and a suffix
     * follows the cascade state: 2 adds s_str, 1 adds m_str, and other values add nothing. Icon
     * and label are updated only when a shared client exists; with none they keep their previous
     * look.
     */
    private void InitData(){
        if(null!=imgwifi) {
            byte[] data=DefData.SysData.getDevName();
            String sdata=MsgData.Transform.ByteArraytoString(data,data.length);

            if(DefData.m_cCascade==2){
                sdata+=getString(R.string.s_str);
            }else if(DefData.m_cCascade==1){
                sdata+=getString(R.string.m_str);
            }
            txtdevicename.setText(sdata);
            if (ManageClientConServer.clent != null) {
                if (ManageClientConServer.clent.IsConnect()) {
                    imgwifi.setImageResource(R.mipmap.connectbtn_on);
                    wifiState.setText(R.string.connected_str);

                } else {
                    imgwifi.setImageResource(R.mipmap.connectbtn_off);
                    wifiState.setText(R.string.disconnected_str);
                }
            }
        }
    }

    /**
     * Header connection toggle. While connected, it shows the disconnected icon and label, closes
     * the session and clears the shared static client so other screens also see no client.
     * Otherwise it returns to MainActivity to connect again.
     */
    class ClickListenerWifi implements View.OnClickListener {
        public void onClick(View v) {
            if(ManageClientConServer.clent!=null && ManageClientConServer.clent.IsConnect()) {
                imgwifi.setImageResource(R.mipmap.connectbtn_off);
                wifiState.setText(R.string.disconnected_str);
                ManageClientConServer.clent.CloseSession();
                ManageClientConServer.clent = null;
            }
             else{
                //quick reco
                Intent intent = new Intent();
                intent.setClass(SettingActivity.this, MainActivity.class);
                // REORDER_TO_FRONT brings an existing MainActivity in this task forward rather
                // than creating another; this activity remains underneath.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        }
    }
    /**
     * Asks the device for fresh data, but only when the shared client exists and is connected.
     */
    class ClickListenerRefresh implements View.OnClickListener {
        public void onClick(View v) {
            if(ManageClientConServer.clent!=null && ManageClientConServer.clent.IsConnect()) {
                if(ManageClientConServer.msg!=null) {
                    // Command -94 with argument 6 is the same pair the receiver below handles as a
                    // full refresh. If msg is null while connected, nothing is sent and no dialog
                    // appears.
                    ManageClientConServer.msg.WriteData(DefData.SysData.getDeviceid(),
                            (byte) -94, (byte) 6, (byte) 0x00, (byte) 0x00, (byte) 0x00);
                }
            }else{
                // Without a connection a warning appears instead and nothing is sent. The OK
                // button has no listener, so it only dismisses the dialog.
                String dlgTitle = getString(R.string.warnning_str);
                String dlgMsg = getString(R.string.network_failed_str);
                String btnOk = getString(R.string.ok_str);
                new AlertDialog.Builder(SettingActivity.this)
                        .setTitle(dlgTitle )
                        .setMessage(dlgMsg )
                        .setPositiveButton(btnOk,null)
                        .show();
            }
        }
    }


    @Override
    public void onClick(View view) {
        // Maps each tab button to its index; clicks from any other view fall through and do
        // nothing.
        switch (view.getId()) {
            case R.id.id_tab_mode:
                selectTab(0);
                break;
            case R.id.id_tab_channel:
                selectTab(1);
                break;
            case R.id.id_tab_system:
                selectTab(2);
                break;
        }
    }

    /**
     * Switches tabs in one fragment transaction. It creates and adds any missing fragment to
     * id_content, hides every fragment, shows the chosen one, and marks its button with
     * bottombtn2 and the others with bottombtn1. The chosen fragment is then asked to reload its
     * data.
     */
    private void selectTab(int i) {
        nTable=i;

        // Set content
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // After these three checks all fragments exist. The first call adds every fragment at
        // once, and later calls only hide and show.
        if(null==mFragSystem){
            mFragSystem=new SystemFragment();
            transaction.add(R.id.id_content,mFragSystem,"system");
        }

        if(null==mFragChannel){
            mFragChannel=new ChannelFragment();
            transaction.add(R.id.id_content,mFragChannel,"channel");
        }

        if(null==mFragMode){
            mFragMode=new ModeFragment();
            transaction.add(R.id.id_content,mFragMode,"mode");
        }
        hideFragments(transaction);


        switch (i){
            case 0:
                mTabMode.setBackgroundResource(R.mipmap.bottombtn2);
                mTabChannel.setBackgroundResource(R.mipmap.bottombtn1);
                mTabSystem.setBackgroundResource(R.mipmap.bottombtn1);
                if(null==mFragMode){
                    mFragMode=new ModeFragment();
                    transaction.add(R.id.id_content,mFragMode);
                }
                else{
                    transaction.show(mFragMode);
                }
                // InitData runs before commit, and commit only schedules the transaction, so the
                // reload happens before the show takes effect.
                mFragMode.InitData();
                break;
            case 1:
                mTabMode.setBackgroundResource(R.mipmap.bottombtn1);
                mTabChannel.setBackgroundResource(R.mipmap.bottombtn2);
                mTabSystem.setBackgroundResource(R.mipmap.bottombtn1);
                if(null==mFragChannel){
                    mFragChannel=new ChannelFragment();
                    transaction.add(R.id.id_content,mFragChannel);
                }
                else{
                    transaction.show(mFragChannel);
                }
                mFragChannel.InitData();
                break;
            case 2:
                mTabMode.setBackgroundResource(R.mipmap.bottombtn1);
                mTabChannel.setBackgroundResource(R.mipmap.bottombtn1);
                mTabSystem.setBackgroundResource(R.mipmap.bottombtn2);
                if(null==mFragSystem){
                    mFragSystem=new SystemFragment();
                    transaction.add(R.id.id_content,mFragSystem);
                }
                else{
                    transaction.show(mFragSystem);
                }
                mFragSystem.InitData();
                break;
        }
        transaction.commit();
    }
    /**
     * Only fragments already created can be hidden. selectTab calls this after adding any missing
     * one, so on the first selectTab too every fragment is hidden before the chosen one is shown.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (null!=mFragMode) {
            transaction.hide(mFragMode);
        }
        if (null!=mFragChannel) {
            transaction.hide(mFragChannel);
        }
        if (null!=mFragSystem) {
            transaction.hide(mFragSystem);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Acts only on the first Back event; held-key repeats fall through to default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            // Back ends the shared session and starts MainActivity without flags before finishing,
            // so this screen is left with no shared client.
            if (ManageClientConServer.clent != null) {
                ManageClientConServer.clent.CloseSession();
                ManageClientConServer.clent = null;
            }
            Intent MainAc = new Intent();
            MainAc.setClass(SettingActivity.this, MainActivity.class);
            startActivity(MainAc);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Turns broadcast byte messages into UI updates. The "message" extra must hold at least five
     * bytes: byte 0 is the command and bytes 1 to 4 are its arguments. Commands are compared as
     * signed Java bytes, so -94 matches the byte 0xA2.
     */
    public class SettingBroadcastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            byte[] message=intent.getByteArrayExtra("message");
            byte cmd=message[0];
            byte arg1=message[1];
            byte arg2=message[2];
            byte arg3=message[3];
            byte arg4=message[4];

            // Connection state: arg1 equal to 1 shows the connected icon and label, and any other
            // value shows the disconnected ones.
            if(cmd==-32){
                //text update
                if(1==arg1) {
                    imgwifi.setImageResource(R.mipmap.connectbtn_on);
                    wifiState.setText(R.string.connected_str);
                }else{
                    imgwifi.setImageResource(R.mipmap.connectbtn_off);
                    wifiState.setText(R.string.disconnected_str);
                }
            }
            else if(cmd==-94){
                // -94 with arg1 6 is the full refresh the refresh button requests. Only the
                // visible tab reloads, then every text is relabeled if the device language
                // changed.
                if(arg1==6){
                    //text update
                    if(nTable==0) {
                        mFragMode.InitData();
                    }
                    if(nTable==1)
                        mFragChannel.InitData();
                    if(nTable==2)
                        mFragSystem.InitData();
                    // Same language check as onStart, so a language change on the device relabels
                    // all tabs without leaving the screen.
                    if(DefData.m_Language!= DefData.SysData.getLanguage()) {
                        if(null!=mFragMode)
                        mFragMode.InitText();
                        if(null!=mFragChannel)
                        mFragChannel.InitText();
                        if(null!=mFragSystem)
                        mFragSystem.InitText();
                        InitText();
                    }
                    DefData.m_Language= DefData.SysData.getLanguage();
                }else if(arg1==2){
                    if(nTable==1) {
                        mFragChannel.InitData();
                    }
                }
            }
            else if(cmd==-90) {
                // -90 is acted on only while the mode tab is shown. The fragment reloads, and its
                // loading indicator closes when arg2 is positive. Bytes are signed, so an arg2 of
                // 0x90 reads as -112 and keeps it open.
                if (nTable == 0) {
                   mFragMode.InitData();
                    if(arg2>0)
                    mFragMode.closeLoading();
                }
            }
            else if(cmd==-86){
                // With arg1 6, -86 refreshes only when arg4 is 16, and then only the mode or
                // channel tab. With arg1 2, only the channel tab refreshes. Any other arg1 is
                // ignored, as is the system tab.
                if(6 == arg1) {
                    if(16==arg4){
                        //text update
                        if(nTable==0) {
                            mFragMode.InitData();
                        }
                        if(nTable==1) {
                            mFragChannel.InitData();
                        }
                    }
                }else if(2 == arg1){
                    if(nTable==1) {
                        mFragChannel.InitData();
                    }
                }
            }
            else if(cmd==-87){
                // Voltage updates reach the mode or channel tab; with the system tab shown nothing
                // changes.
                if(nTable==0)
                mFragMode.Update_valtage();
                if(1==nTable)
                    mFragChannel.Update_valtage();

            }
        }
    }
}

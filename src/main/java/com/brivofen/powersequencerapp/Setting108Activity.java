/*
 * Runs the settings screen for devices described by DefData.SysData108. Three tab buttons switch
 * between mode, channel and system fragments that share one container. A header shows the device
 * name with a cascade suffix and the state of the shared ManageClientConServer connection. A
 * broadcast receiver registered for this activity's own action turns incoming byte messages into
 * refreshes of the fragment that nTable marks as visible, and reloads all texts when the device's
 * language differs from DefData.m_Language. onStart repeats that language check, fills the header
 * and always reopens the mode tab. Back closes the shared session and returns to MainActivity.
 */
package com.brivofen.powersequencerapp;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivofen.powersequencerapp.comunicate.ManageClientConServer;
import com.brivofen.powersequencerapp.struct.DefData;

/**
 * Serves as the activity and as the click listener for the three tab buttons, which route to
 * onClick below. The header buttons use the inner listener classes instead.
 */
public class Setting108Activity  extends AppCompatActivity implements View.OnClickListener {

    private RelativeLayout Relative = null;
    private TextView txtdevicename = null;
    private ImageButton imgwifi = null;
    private TextView        wifiState = null;
    private ImageButton imgrefresh = null;

    /**
     * Kept so onDestroy can unregister the same instance that onCreate registered.
     */
    private Setting108BroadcastReceiver br = null;

    private Button mTabMode,mTabChannel,mTabSystem;
    private Mode108Fragment mFragMode;
    private Channel108Fragment mFragChannel;
    private System108Fragment mFragSystem;

    /**
     * Index of the visible tab: 0 mode, 1 channel, 2 system. selectTab writes it and the receiver
     * reads it so that only the fragment on screen reloads. It stays 0 until a tab is chosen.
     */
    private int nTable=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting108);
        // Portrait is fixed, and the screen is held on while this window is shown.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        InitControl();
        // After a recreation the fragment manager has restored the tabs' fragments, which
        // selectTab then reuses instead of adding new ones.
        mFragMode=(Mode108Fragment)getSupportFragmentManager().findFragmentByTag("mode");
        mFragChannel=(Channel108Fragment)getSupportFragmentManager().findFragmentByTag("channel");
        mFragSystem=(System108Fragment)getSupportFragmentManager().findFragmentByTag("system");

        // Registered in onCreate and removed in onDestroy, so broadcasts for this action are
        // handled for the whole created lifetime, including while the activity is stopped behind
        // another screen.
        IntentFilter filter=new IntentFilter();
        filter.addAction("com.brivofen.powersequencerapp.setting108act");
        br=new Setting108BroadcastReceiver();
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

        // DefData.m_Language records the language the texts were last drawn in. When the device
        // data reports another one, every fragment that already exists reloads its strings. On the
        // very first onStart of a fresh screen the fragments are still null, so only the tab labels
        // are reset.
        if(DefData.m_Language!= DefData.SysData108.getLanguage()) {
            if(null!=mFragMode)
                mFragMode.InitText();
            if(null!=mFragChannel)
                mFragChannel.InitText();

            if(null!=mFragSystem)
                mFragSystem.InitText();

            InitText();
        }
        // Stored after the check, so the next onStart or full-refresh broadcast reloads text only
        // if the language changes again.
        DefData.m_Language=DefData.SysData108.getLanguage();

        InitData();

        // Every return to the foreground reopens the mode tab, whatever tab was open before.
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
     * Re-reads the tab labels from string resources so they follow the current language. The
     * imgwifi check stands for InitControl having run, since all views are looked up there.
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
     * is appended by cascade state: 2 adds s_str, 1 adds m_str, and any other value adds nothing.
     * The connection icon, label and color change only when a shared client exists; with no client
     * they keep what they showed before.
     */
    private void InitData(){
        if(null!=imgwifi) {
            byte[] data= DefData.SysData108.getDevName();
            String sdata= MsgData.Transform.ByteArraytoString(data,data.length);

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
                    wifiState.setTextColor(getColor(R.color.connect));

                } else {
                    imgwifi.setImageResource(R.mipmap.connectbtn_off);
                    wifiState.setText(R.string.disconnected_str);
                    wifiState.setTextColor(getColor(R.color.disconnect));
                }
            }
        }
    }

    /**
     * Header connection toggle. While connected, it shows the disconnected look at once, closes
     * the session and clears the shared static client so other screens also see no client.
     * Otherwise it returns to MainActivity to connect again.
     */
    class ClickListenerWifi implements View.OnClickListener {
        public void onClick(View v) {
            if(ManageClientConServer.clent!=null && ManageClientConServer.clent.IsConnect()) {
                imgwifi.setImageResource(R.mipmap.connectbtn_off);
                wifiState.setText(R.string.disconnected_str);
                wifiState.setTextColor(getColor(R.color.disconnect));

                if (ManageClientConServer.clent != null) {
                    ManageClientConServer.clent.CloseSession();
                    ManageClientConServer.clent = null;
                }
            }
            else{
                //quick reco
                Intent intent = new Intent();
                intent.setClass(Setting108Activity.this, MainActivity.class);
                // REORDER_TO_FRONT brings an existing MainActivity in this task forward instead of
                // stacking a new one; this activity stays underneath.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        }
    }
    /**
     * Requests fresh data by sending command byte -64 with the device id and DefData.CurProduct.
     * This is the same value the receiver below treats as a full refresh. Nothing is sent when no
     * message channel exists, and the connection state is not checked here.
     */
    class ClickListenerRefresh implements View.OnClickListener {
        public void onClick(View v) {
            if(ManageClientConServer.msg!=null) {
                ManageClientConServer.msg.WriteData108(DefData.SysData108.getDeviceid(),
                        DefData.CurProduct, (byte) -64, (byte) 0x00, (byte) 0x00, (byte) 0x00,(byte)0x00);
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
     * id_content, hides every fragment, then shows the chosen one. The chosen button gets
     * bottombtn2 and the others bottombtn1, and the chosen fragment is asked to reload its data.
     */
    private void selectTab(int i) {
        nTable=i;

        // Set content
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // After these three checks all fragments exist. The first call therefore adds every
        // fragment at once, and later calls only hide and show.
        if(null==mFragSystem){
            mFragSystem=new System108Fragment();
            transaction.add(R.id.id_content,mFragSystem,"system");
        }

        if(null==mFragChannel){
            mFragChannel=new Channel108Fragment();
            transaction.add(R.id.id_content,mFragChannel,"channel");
        }

        if(null==mFragMode){
            mFragMode=new Mode108Fragment();
            transaction.add(R.id.id_content,mFragMode,"mode");
        }
        hideFragments(transaction);


        switch (i){
            case 0:
                mTabMode.setBackgroundResource(R.mipmap.bottombtn2);
                mTabChannel.setBackgroundResource(R.mipmap.bottombtn1);
                mTabSystem.setBackgroundResource(R.mipmap.bottombtn1);
                if(null==mFragMode){
                    mFragMode=new Mode108Fragment();
                    transaction.add(R.id.id_content,mFragMode);
                }
                else{
                    transaction.show(mFragMode);
                }
                // InitData runs before commit, and commit only schedules the transaction, so the
                // fragment reloads before the show takes effect.
                mFragMode.InitData();
                break;
            case 1:
                mTabMode.setBackgroundResource(R.mipmap.bottombtn1);
                mTabChannel.setBackgroundResource(R.mipmap.bottombtn2);
                mTabSystem.setBackgroundResource(R.mipmap.bottombtn1);
                if(null==mFragChannel){
                    mFragChannel=new Channel108Fragment();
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
                    mFragSystem=new System108Fragment();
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
            MainAc.setClass(Setting108Activity.this, MainActivity.class);
            startActivity(MainAc);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Turns broadcast byte messages into UI updates. The "message" extra must hold at least five
     * bytes: byte 0 is the command and bytes 1 to 4 are its arguments. Commands are compared as
     * signed Java bytes, so -64 matches the byte 0xC0.
     */
    public class Setting108BroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            byte[] message=intent.getByteArrayExtra("message");
            byte cmd=message[0];
            byte arg1=message[1];
            byte arg2=message[2];
            byte arg3=message[3];
            byte arg4=message[4];
            // Connection state: arg1 equal to 1 shows the connected icon, label and color, and any
            // other value shows the disconnected ones.
            if(cmd==-32){
                //text update
                if(1==arg1) {
                    imgwifi.setImageResource(R.mipmap.connectbtn_on);
                    wifiState.setText(R.string.connected_str);
                    wifiState.setTextColor(getColor(R.color.connect));
                }else{
                    imgwifi.setImageResource(R.mipmap.connectbtn_off);
                    wifiState.setText(R.string.disconnected_str);
                    wifiState.setTextColor(getColor(R.color.disconnect));
                }
            }
            else if(cmd==-64){
                //text update
                if(nTable==0)
                    mFragMode.InitData();
                // For a -64 message exactly one of these checks matches, so only the visible tab
                // reloads. Hidden tabs catch up when selectTab calls InitData on them.
                if(nTable==1)
                    mFragChannel.InitData();
                if(nTable==2)
                    mFragSystem.InitData();
                // Same language check as onStart, so a language change on the device relabels all
                // tabs without leaving the screen.
                if(DefData.m_Language!= DefData.SysData108.getLanguage()) {
                    if(null!=mFragMode)
                        mFragMode.InitText();
                    if(null!=mFragChannel)
                        mFragChannel.InitText();
                    if(null!=mFragSystem)
                        mFragSystem.InitText();
                    InitText();
                }
                DefData.m_Language= DefData.SysData108.getLanguage();
            }
            else if(cmd==-63){
                // -63, like -78 below, matters only to the channel tab and is ignored while
                // another tab is shown.
                if(1==nTable)
                    mFragChannel.InitData();
            }
            else if(cmd==-78){
                if(nTable==1) {
                    mFragChannel.InitData();
                }
            }
            else if(cmd==-80) {
                // Applies only when arg4 is 1. The mode fragment's loading indicator closes
                // whenever arg2 is positive, even if another tab is visible. Because bytes are
                // signed, an arg2 of 0x90 reads as -112 and leaves it open.
                if(1==arg4){
                    //text update
                    if(nTable==0) {
                        mFragMode.InitData();
                    }
                    if(arg2>0)
                        mFragMode.closeLoading();
                }
            }
            else if(cmd==-87) {
                // Voltage readings update the mode or channel tab, whichever is visible; the
                // system tab ignores them.
                if (nTable == 0) {
                    mFragMode.Update_Valtage();
                }else if(1==nTable){
                    mFragChannel.Update_valtage();
                }
            }
        }
    }
}

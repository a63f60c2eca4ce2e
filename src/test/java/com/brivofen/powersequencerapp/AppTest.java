/*
 * What the app does, each part through MainActivity and the settings screen it opens, against
 * the device stand-in on a free loopback port, for both kinds of device.
 */
package com.brivofen.powersequencerapp;

import static com.brivofen.powersequencerapp.AppDriver.await;
import static com.brivofen.powersequencerapp.AppDriver.awaitShown;
import static com.brivofen.powersequencerapp.AppDriver.click;
import static com.brivofen.powersequencerapp.AppDriver.open;
import static com.brivofen.powersequencerapp.AppDriver.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.brivofen.powersequencerapp.comunicate.ManageClientConServer;
import com.brivofen.powersequencerapp.struct.DefData;
import com.brivofen.powersequencerapp.struct.Sys;
import com.brivofen.powersequencerapp.struct.Sys108;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import stubs.DeviceStub;

/**
 * Runs each case through AppDriver against DeviceStub instances, most cases once for each kind in
 * KINDS. devices keeps every DeviceStub a test creates so closeAll can close them all. closeAll
 * also ends the shared session and clears ManageClientConServer.clent, because that static field
 * would otherwise carry over into the next test.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * false is a standard device and true is a 108, so every loop checks the standard device
     * first.
     */
    private static final boolean[] KINDS = {false, true};
    private final List<DeviceStub> devices = new ArrayList<>();

    private DeviceStub device(boolean is108) throws IOException {
        // Port 0 is passed, and the test reads the actual port back through port().
        DeviceStub device = new DeviceStub(0, is108);
        devices.add(device);
        return device;
    }

    private Activity open(DeviceStub device) throws Exception {
        return AppDriver.open("127.0.0.1:" + device.port());
    }

    @After
    public void closeAll() throws IOException {
        if (ManageClientConServer.clent != null) {
            ManageClientConServer.clent.CloseSession();
            // Clearing clent matters because emptyAddressShowsTheKeyboardAndSendsNothing expects
            // it to be null.
            ManageClientConServer.clent = null;
        }
        for (DeviceStub device : devices) {
            device.close();
        }
    }

    @Test
    public void connectOpensTheScreenOfTheDevicesKindWithItsHeader() throws Exception {
        Activity screen = open(device(false));
        assertEquals(SettingActivity.class, screen.getClass());
        awaitShown(screen, "connected\nSequencer (Master)\n");
        // A second session is opened in the same test. MainActivity.Connect closes the first one
        // before it starts.
        screen = open(device(true));
        assertEquals(Setting108Activity.class, screen.getClass());
        awaitShown(screen, "connected\nSequencer 108 (Master)\n");
        assertEquals(screen.getColor(R.color.connect), ((TextView) screen.findViewById(R.id.wifi_state)).getCurrentTextColor());
    }

    @Test
    public void emptyAddressShowsTheKeyboardAndSendsNothing() {
        MainActivity main = AppDriver.connect("");
        // clent is still null because Connect returned before making a session, and closeAll
        // cleared it after the earlier test.
        assertNull(ManageClientConServer.clent);
        assertTrue(shadowOf(main.getSystemService(InputMethodManager.class)).isSoftInputVisible());
    }

    @Test
    public void addressWhereNothingListensShowsTheFailureAndStays() throws IOException {
        int port;
        // The port is bound and then released, so nothing listens there. The connection is
        // refused, and MainActivity's failure branch shows the toast.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        MainActivity main = AppDriver.connect("127.0.0.1:" + port);
        String failed = main.getString(R.string.network_failed_str);
        await(() -> failed.equals(ShadowToast.getTextOfLatestToast()), () -> failed);
        // After a failure no settings screen is started.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void eachTabShowsTheDevicesData() throws Exception {
        for (boolean is108 : KINDS) {
            ActivityController<? extends Activity> controller = AppDriver.screen("127.0.0.1:" + device(is108).port());
            Activity screen = controller.get();
            awaitShown(screen, "Mode: Off\nVoltage: 230 V\n");
            // Only the mode tab is visible at first, so the hidden channel and system texts are
            // left out of shown.
            assertFalse(shown(screen).contains("CH1:") || shown(screen).contains("Device ID"));
            // Recreated, the screen keeps the fragments that it restores and adds none.
            screen = controller.recreate().get();
            // After recreate the screen must hold exactly the three restored tabs. If it added new
            // fragments on top, the count would rise.
            assertEquals(3, ((FragmentActivity) screen).getSupportFragmentManager().getFragments().size());
            awaitShown(screen, "Mode: Off\nVoltage: 230 V\n");
            // The first and last "Mode: " match only when a single mode tab is on screen.
            assertEquals(shown(screen).indexOf("Mode: "), shown(screen).lastIndexOf("Mode: "));
            click(screen, R.id.id_tab_channel);
            // The expected data gives channel n a delay of n seconds and puts the voltage above
            // the channel lines.
            awaitShown(screen, "Voltage: 230 V\nCH1: Off, delay 1 s\n");
            awaitShown(screen, "CH14: Off, delay 14 s\n");
            click(screen, R.id.id_tab_system);
            // The device name of a 108 ends in " 108". Both kinds report device id 1 and English.
            awaitShown(screen, "Name: Sequencer" + (is108 ? " 108" : "") + "\nDevice ID: 1\nLanguage: English\n");
        }
    }

    @Test
    public void modeCommandSwitchesTheDeviceAndClosesTheLoading() throws Exception {
        for (boolean is108 : KINDS) {
            Activity screen = open(device(is108));
            screen.findViewById(R.id.btnmode).performClick();
            Dialog loading = ShadowDialog.getLatestDialog();
            // The click opens the dialog at once, before any answer from the device.
            assertTrue(loading.isShowing());
            // The dialog closes only after the device has answered. The mode then reads On, and so
            // do channels 1 and 14.
            await(() -> !loading.isShowing(), () -> "the loading to close");
            awaitShown(screen, "Mode: On\n");
            click(screen, R.id.id_tab_channel);
            awaitShown(screen, "CH1: On, delay 1 s\n");
            awaitShown(screen, "CH14: On, delay 14 s\n");
        }
    }

    @Test
    public void refreshReloadsTheVisibleTab() throws Exception {
        for (boolean is108 : KINDS) {
            Activity screen = open(device(is108));
            // The record is replaced only in DefData, not on the device. The system tab shows
            // Stale and id 9 until a refresh brings back the device's id 1.
            byte[] name = "Stale".getBytes();
            if (is108) {
                DefData.SysData108 = new Sys108((byte) 9, 0, name);
            } else {
                DefData.SysData = new Sys((byte) 9, 0, name);
            }
            click(screen, R.id.id_tab_system);
            awaitShown(screen, "Name: Stale\nDevice ID: 9\n");
            click(screen, R.id.imgrefresh);
            awaitShown(screen, "Device ID: 1\n");
        }
    }

    @Test
    public void connectionToggleAndBackKey() throws Exception {
        for (boolean is108 : KINDS) {
            DeviceStub device = device(is108);
            Activity screen = open(device);
            // imgwifi ends the session, so the header reads disconnected and clent becomes null.
            click(screen, R.id.imgwifi);
            awaitShown(screen, "disconnected\n");
            assertNull(ManageClientConServer.clent);
            click(screen, R.id.wifi_state);
            Intent again = shadowOf(screen).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
            // The tap on wifi_state brings MainActivity back with only
            // FLAG_ACTIVITY_REORDER_TO_FRONT set.
            assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, again.getFlags());

            screen = open(device);
            // The back key must be consumed, end the session, finish the screen and start
            // MainActivity.
            assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            assertNull(ManageClientConServer.clent);
            assertTrue(screen.isFinishing());
            assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void deviceMessagesReachTheOpenScreen() throws Exception {
        for (boolean is108 : KINDS) {
            DeviceStub device = device(is108);
            Activity screen = open(device);
            // Each panel command changes the device's state while the screen is open, and the test
            // waits for the open screen to show each new value.
            device.panel("voltage 231");
            awaitShown(screen, "Voltage: 231 V\n");
            device.panel("mode 1");
            awaitShown(screen, "Mode: On\n");
            click(screen, R.id.id_tab_channel);
            device.panel("relay 3 1");
            awaitShown(screen, "CH3: On, delay 3 s\n");
            device.panel("delay 4 9");
            awaitShown(screen, "CH4: Off, delay 9 s\n");
            device.panel("voltage 232");
            awaitShown(screen, "Voltage: 232 V\n");
            // When the device closes, the reader sees the link end and reports it, so the header
            // turns to disconnected.
            device.close();
            awaitShown(screen, "disconnected\n");
        }
        // Without a link, the standard screen's refresh warns.
        DeviceStub lost = device(false);
        Activity screen = open(lost);
        lost.close();
        awaitShown(screen, "disconnected\n");
        click(screen, R.id.imgrefresh);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void labelsFollowTheDevicesLanguage() throws Exception {
        for (boolean is108 : KINDS) {
            DeviceStub device = device(is108);
            Activity screen = open(device);
            device.panel("language 1");
            // Language 1 switches the app's resources to Chinese, so both the mode text and the
            // tab titles change.
            awaitShown(screen, "模式：关\n");
            awaitShown(screen, "模式\n通道\n系统\n");
            device.panel("language 0");
            awaitShown(screen, "Mode: Off\n");
            awaitShown(screen, "Mode\nChannel\nSystem\n");
            device.panel("language 1");
            // A newly opened screen shows Chinese as well, because its first full data carries
            // language 1 again.
            awaitShown(open(device), "模式：关\n");
            awaitShown(open(device), "模式\n通道\n系统\n");
        }
    }
}

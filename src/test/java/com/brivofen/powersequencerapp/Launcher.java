/*
 * Starts the app in Robolectric, its host here, against a device at -Daddress=HOST:PORT, and prints
 * what each tab of the settings screen that opens shows. Not part of the test suite:
 * mvn -q test -Dtest=Launcher -Daddress=127.0.0.1:7000
 */
package com.brivofen.powersequencerapp;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void run() throws Exception {
        Activity screen = AppDriver.open(System.getProperty("address"));
        System.out.println(screen.getClass().getSimpleName());
        for (int tab : new int[]{R.id.id_tab_mode, R.id.id_tab_channel, R.id.id_tab_system}) {
            AppDriver.click(screen, tab);
            System.out.println("----\n" + AppDriver.shown(screen));
        }
    }
}

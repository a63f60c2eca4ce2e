/*
 * Drives the app in Robolectric as a user would: types an address into MainActivity, connects,
 * opens the settings screen that it starts, and reads the texts that a screen shows.
 */
package com.brivofen.powersequencerapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

class AppDriver {

    /** Runs the main looper until the condition holds, for five seconds at most. */
    static void await(BooleanSupplier condition, Supplier<String> what) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what.get());
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static MainActivity connect(String address) {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((EditText) main.findViewById(R.id.edtaddress)).setText(address);
        main.findViewById(R.id.btnconnect).performClick();
        return main;
    }

    /** Connects and opens the settings screen that MainActivity starts. */
    static Activity open(String address) throws ClassNotFoundException {
        return screen(address).get();
    }

    static ActivityController<? extends Activity> screen(String address) throws ClassNotFoundException {
        MainActivity main = connect(address);
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null, () -> "a settings screen");
        Class<? extends Activity> screen = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, next[0]).setup();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts that are on screen, one a line, from top to bottom. */
    static String shown(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.isShown()) {
            if (view instanceof TextView) {
                out.append(((TextView) view).getText()).append('\n');
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    collect(((ViewGroup) view).getChildAt(i), out);
                }
            }
        }
    }

    static void awaitShown(Activity activity, String text) {
        await(() -> shown(activity).contains(text), () -> "\"" + text + "\" on a screen that shows:\n" + shown(activity));
    }
}

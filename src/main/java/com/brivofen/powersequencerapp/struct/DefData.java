/*
 * Keeps app-wide state in static fields shared by all screens: connection type and device, 14-slot
 * channel option and relay arrays, system and mode records, protection flags and a timer, plus
 * soft-keyboard helpers for an EditText.
 */
package com.brivofen.powersequencerapp.struct;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.Timer;

public class DefData {
    public static String strVersion = "1.1.3";
    /**
     * Holds one of the CONNTYPE values and starts at ConnType_NULL.
     */
    public static int nConnType = CONNTYPE.ConnType_NULL;
    public static String ConnDevice = "";
    public static short nSendChData = 0;
    /**
     * The array starts with 14 null slots, so each Option must be assigned before it is read.
     */
    public static Option[] ChData = new Option[14];
    public static byte[] RelayStatus = new byte[14];
    public static Sys SysData;
    public static Sys108 SysData108;
    public static ModeData Mode;
    public static int nProducttype;
    public static int m_Language = 0;
    public static int m_cCascade = 0;
    public static byte g_cOverCurrentProtect = 0;
    public static byte g_cOverVoltageProtect = 0;
    public static byte CurProduct = 0x5e;
    public static Timer timer;

    public interface CONNTYPE{
        int ConnType_NULL = 0;
        int ConnType_Network = 1;
        int ConnType_Remote = 2;
    }


    /**
     * 显示虚拟键盘
     */
    public static void ShowKeyboard(Context context, EditText v) {
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Focus comes first so showSoftInput has a focused view to open the keyboard for.
            v.requestFocus();
            imm.showSoftInput(v, 0);
        }
    }

    /**
     * 隐藏虚拟键盘
     */
    public static void hideKeyboard(Context mContext, EditText v) {
        final InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view's window token is needed, so hiding runs only when a view is given and input is
        // active.
        if (imm.isActive() && v != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

}

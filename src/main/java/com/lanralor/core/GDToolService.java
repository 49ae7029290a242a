/*
 * Holds device facts for the SDK. One shared instance carries ANDROID_ID, which stays null until
 * Init runs with an activity. The static helpers read the locale, package name, telephony id and
 * IP on demand and post Toasts to the UI thread. GDServerConnect.post reads ANDROID_ID on every
 * request and sends "" while it is still null.
 */
package com.lanralor.core;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

/**
 * Device facts and tips shared by the SDK. Init fills ANDROID_ID from the activity.
 */
public class GDToolService {
    private static GDToolService _instance;

    public String ANDROID_ID;

    /**
     * Created on first call; later calls return the same object, so the value Init stores is seen
     * everywhere.
     */
    public static GDToolService getInstance() {
        if (_instance == null) {
            _instance = new GDToolService();
        }
        return _instance;
    }

    public void Init(Activity activity) {
        ANDROID_ID = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Shows the text as a short Toast on the activity's UI thread.
     */
    public static void showTip(final Activity activity, final String msg) {
        // runOnUiThread shows the Toast at once when called on the UI thread and posts it
        // otherwise, so any thread may call this.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** The language code of the device's locale, such as "en" or "zh". */
    public static String getMobileLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getPkName(Context context) {
        return context.getPackageName();
    }

    /**
     * The telephony device id, or null where the platform refuses it (from Android 10 on, and
     * without READ_PHONE_STATE).
     */
    public static String getIMEI(Context context) {
        try {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return telephony.getDeviceId();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The first IPv4 address of an interface that is up and not the loopback, or "" when there
     * is none.
     */
    public static String getIp(Context context) {
        try {
            // Interfaces and addresses are taken in the order the platform lists them, so when
            // Wi-Fi and mobile are both up either address may be returned. IPv6 addresses are
            // skipped.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}

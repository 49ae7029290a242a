/*
 * Reads the hardware address of the interface named wlan0 and formats it as colon-separated hex.
 */
package com.lanralor.core;

import java.net.NetworkInterface;

public class MacUtils {
    /**
     * The Wi-Fi interface's hardware address as "aa:bb:cc:dd:ee:ff", or "" when there is none
     * or the platform hides it.
     */
    public static String getMac() {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] address = wlan == null ? null : wlan.getHardwareAddress();
            if (address == null) {
                return "";
            }
            StringBuilder mac = new StringBuilder();
            for (byte b : address) {
                // A colon goes before every byte but the first, so six bytes give 17 characters;
                // masking keeps negative bytes at two digits.
                if (mac.length() > 0) {
                    mac.append(':');
                }
                mac.append(String.format("%02x", b & 0xff));
            }
            return mac.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}

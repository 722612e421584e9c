/*
 * Produces one device-wide UUID, held in a static field shared by every instance. The constructor
 * fills it once per process. It reuses the value stored under device_id in the device_id.xml
 * preferences, or else derives one through readUUID and stores it; readUUID tries the secure
 * ANDROID_ID, then the Wi-Fi MAC address, then a random UUID. getDeviceUuid returns the field, and
 * if it is still null it assigns a random UUID, which later constructors keep without reading or
 * writing preferences.
 */
package syvino.framework.configurations;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.google.common.base.Strings;

import syvino.framework.diagnostics.LogManager;

import java.util.UUID;

/**
 * Device UUID generator.
 */
public class DeviceUuidFactory
{
    protected static transient UUID uuid = null;

    public DeviceUuidFactory(Context context)
    {
        if (null == uuid) {
            // Double-checked lock on the class, so concurrent first constructions run the
            // preference read and write only once; the inner check sees the value set by whichever
            // thread got the lock first.
            synchronized (DeviceUuidFactory.class) {
                if (null == uuid) {
                    try {
                        final SharedPreferences prefs = context.getSharedPreferences("device_id.xml", 0);
                        final String storedDeviceId = prefs.getString("device_id", null);
                
                        if (null == storedDeviceId) {
                            uuid = readUUID(context);
                            // commit writes synchronously, so the next process start reads this
                            // value back instead of deriving it again.
                            prefs.edit().putString("device_id", uuid.toString()).commit();
                        }
                        else {
                            uuid = UUID.fromString(storedDeviceId);
                        }
                    }
                    catch (Throwable e) {
                        LogManager.logError(e, "Exception while constructing DeviceUuidFactory");
                        // A malformed stored string makes UUID.fromString throw while uuid is
                        // still null, which gives a random UUID that is not stored; if readUUID
                        // succeeded but commit threw, the derived value is kept.
                        if (null == uuid) {
                            uuid = UUID.randomUUID();
                        }
                    }
                }
            }
        }
    } // DeviceUuidFactory() --[ context: Context ]--

    public static UUID getDeviceUuid()
    {
        if (null == uuid) {
            uuid = UUID.randomUUID();
        }
        return uuid;
    } // getDeviceUuid() : UUID

    private static UUID readUUID(Context context)
    {
        String computedDeviceId = Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

        // A null or empty ANDROID_ID, or this one fixed value, is treated as unusable, and the
        // Wi-Fi MAC address is tried instead.
        if ((Strings.isNullOrEmpty(computedDeviceId)) ||
            ("9774d56d682e549c".equals(computedDeviceId))
            ) {
            try {
                computedDeviceId = getWifiMacAddress(context);
            }
            catch (Throwable thr) {
                computedDeviceId = null;
                LogManager.logWarning(thr, "Failed to get mac address from the Wifi manager.");
            }
        }

        UUID computedUUID = null;
        if ((!Strings.isNullOrEmpty(computedDeviceId)) && (null != computedDeviceId)) {
            try {
                // Name-based UUID from the UTF-8 bytes, so the same identifier string yields the
                // same UUID on every run.
                computedUUID = UUID.nameUUIDFromBytes(computedDeviceId.getBytes("utf8"));
            }
            catch (Throwable e) {
                LogManager.logWarning(e, "Failed to construct UUID from computed device identifier %s.", computedDeviceId);
            }
        }

        if (null == computedUUID) {
            computedUUID = UUID.randomUUID();
        }
        return computedUUID;
    } // readUUID() --[ context: Context ] : UUID--

    private static String getWifiMacAddress(Context context)
    {
        // Stays null when the context is null, the permission is denied, the Wi-Fi manager or
        // connection info is missing, or any step throws.
        String result = null;

        if (null == context) {
            return result;
        }
        
        try {
            // Make sure the caller has granted permission to access the Wifi Manager.
            if (PackageManager.PERMISSION_DENIED == context.checkCallingOrSelfPermission("android.permission.ACCESS_WIFI_STATE")) {
                return null;
            }

            WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (null != wifiMan) {
                WifiInfo wifiInfo = wifiMan.getConnectionInfo();
                if (null != wifiInfo) {
                    result = wifiInfo.getMacAddress();
                }
            }
        }
        catch (Throwable e) {
            LogManager.logWarning(e, "Failed to get MAC address");
        }

        return result;
    } // getWifiMacAddress() --[ context: Context ] : String--
    
} // class DeviceUuidFactory

/*
 * Gathers facts about the device and the running app for a Unity game: identifiers, free memory,
 * CPU layout and frequencies, app version and package name. Every method is independent and keeps
 * no state, so calls can come in any order. Most methods reach the system through the static
 * UnityPlayer.currentActivity, which must already be set. String getters turn a null into "", and
 * most of them catch exceptions and log them. CPU figures come from Linux sysfs files under
 * /sys/devices/system/cpu.
 */
package sm.analytics;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.unity3d.player.UnityPlayer;

import java.io.RandomAccessFile;

public class InfoHelper {
    /**
     * Holds no fields, so any instance behaves the same as any other.
     */
    public InfoHelper() {
        UnityLog("Constructir");
    }

    /**
     * Used by the catch blocks to report a failure under the "Unity" debug tag instead of throwing
     * it back to the caller.
     */
    private void UnityLog(String message) {
        Log.d("Unity", message);
    }

    public long GetFreeSystemMemorySize() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager)UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null)
            return 0L;
        activityManager.getMemoryInfo(mi);

        // availMem is in bytes, and dividing by 0x100000 (1,048,576) gives whole MiB, so
        // 3,221,225,472 bytes becomes 3072. A missing ActivityManager gives 0.
        return mi.availMem / 0x100000L;
    }

    public long GetFreeInternalMemorySize() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = statFs.getBlockSize();
        long availableBlocks = statFs.getAvailableBlocks();
        // Unlike GetFreeSystemMemorySize, this result stays in bytes: 4096-byte blocks × 500,000
        // free blocks = 2,048,000,000.
        return blockSize * availableBlocks;
    }

    public String GetAndroidID() {
        // Settings.Secure.getString returns null when the key has no value, and that null is
        // turned into "".
        String result = Settings.Secure.getString(UnityPlayer.currentActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (result == null)
            return "";
        return result;
    }

    public String GetSerialNumber() {
        if (Build.SERIAL == null)
            return "";
        return Build.SERIAL;
    }

    /**
     * Does the same lookup as GetIMEI but has no try block, so an exception from getDeviceId
     * reaches the caller instead of becoming "".
     */
    public String GetDeviceID() {
        TelephonyManager telephonyManager =  (TelephonyManager)UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null)
            return "";

        String result = telephonyManager.getDeviceId();
        if (result == null)
            return "";

        return result;
    }

    public String GetCPUABI() {
        if (Build.CPU_ABI == null)
            return "";
        return Build.CPU_ABI;
    }

    public String GetDeviceManufacturer() {
        if (Build.MANUFACTURER == null)
            return "";
        return Build.MANUFACTURER;
    }

    public String GetDeviceModel() {
        if (Build.MODEL == null)
            return "";
        return Build.MODEL;
    }

    public String GetGameVersion() {
        try {
            // Flags of 0 ask for no extra package details. A NameNotFoundException lands in the
            // catch below and yields "".
            String result =  UnityPlayer.currentActivity.getPackageManager().getPackageInfo(UnityPlayer.currentActivity.getPackageName(), 0).versionName;
            if (result == null)
                return "";
            return result;
        }
        catch (Exception exception)
        {
            UnityLog("Exceprion: " + exception.getMessage());
        }

        // Reached only after the catch has logged an exception.
        return "";
    }

    public String GetBundleID() {
        try {
            String result = UnityPlayer.currentActivity.getPackageName();
            if (result == null)
                return "";
            return result;
        }
        catch (Exception exception)
        {
            UnityLog("Exceprion: " + exception.getMessage());
        }

        return "";
    }

    public String GetAdvertisingID() {
        try {
            // The Play services client can throw, for example when it is called on the main thread
            // or Play services is absent. Any such failure is logged and returns "".
            String result =  AdvertisingIdClient.getAdvertisingIdInfo(UnityPlayer.currentActivity).getId();
            if (result == null)
                return "";
            return result;
        }
        catch (Exception exception)
        {
            UnityLog("Exceprion: " + exception.getMessage());
        }

        return "";
    }

    public String GetIMEI() {
        try {
            TelephonyManager telephonyManager = (TelephonyManager)UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager == null)
                return "";

            String result = telephonyManager.getDeviceId();
            if (result == null)
                return "";

            return result;
        }
        catch (Exception exception)
        {
            UnityLog("Exceprion: " + exception.getMessage());
        }

        return "";
    }

    public String GetWifiMacAddress() {
        try {
            // The WIFI_SERVICE is taken from the application context rather than from the activity
            // itself.
            WifiManager wifiManager = (WifiManager) UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null)
                return "";

            WifiInfo connInfo = wifiManager.getConnectionInfo();
            if (connInfo == null)
                return "";

            String result = connInfo.getMacAddress();
            if (result == null)
                return "";

            return result;
        }
        catch (Exception exception)
        {
            UnityLog("Exceprion: " + exception.getMessage());
        }

        return "";
    }

    public String GetBluetoothMacAddress() {
        try {
            // getDefaultAdapter returns null on hardware without Bluetooth, which leads to "".
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter == null)
                return "";

            String result = bluetoothAdapter.getAddress();
            if (result == null)
                return "";

            return result;
        }
        catch (Exception exception)
        {
            UnityLog("Exceprion: " + exception.getMessage());
        }

        return "";
    }

    public int GetCPUMaxScalingFrequence() {
        long result = -1L;

        try {
            RandomAccessFile randomAccessFile = new RandomAccessFile("/sys/devices/system/cpu/cpu0/cpufreq/scaling_max_freq", "r");
            String content  = randomAccessFile.readLine();
            randomAccessFile.close();
            result = Long.parseLong(content);
        }
        catch (Exception exception)
        {
            UnityLog("Exceprion: " + exception.getMessage());
            result = -1L;
        }

        // cpufreq files report kHz, so dividing by 1000 gives MHz: 1,804,800 becomes 1804. On
        // failure, -1 / 1000 truncates to 0, so callers see 0 rather than -1.
        return (int)(result / 1000L);
    }

    /**
     * Reads the current scaling frequency of core 0 only, and converts it to MHz the same way as
     * GetCPUMaxScalingFrequence.
     */
    public int GetCPUCurScalingFrequence() {
        long result = -1L;

        try {
            RandomAccessFile randomAccessFile = new RandomAccessFile("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq", "r");
            String content  = randomAccessFile.readLine();
            randomAccessFile.close();
            result = Long.parseLong(content);
        }
        catch (Exception exception)
        {
            UnityLog("Exceprion: " + exception.getMessage());
            result = -1L;
        }

        return (int)(result / 1000L);
    }

    public int GetCPUMaxFrequence(final int coreIndex) {
        long result = -1L;

        try {
            // coreIndex goes straight into the path. A core that does not exist makes the file
            // open fail, which is caught and returns 0. This file holds the hardware limit, not
            // the scaling limit.
            RandomAccessFile randomAccessFile = new RandomAccessFile("/sys/devices/system/cpu/cpu" + coreIndex + "/cpufreq/cpuinfo_max_freq", "r");
            String content  = randomAccessFile.readLine();
            randomAccessFile.close();
            result = Long.parseLong(content);
        }
        catch (Exception exception)
        {
            UnityLog("Exceprion: " + exception.getMessage());
            result = -1L;
        }

        return (int)(result / 1000L);
    }

    public int GetCPUCoresCount() {
        // Stays -1 when the file cannot be read or parsed, for example when readLine returns null
        // at end of file. This differs from the frequency methods, which return 0.
        int result = -1;

        try {
            RandomAccessFile randomAccessFile = new RandomAccessFile("/sys/devices/system/cpu/present", "r");
            String content  = randomAccessFile.readLine();
            randomAccessFile.close();
            // The file holds a range such as "0-7" (or "0" on one core); the count is the last index plus one.
            result = Integer.parseInt(content.substring(content.indexOf("-") + 1)) + 1;
        }
        catch (Exception exception)
        {
            UnityLog("Exceprion: " + exception.getMessage());
        }

        return result;
    }
}

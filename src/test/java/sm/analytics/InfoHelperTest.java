/*
 * Checks what InfoHelper reports under Robolectric: memory and storage sizes, device and network
 * identifiers, Build fields, package data and CPU values. Each test sets up the shadowed services
 * of one activity and compares the helper's output with known inputs. A missing value becomes an
 * empty string, except for GetDeviceID, which throws without permission. The CPU checks read the
 * real sysfs files of the machine running the tests.
 */
package sm.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class InfoHelperTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final InfoHelper helper;

    public InfoHelperTest() {
        // Field initializers run before the constructor body, so the activity exists here; it
        // becomes the player's current activity before the helper is made.
        UnityPlayer.currentActivity = activity;
        helper = new InfoHelper();
    }

    @Test
    public void memoryIsInMebibytesAndInternalStorageInBytes() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // 3,221,225,472 bytes divided by 1,048,576 gives the 3072 expected below.
        memoryInfo.availMem = 3_221_225_472L;
        shadowOf(activity.getSystemService(ActivityManager.class)).setMemoryInfo(memoryInfo);
        // The arguments are total, free and available block counts. The expected 4,096,000,000 is
        // the 1,000,000 available blocks times ShadowStatFs's 4096-byte block.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 2_000_000, 1_500_000, 1_000_000);

        assertEquals(3072L, helper.GetFreeSystemMemorySize());
        assertEquals(4_096_000_000L, helper.GetFreeInternalMemorySize());
    }

    @Test
    public void identifiersComeBackAndMissingOnesAreEmpty() {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // A null SERIAL must come back as "".
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", null);
        TelephonyManager telephony = activity.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setDeviceId("356938035643809");
        shadowOf(activity.getApplicationContext().getSystemService(WifiManager.class).getConnectionInfo())
                .setMacAddress("02:00:00:aa:bb:cc");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress("00:11:22:33:44:55");

        assertEquals("a1b2c3", helper.GetAndroidID());
        assertEquals("", helper.GetSerialNumber());
        assertEquals("356938035643809", helper.GetDeviceID());
        assertEquals("356938035643809", helper.GetIMEI());
        assertEquals("02:00:00:aa:bb:cc", helper.GetWifiMacAddress());
        assertEquals("00:11:22:33:44:55", helper.GetBluetoothMacAddress());

        shadowOf(telephony).setReadPhoneStatePermission(false);
        // Without phone-state permission GetDeviceID throws, while GetIMEI returns "" instead.
        assertThrows(SecurityException.class, helper::GetDeviceID);
        assertEquals("", helper.GetIMEI());
    }

    @Test
    public void deviceComesFromBuild() {
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setModel("Phone 7");
        // A null CPU_ABI must also come back as "".
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", null);

        assertEquals("Acme", helper.GetDeviceManufacturer());
        assertEquals("Phone 7", helper.GetDeviceModel());
        assertEquals("", helper.GetCPUABI());
    }

    @Test
    public void appVersionAndBundleIdComeFromThePackage() {
        assertEquals("1.0", helper.GetGameVersion());
        // The bundle id is the package name of the test application.
        assertEquals("org.talbelio.swordplay.resources", helper.GetBundleID());

        // Once the package is gone, the version lookup fails and the helper returns "".
        shadowOf(activity.getPackageManager()).removePackage(activity.getPackageName());
        assertEquals("", helper.GetGameVersion());
    }

    private static long readSysfs(String path) throws Exception {
        // A missing file gives -1. Integer division truncates -1 / 1000 to 0, which matches the 0
        // the helper gives for a missing file.
        return new File(path).exists() ? Long.parseLong(Files.readString(Path.of(path)).trim()) : -1L;
    }

    @Test
    public void cpuValuesAreReadFromThisMachine() throws Exception {
        // The present file holds a range such as "0-7". The text after the last '-' gives "7",
        // plus 1 is 8 cores. A single "0" has no '-', so substring(0) gives "0" and 1 core.
        String present = Files.readString(Path.of("/sys/devices/system/cpu/present")).trim();
        assertEquals(Integer.parseInt(present.substring(present.lastIndexOf('-') + 1)) + 1, helper.GetCPUCoresCount());
        // kHz become MHz; a missing file gives 0
        assertEquals(readSysfs("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq") / 1000, helper.GetCPUMaxFrequence(0));
        assertEquals(readSysfs("/sys/devices/system/cpu/cpu0/cpufreq/scaling_max_freq") / 1000, helper.GetCPUMaxScalingFrequence());
        // A core index this high has no cpufreq file, so the result is 0.
        assertEquals(0, helper.GetCPUMaxFrequence(100_000));
    }
}

/*
 * Runs every test twice, once for each package copy of Tool, SystemUtil and FilePacker. The
 * classes are reached by name through UnityHost.call, as Unity's C# reaches them. Before each
 * test, Tool's static filePacker is cleared, the NetWorkTypeUtil fields are zeroed and a fresh
 * activity is started. Unpacking runs on another thread and is followed by polling GetUnpackInfo
 * until it answers null. The bundled packs are a.pack, which is 62 bytes of three records, and
 * b.pack, which is 18 bytes.
 */
package com.caltetro.unity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.CellSignalStrengthLte;
import android.telephony.TelephonyManager;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.shadows.SignalStrengthBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.caltetro.unity.ProjectActivityTest.last;
import static com.caltetro.unity.ProjectActivityTest.unity;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tool, SystemUtil and FilePacker, each in both copies: com.caltetro.unity and com.unity3d.player. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ToolTest {
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> packages() {
        return Arrays.asList(new Object[] {"com.caltetro.unity"}, new Object[] {"com.unity3d.player"});
    }

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final String pkg;
    private ProjectActivity activity;

    public ToolTest(String pkg) {
        this.pkg = pkg;
    }

    @Before
    public void launch() throws Exception {
        // Clears the packer a previous test may have left, so GetUnpackInfo starts with no unpack
        // in progress.
        ReflectionHelpers.setStaticField(Class.forName(pkg + ".Tool"), "filePacker", null);
        // These fields are static and shared by both parameter runs, so they are zeroed before
        // each test.
        NetWorkTypeUtil.CurLevel = 0;
        NetWorkTypeUtil.CellularType = 0;
        activity = ProjectActivityTest.start();
    }

    private Object tool(String method, String... args) throws Exception {
        return UnityHost.call(pkg + ".Tool", method, args);
    }

    /** Packed records: a little-endian name length, the name, a little-endian data length, the data. */
    static byte[] records(String... namesAndData) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String part : namesAndData) {
            byte[] bytes = part.getBytes(StandardCharsets.UTF_8);
            out.writeBytes(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(bytes.length).array());
            out.writeBytes(bytes);
        }
        return out.toByteArray();
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Polls GetUnpackInfo as Unity does until it answers null, and gives its last answer. */
    private String pollUntilDone() throws Exception {
        // The loop sleeps 5 ms after each non-null answer and fails the test after 10 seconds. It
        // returns null if the very first poll already answers null.
        String last = null;
        long deadline = System.currentTimeMillis() + 10000;
        for (String info; (info = (String) tool("GetUnpackInfo")) != null; Thread.sleep(5)) {
            last = info;
            assertTrue("unpacking did not finish", System.currentTimeMillis() < deadline);
        }
        return last;
    }

    @Test
    public void deviceInfoIsSentToUnity() throws Exception {
        ShadowBuild.setModel("Model 7");
        ShadowBuild.setBrand("Brandy");
        ShadowBuild.setVersionRelease("15");
        for (String method : new String[] {"getSystemLanguage", "getSystemVersion", "getSystemModel", "getDeviceBrand"}) {
            UnityHost.call(pkg + ".SystemUtil", method, "");
        }

        assertEquals(List.of("GameRoot.ReceiveFromSDK {\"cmd\":\"getSystemLanguage\",\"value\":\"en\"}",
                "GameRoot.ReceiveFromSDK {\"cmd\":\"getSystemVersion\",\"value\":\"15\"}",
                "GameRoot.ReceiveFromSDK {\"cmd\":\"getSystemModel\",\"value\":\"Model 7\"}",
                "GameRoot.ReceiveFromSDK {\"cmd\":\"getDeviceBrand\",\"value\":\"Brandy\"}"), unity());
    }

    @Test
    public void readFileGivesTheAssetOrNull() throws Exception {
        assertArrayEquals(records("c.txt", "third"), (byte[]) tool("ReadFile", "pack/b.pack"));
        // A missing asset gives null rather than an exception.
        assertNull(tool("ReadFile", "pack/none.pack"));
    }

    @Test
    public void unpackFileWritesTheRecordsOnAThreadAndReportsTheEndOnce() throws Exception {
        // Gives the data partition real free space so that the space check does not refuse the
        // unpack.
        UnityHost.realFreeSpace();
        File folder = temp.newFolder();

        // 0 only means the unpack was started; the records are written on another thread.
        assertEquals(0, tool("UnpackFile", "pack/a.pack", folder.getPath()));

        // "done,total" in bytes: a.pack has a.txt/hello (18 bytes), sub/dir/b.txt/world! (27
        // bytes) and empty.txt with no data (17 bytes), which sum to 62.
        assertEquals("62,62", pollUntilDone());
        assertEquals("hello", read(new File(folder, "a.txt")));
        assertEquals("world!", read(new File(folder, "sub/dir/b.txt")));
        // A record with zero data bytes creates no file.
        assertFalse(new File(folder, "empty.txt").exists());
    }

    @Test
    public void unpackFolderUnpacksEveryAssetInIt() throws Exception {
        UnityHost.realFreeSpace();
        File folder = temp.newFolder();

        assertEquals(0, tool("UnpackFolder", "pack", folder.getPath()));

        // Both packs in the folder together make 62 + 18 = 80 bytes.
        assertEquals("80,80", pollUntilDone());
        assertEquals("hello", read(new File(folder, "a.txt")));
        assertEquals("third", read(new File(folder, "c.txt")));
    }

    @Test
    public void unpackAnswersMinusTwoWhenSpaceIsShortAndMinusThreeWhenTheAssetIsMissing() throws Exception {
        // The required space is 20 MiB plus the 62 bytes of the pack. Dividing by BLOCK_SIZE
        // rounds down, so this block count falls just short of that amount, and one block more
        // clears it.
        int blocks = (20 * 1024 * 1024 + 62) / ShadowStatFs.BLOCK_SIZE;
        ShadowStatFs.registerStats(Environment.getDataDirectory(), blocks, blocks, blocks);
        String folder = temp.newFolder().getPath();
        assertEquals(-2, tool("UnpackFile", "pack/a.pack", folder));
        assertEquals(-2, tool("UnpackFolder", "pack", folder));
        // A refused unpack leaves nothing to poll.
        assertNull(tool("GetUnpackInfo"));

        ShadowStatFs.registerStats(Environment.getDataDirectory(), blocks + 1, blocks + 1, blocks + 1);
        // With enough space, a missing asset gives -3, while the existing pack still starts with
        // 0.
        assertEquals(-3, tool("UnpackFile", "pack/none.pack", folder));
        assertEquals(0, tool("UnpackFile", "pack/a.pack", folder));
        assertEquals("62,62", pollUntilDone());
    }

    @Test
    public void freeDiskIsTheDataPartitionsAvailableBytes() throws Exception {
        // The arguments are the total, free and available blocks, and GetFreeDisk uses the
        // available count: 25 blocks times BLOCK_SIZE.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 50, 25);
        assertEquals(25L * ShadowStatFs.BLOCK_SIZE, tool("GetFreeDisk"));
    }

    @Test
    public void filePackerUnpacksKeepsSameLengthFilesAndRewritesOthers() throws Exception {
        File folder = temp.newFolder("out");
        // This existing file has the same length as its record "data" (4 bytes), so it is kept
        // with its old content.
        Files.write(new File(folder, "same.txt").toPath(), "KEPT".getBytes(StandardCharsets.UTF_8));
        // This existing file is 6 bytes long against the record's 3 bytes, so it is rewritten.
        Files.write(new File(folder, "other.txt").toPath(), "longer".getBytes(StandardCharsets.UTF_8));
        File pack = temp.newFile();
        Files.write(pack.toPath(), records("same.txt", "data", "other.txt", "new", "zero.txt", "",
                "../outside.txt", "bad", "x/y/deep.txt", "deep"));

        // Reflection is used because the class name differs in each run; this call uses the
        // overload that takes a file path.
        Object packer = Class.forName(pkg + ".FilePacker").getConstructor().newInstance();
        packer.getClass().getMethod("UnPack", String.class, String.class).invoke(packer, pack.getPath(), folder.getPath());

        assertEquals("KEPT", read(new File(folder, "same.txt")));
        assertEquals("new", read(new File(folder, "other.txt")));
        assertFalse(new File(folder, "zero.txt").exists());
        assertEquals("deep", read(new File(folder, "x/y/deep.txt")));
        // Only the com.caltetro.unity copy is held to keeping a "../" record inside the output
        // folder.
        if (pkg.equals("com.caltetro.unity")) {
            assertFalse(new File(temp.getRoot(), "outside.txt").exists());
        }
    }

    @Test
    public void filePackerReadsAStreamThatHandsOutAFewBytesAtATime() throws Exception {
        File folder = temp.newFolder("out");
        Files.write(new File(folder, "same.txt").toPath(), "KEPT".getBytes(StandardCharsets.UTF_8));
        // As network and compressed streams may: short reads and skips, and nothing reported available.
        InputStream trickle = new FilterInputStream(new ByteArrayInputStream(
                records("same.txt", "data", "a.txt", "hello, in pieces", "sub/b.txt", "more"))) {
            // Every read and skip returns at most 3 bytes. Passing over the 4 bytes of same.txt
            // therefore takes at least two calls, and a packer that trusted a single read, skip or
            // available() would lose its place in the stream.
            @Override public int read(byte[] b, int off, int len) throws IOException { return super.read(b, off, Math.min(len, 3)); }
            @Override public long skip(long n) throws IOException { return super.skip(Math.min(n, 3)); }
            @Override public int available() { return 0; }
        };

        Object packer = Class.forName(pkg + ".FilePacker").getConstructor().newInstance();
        packer.getClass().getMethod("UnPack", InputStream.class, String.class).invoke(packer, trickle, folder.getPath());

        assertEquals("KEPT", read(new File(folder, "same.txt")));
        assertEquals("hello, in pieces", read(new File(folder, "a.txt")));
        assertEquals("more", read(new File(folder, "sub/b.txt")));
    }

    @Test
    public void installApkStartsTheInstallerWithAReadGrantAndOtherCommandsAreIgnored() throws Exception {
        // FileProvider keeps its roots for the life of the process; Robolectric gives each test new folders.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // Commands other than installApk start no activity, whether they come as a string or as
        // JSON.
        tool("CmdString", "other", "x");
        tool("CmdJson", "other", "x");
        assertNull(shadowOf(activity).getNextStartedActivity());

        tool("CmdString", "installApk", new File(activity.getFilesDir(), "update.apk").getPath());

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The file under getFilesDir() is shared through the "files" root of the
        // com.caltetro.o.fileProvider authority.
        assertEquals("content://com.caltetro.o.fileProvider/files/update.apk", intent.getData().toString());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // The flags are exactly these two: a new task, and a read grant so the installer can open
        // the content URI.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION, intent.getFlags());
    }

    @Test
    public void isEmulatorAnswersFromTheDeviceChecks() throws Exception {
        // The bare Robolectric device counts as an emulator. Adding a dialer for tel: and a light
        // sensor makes it count as a device.
        assertEquals(true, tool("isEmulator"));

        IntentFilter dial = new IntentFilter(Intent.ACTION_DIAL);
        dial.addDataScheme("tel");
        dial.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName dialer = new ComponentName("com.example.dialer", "com.example.dialer.Dial");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(dialer);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(dialer, dial);
        shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        assertEquals(false, tool("isEmulator"));

        ShadowBuild.setFingerprint("generic/sdk/x86");
        // The generic fingerprint makes it count as an emulator again, even with the dialer and
        // sensor still present.
        assertEquals(true, tool("isEmulator"));
    }

    @Test
    public void networkStateFollowsTheRadioOnceListening() throws Exception {
        // Registers the signal listener; the signal set below is what triggers its callback.
        tool("CmdString", "listeningSignal", "");
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        shadowOf(telephony).setSignalStrength(SignalStrengthBuilder.newBuilder()
                .setCellSignalStrengths(List.of(new CellSignalStrengthLte(-60, -100, -10, 10, 10, 1))).build());

        // The LTE reading comes out as level 2, and NETWORK_TYPE_LTE goes through generation() to
        // 4.
        assertEquals(2, tool("GetSignalStrenth"));
        assertEquals(4, tool("GetCellType"));

        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setRssi(-70);
        // In the shadow, the level is this percentage times (levels - 1): 0.5 × 4 = 2.
        ShadowWifiManager.setSignalLevelInPercent(0.5f);
        shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        assertEquals("2,-70", tool("GetWifiInfo"));
    }

    @Test
    public void sendJsonReachesGameRootCmdJson() throws Exception {
        tool("SendJson", "{\"cmd\":\"ready\"}");
        // SendJson goes to GameRoot.CmdJson, not to ReceiveFromSDK.
        assertEquals("GameRoot.CmdJson {\"cmd\":\"ready\"}", last(unity()));
    }
}

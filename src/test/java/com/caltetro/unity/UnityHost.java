/*
 * Alongside the scripted play, provides the call and realFreeSpace helpers that the tests share.
 * play keeps a running index into ShadowLog, so after each call only the log entries that are new
 * get printed. Between a call and the printing, the main looper is idled and the thread sleeps for
 * one frame, so that work posted to the UI thread or run on other threads has a chance to log
 * first.
 */
package com.caltetro.unity;

import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: plays the engine's part. Android (Robolectric) launches ProjectActivity, then each line
 * of the calls file named by -Dcalls is called as Unity's C# calls Java: a class, a public static
 * method and its String arguments, separated by tabs. Lines that are blank or start with # are
 * passed over. Prints each call, its return value, the messages Unity received and what the SDK
 * stand-in logged.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
    /** The pause after each call, about a few engine frames, that lets other threads run. */
    private static final long FRAME_MILLIS = 50;

    /** Calls a public static method by name and String arguments, as AndroidJavaClass.CallStatic does. */
    static Object call(String className, String method, String... args) throws Exception {
        // getMethods lists only public methods, including inherited ones. A method matches only
        // when its name is equal and it has exactly args.length String parameters, and the first
        // match wins.
        for (Method m : Class.forName(className).getMethods()) {
            if (m.getName().equals(method) && Arrays.equals(m.getParameterTypes(), Collections.nCopies(args.length, String.class).toArray())) {
                // The cast makes invoke take the array as the argument list rather than as one
                // argument. A matching method that is not static throws, because there is no
                // instance to call it on.
                return m.invoke(null, (Object[]) args);
            }
        }
        throw new NoSuchMethodException(className + "." + method + " with " + args.length + " arguments");
    }

    /** Gives the device's data partition this machine's real free space. */
    static void realFreeSpace() {
        // The block count is capped at Integer.MAX_VALUE because registerStats takes an int.
        int blocks = (int) Math.min(Integer.MAX_VALUE, new File(".").getUsableSpace() / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), blocks, blocks, blocks);
    }

    @Test
    public void play() throws Exception {
        String calls = System.getProperty("calls");
        if (calls == null) {
            throw new IllegalArgumentException("name a calls file with -Dcalls=FILE");
        }
        realFreeSpace();
        Robolectric.buildActivity(ProjectActivity.class).setup();
        int received = printReceived(0);
        for (String line : Files.readAllLines(Paths.get(calls), StandardCharsets.UTF_8)) {
            // Only lines whose first character is # are skipped as comments; lines of only
            // whitespace are skipped through trim.
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            // split drops trailing empty fields, so an empty last argument is lost and the call
            // looks for a method with one fewer parameter.
            String[] parts = line.split("\t");
            // Each line needs at least a class and a method; with only one field, copyOfRange
            // throws because 2 is past the end of the array.
            String[] args = Arrays.copyOfRange(parts, 2, parts.length);
            System.out.println("call " + String.join(" ", parts));
            Object result = call(parts[0], parts[1], args);
            // Runs what was posted to the main thread, such as the listener registration from
            // ListeningSignal.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(FRAME_MILLIS);
            // Byte arrays are printed as their contents rather than as an object reference.
            System.out.println("  returned " + (result instanceof byte[] ? Arrays.toString((byte[]) result) : result));
            received = printReceived(received);
        }
    }

    private static int printReceived(int from) {
        List<ShadowLog.LogItem> items = ShadowLog.getLogs();
        for (ShadowLog.LogItem item : items.subList(from, items.size())) {
            if (item.tag.equals("Unity")) {
                System.out.println("  Unity received " + item.msg);
            } else if (item.tag.equals("DorratiaOpenSDK")) {
                System.out.println("  SDK stand-in: " + item.msg);
            }
        }
        // Returns the new log size so the next call starts after these entries; entries with other
        // tags are skipped but still counted.
        return items.size();
    }
}

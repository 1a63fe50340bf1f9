package com.elledex.a8.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Plays Unity's part: starts MainActivity, makes the CallMethod calls read from the file given as
 * -Dcalls ("Method param" a line) and prints each result; logs, with every message sent to Unity,
 * go to standard output. It asserts nothing, and the plain test run leaves it out:
 * mvn -B -q test -Dtest=UnityHostExample -Dcalls=examples/calls.txt
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void play() throws Exception {
        ShadowLog.stream = System.out;
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "examples/calls.txt")))) {
            if (line.trim().isEmpty()) continue;
            String[] call = line.split(" ", 2);
            System.out.println("CallMethod(" + call[0] + ") = " + AndroidClass.CallMethod(call[0], call.length > 1 ? call[1] : ""));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The report thread posts one form a second.
        Thread.sleep(4000);
    }
}

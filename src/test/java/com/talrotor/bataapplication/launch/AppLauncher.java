package com.talrotor.bataapplication.launch;

import java.util.Locale;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the app outside a test report: runs {@link LaunchApp} (a Robolectric-run class that
 * starts the stand-ins, launches SplashActivity, follows it to HomeActivity, prints the visible
 * texts of each screen and, where Robolectric's native graphics exist for this OS/CPU, writes
 * target/screenshot.png).
 *
 *   mvn -q test-compile exec:java
 */
public final class AppLauncher {
    public static void main(String[] args) {
        if (System.getProperty("robolectric.graphicsMode") == null) {
            System.setProperty("robolectric.graphicsMode", nativeRuntimeAvailable() ? "NATIVE" : "LEGACY");
        }
        System.out.println("== graphics mode " + System.getProperty("robolectric.graphicsMode")
                + " (" + System.getProperty("os.name") + "/" + System.getProperty("os.arch") + ")");
        Result r = new JUnitCore().run(LaunchApp.class);
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTestHeader() + ": " + f.getMessage());
            System.err.println(f.getTrace());
        }
        // Robolectric leaves non-daemon threads ("SDK 35 Main Thread", "AsyncTask #1")
        // that exec:java would wait for forever: exit explicitly.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    /** Does org.robolectric:nativeruntime-dist-compat ship a library for this OS and CPU? */
    static boolean nativeRuntimeAvailable() {
        String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        String arch = System.getProperty("os.arch", "").toLowerCase(Locale.ROOT);
        String a = arch.equals("amd64") || arch.equals("x86_64") ? "x86_64"
                : arch.equals("aarch64") || arch.equals("arm64") ? "aarch64" : arch;
        String path;
        if (os.contains("linux")) path = "native/linux/" + a + "/librobolectric-nativeruntime.so";
        else if (os.contains("mac")) path = "native/mac/" + a + "/librobolectric-nativeruntime.dylib";
        else if (os.contains("win")) path = "native/windows/" + a + "/robolectric-nativeruntime.dll";
        else return false;
        return AppLauncher.class.getClassLoader().getResource(path) != null;
    }
}

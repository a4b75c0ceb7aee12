package com.torrotix.libs;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs what was posted to the main looper until a condition holds, or fails after a time limit. */
public final class MainLooper {

    public static void idleUntil(String failureMessage, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!idleThenCheck(condition)) {
            if (System.currentTimeMillis() > deadline) fail(failureMessage);
        }
    }

    /** Runs the main looper for a while, for checks that something does not happen. */
    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!idleThenCheck(() -> System.currentTimeMillis() >= end)) {
        }
    }

    private static boolean idleThenCheck(BooleanSupplier condition) {
        shadowOf(Looper.getMainLooper()).idle();
        if (condition.getAsBoolean()) return true;
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return false;
    }
}

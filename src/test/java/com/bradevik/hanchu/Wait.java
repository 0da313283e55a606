package com.bradevik.hanchu;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Lets background threads work while the main looper's clock moves on. */
public final class Wait {

    private Wait() {
    }

    /**
     * Fails after 15 s of real time; the condition is checked before each step, so a condition
     * already true costs no step.
     */
    public static void until(BooleanSupplier condition) {
        long deadline = System.nanoTime() + Duration.ofSeconds(15).toNanos();
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > deadline) throw new AssertionError("timed out waiting for condition");
            step();
        }
    }

    /** Real time and the looper's time pass together for the given milliseconds. */
    public static void pass(long millis) {
        long deadline = System.nanoTime() + Duration.ofMillis(millis).toNanos();
        while (System.nanoTime() < deadline) step();
    }

    private static void step() {
        try {
            // Each step gives background threads 10 ms of real time, then runs the main-looper
            // tasks due within 100 ms of its clock.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}

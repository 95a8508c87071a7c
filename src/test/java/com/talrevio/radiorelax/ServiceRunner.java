package com.talrevio.radiorelax;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.talrevio.radiorelax.ypylibs.music.MusicService;

import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Does for MusicService what Android would (Robolectric's startService only records the intent):
 * run() feeds started intents into one ServiceController; like a device's decoder, it gives every
 * MediaPlayer data source media info (DURATION_MS long, prepared PREPARE_MS after prepareAsync).
 */
public class ServiceRunner {
    public static final int PREPARE_MS = 300;
    public static final int DURATION_MS = 3 * 3600 * 1000;
    private ServiceController<MusicService> controller;
    private int startId;

    public ServiceRunner() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATION_MS, PREPARE_MS));
    }

    /** Runs the due main-thread tasks and the intents sent so far (and those sent by what they set off). */
    public void run() {
        idle();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (controller == null) {
                controller = Robolectric.buildService(MusicService.class).create();
            }
            controller.withIntent(intent).startCommand(0, ++startId);
            idle();
        }
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        if (controller != null && shadowOf(controller.get()).isStoppedBySelf()) {
            controller.destroy();
            controller = null;
        }
    }

    /** Advances the clock by ms, running the service's timers and the player's events on the way. */
    public void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        run();
    }

    /** Waits in real time (at most 10 s) for what the service's threads post, running the main looper meanwhile. */
    public void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + 10_000_000_000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            Thread.sleep(50);
            run();
        }
    }
}

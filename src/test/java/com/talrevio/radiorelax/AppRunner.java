package com.talrevio.radiorelax;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Runs the app from its start as a device would: the stub server up, the launcher, then each
 * activity that the app starts; the player service through ServiceRunner.
 */
public class AppRunner {
    public final ServiceRunner service = new ServiceRunner();

    /**
     * The stub server on config.json's port while a test class runs (each Robolectric setup loads
     * its own copy, so a class stops its server when done).
     */
    public static ExternalResource server() {
        return new ExternalResource() {
            private StubServer server;

            @Override
            protected void before() throws Throwable {
                server = StubServer.start(18089);
            }

            @Override
            protected void after() {
                server.stop();
            }
        };
    }

    /**
     * Starts the launcher and returns the main screen once its first tab has loaded.
     */
    public XMultiRadioMainActivity launch() throws InterruptedException {
        Activity splash = Robolectric.buildActivity(XRadioSplashActivity.class).setup().get();
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        XMultiRadioMainActivity main = (XMultiRadioMainActivity) next(splash).get();
        await(() -> !main.hasLoadingFragment());
        return main;
    }

    /**
     * Builds and shows the activity that the given one started last, its window focused.
     */
    public ActivityController<? extends Activity> next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().windowFocusChanged(true);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public void await(BooleanSupplier condition) throws InterruptedException {
        service.await(condition);
    }
}

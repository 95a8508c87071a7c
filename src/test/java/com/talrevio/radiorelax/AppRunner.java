package com.talrevio.radiorelax;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Runs the app from its start as a device would: the stub server up, the launcher, then each
 * activity that the app starts; the player service through ServiceRunner.
 */
public class AppRunner {
    public final ServiceRunner service = new ServiceRunner();
    /**
     * The main screen's controller once launch() returned (for recreate, pause, destroy).
     */
    public ActivityController<XMultiRadioMainActivity> mainController;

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
    @SuppressWarnings("unchecked")
    public XMultiRadioMainActivity launch() throws InterruptedException {
        Activity splash = Robolectric.buildActivity(XRadioSplashActivity.class).setup().get();
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        mainController = (ActivityController<XMultiRadioMainActivity>) next(splash);
        XMultiRadioMainActivity main = mainController.get();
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

    /**
     * The texts of the visible text views under view, in order.
     */
    public static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
    }
}

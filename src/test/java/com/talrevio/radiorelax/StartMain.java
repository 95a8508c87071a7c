package com.talrevio.radiorelax;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Runs StartScreen outside Surefire: java -cp ... com.talrevio.radiorelax.StartMain [out.png]
 */
public class StartMain {
    public static void main(String[] args) {
        if (args.length > 0) System.setProperty("start.png", args[0]);
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = new JUnitCore().run(Request.method(StartScreen.class, "start"));
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}

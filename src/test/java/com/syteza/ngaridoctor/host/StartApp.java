package com.syteza.ngaridoctor.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: runs the app from its launcher with the server stand-in beside it and goes
 * through the steps a person gives in -Dstart.steps (separated by ";", see {@link Host#step}),
 * printing each screen's texts and saving its screenshot under target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StartApp {

    @Test
    public void run() throws Exception {
        Host host = new Host();
        host.start();
        show(host, "start");
        for (String step : System.getProperty("start.steps", "").split(";")) {
            if (!step.trim().isEmpty()) {
                host.step(step);
                show(host, step);
            }
        }
    }

    private static void show(Host host, String name) throws Exception {
        System.out.println(host.screen());
        System.out.println("  screenshot: " + host.screenshot(name));
    }
}

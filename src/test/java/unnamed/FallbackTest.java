/*
 * Starts the server with only its socket port open, registers, and expects the main screen and the
 * stored setting ct to be "1", so registration must work without HTTP.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import standin.ServerStandIn;

public class FallbackTest {
    @Test
    public void firstContactFallsBackToTheSocket() throws Exception {
        ServerStandIn server = ServerStandIn.start(false);
        try {
            App.start();
            App.register("79001234567", "1234");
            App.waitFor("main.scr");
            assertEquals("1", AppHelper.getSetting("ct"));
        } finally {
            server.stop();
        }
    }
}

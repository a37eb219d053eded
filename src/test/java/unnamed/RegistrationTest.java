/*
 * Tests run in name order on one install. First an empty phone is refused and the install stays
 * unregistered. Then the phone is typed into the same form, and the registration is stored with
 * phone and PIN encrypted by settingsCipher. A restart with an empty session must then refill the
 * session from the settings. The last test sets a password and a 2-minute interval and checks both
 * after a restart.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import engine.Keeper;
import standin.ServerStandIn;

/**
 * One install, in order: a refused registration, a registration, a registered restart, then the
 * password gate and the message check interval across a restart.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RegistrationTest {
    private static ServerStandIn server;

    @BeforeClass
    public static void start() throws Exception {
        server = ServerStandIn.start(true);
        App.start();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void a_emptyPhoneShowsTheServersError() throws Exception {
        App.register("", "1234");
        App.waitFor("msg.scr");
        assertEquals("Enter phone and PIN", App.message());
        App.left();
        App.waitFor("start.scr");
        assertEquals("0", AppHelper.getSetting("ureg"));
    }

    @Test
    public void b_registrationReachesMainAndSurvivesARestart() throws Exception {
        // Back on start.scr the PIN from the first test is still filled in, and UP returns to the
        // phone field above it.
        App.action(Canvas.UP);
        App.type("79001234567");
        App.right();
        App.waitFor("main.scr");
        assertTrue(App.config().history.empty());
        assertEquals("1", AppHelper.getSetting("ureg"));
        assertEquals("79001234567", Keeper.getInstance().settingsCipher.decrypt(AppHelper.getSetting("uphone")));
        assertEquals("1234", Keeper.getInstance().settingsCipher.decrypt(AppHelper.getSetting("upin")));

        // Emptying the session first proves that the restart reloads phone and PIN from the stored
        // settings.
        Contacts.session.clear();
        App.restart();
        App.waitFor("main.scr");
        assertEquals("79001234567", Contacts.session.get("phone"));
        assertEquals("1234", Contacts.session.get("pin"));
    }

    @Test
    public void c_passwordGateAndIntervalAfterARestart() throws Exception {
        App.down();
        App.down();
        App.fire();
        App.waitFor("settings.scr");
        // The interval field starts at index 1; the fire below moves it to the "2 min" checked at
        // the end.
        assertEquals(1, ((SelectField) App.focused()).selectedIndex);
        App.fire();
        App.down();
        App.type("secret");
        App.right();
        App.waitFor("main.scr");

        App.restart();
        App.waitFor("password.scr");
        App.type("wrong");
        App.right();
        App.waitFor("msg.scr");
        assertEquals("Wrong password", App.message());
        App.left();
        App.waitFor("password.scr");
        // Five clear presses erase the five letters of "wrong" left in the field after the error.
        for (int i = 0; i < 5; i++) {
            App.press(Container.clearKey);
        }
        App.type("secret");
        App.right();
        App.waitFor("main.scr");

        assertEquals("2", AppHelper.getSetting("mi"));
        App.down();
        App.down();
        App.fire();
        App.waitFor("settings.scr");
        assertEquals("2 min", ((SelectField) App.focused()).getSelectedItem());
    }
}

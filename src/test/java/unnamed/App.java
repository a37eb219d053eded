package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

import engine.Keeper;
import standin.ServerStandIn;

/**
 * Test helper: runs the MIDlet in MicroEmulator's Headless host in this JVM (each test class has
 * a JVM of its own, with fresh in-memory record stores) and drives it with keys as a user would.
 */
final class App {
    static Keeper keeper;

    /** Starts the MIDlet and waits for the screen that follows the splash. */
    static Keeper start() throws Exception {
        // The system class loader lets this test reach the MIDlet's statics through
        // Keeper.getInstance.
        Headless.main(new String[] { "--usesystemclassloader", "engine.Keeper" });
        keeper = Keeper.getInstance();
        waitFor("splash.scr");
        return keeper;
    }

    /** Starts the server stand-in and the MIDlet, and registers a phone. */
    static ServerStandIn startRegistered() throws Exception {
        ServerStandIn server = ServerStandIn.start(true);
        start();
        register("79001234567", "1234");
        waitFor("main.scr");
        return server;
    }

    /** Stops the canvas loop and starts a new one, as Keeper.startApp does on a new start. */
    static void restart() throws Exception {
        keeper.screen.stop();
        // Gives the stopped loop time to end before the new one starts.
        Thread.sleep(200);
        keeper.config = new Config(keeper);
        keeper.screen = new MainCanvas(keeper);
        Display.getDisplay(keeper).setCurrent(keeper.screen);
        new Thread(keeper.screen).start();
        waitFor("splash.scr");
    }

    static Config config() {
        return keeper.config;
    }

    static String screen() {
        Widget2 current = keeper.config.currentScreen;
        return current == null ? null : current.name;
    }

    /** Waits up to 10 s for the named screen (null: an overlay without a name) to be current. */
    static void waitFor(String name) throws Exception {
        // 200 tries of 50 ms make the 10 s limit.
        for (int i = 0; i < 200; i++) {
            if (keeper.config.currentScreen != null && (name == null ? screen() == null : name.equals(screen()))) {
                // The extra pause lets the screen settle before the test goes on.
                Thread.sleep(100);
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("screen " + name + " not shown; current: " + screen());
    }

    static void press(int keyCode) throws Exception {
        keeper.screen.keyPressed(keyCode);
        // Gives the canvas loop time to handle the key before the next one.
        Thread.sleep(120);
    }

    /** Presses the pointer at x, y of the canvas and releases it. */
    static void tap(int x, int y) throws Exception {
        keeper.screen.pointerPressed(x, y);
        Thread.sleep(120);
        keeper.screen.pointerReleased(x, y);
    }

    static void action(int gameAction) throws Exception {
        press(keeper.screen.getKeyCode(gameAction));
    }

    static void type(String text) throws Exception {
        for (int i = 0; i < text.length(); i++) {
            // The character code is the key code, which Container types when it is 32 or more.
            press(text.charAt(i));
        }
    }

    static void left() throws Exception {
        press(MainCanvas.leftSoftKey);
    }

    static void right() throws Exception {
        press(MainCanvas.rightSoftKey);
    }

    static void fire() throws Exception {
        action(Canvas.FIRE);
    }

    static void down() throws Exception {
        action(Canvas.DOWN);
    }

    static Container container() {
        return (Container) keeper.config.currentScreen;
    }

    static Widget focused() {
        return container().panel.getFocusedItem();
    }

    /** The text of the current message screen. */
    static String message() {
        return keeper.config.getString(((Integer) container().panel.getItem(0).findValue("textID", "label")).intValue());
    }

    /** Fills the phone and PIN of start.scr and registers with the right soft key. */
    static void register(String phone, String pin) throws Exception {
        waitFor("start.scr");
        type(phone);
        // Moves focus from the phone field to the PIN field.
        down();
        type(pin);
        // The right soft key runs the registration.
        right();
    }

    /** Paints the current screen into an image of the canvas size. */
    static Image paint() {
        Image image = Image.createImage(keeper.screen.width, keeper.screen.height);
        keeper.config.currentScreen.paint(image.getGraphics());
        return image;
    }
}

/*
 * Runs the application: a canvas whose run loop loads resources and settings, picks a start
 * screen, and then on every frame updates the current screen, repaints it and passes it the queued
 * key, tap and drag input. The input callbacks only record values in fields, and the loop thread
 * uses them once per frame, so screens get their input on the loop thread between paints. Static
 * flags such as needsRedraw, messagesPending and the two soft-key codes are shared with screens.
 * MessagePoller's static flags are read here both to decide when to start the next poll and to
 * blink an unread-message icon in paint.
 */
package unnamed;

import engine.Keeper;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainCanvas extends Canvas implements Runnable {
    /**
     * Stays null until run has loaded the resources, so paint draws nothing before that point.
     */
    private Config navigator;
    /**
     * Checked once per loop iteration, so after stop is called the loop ends once the current
     * frame has finished.
     */
    private boolean stopped = false;

    public int width;
    public int height;

    /**
     * Set whenever input, visibility or size may have changed the picture; paint clears it after
     * it redraws the screen.
     */
    public static boolean needsRedraw = true;
    /**
     * The constructor fills these by probing key names; screens such as WaitScreen compare
     * incoming key codes against them.
     */
    public static int leftSoftKey = 0;
    public static int rightSoftKey = 0;

    /**
     * Long.MAX_VALUE serves as "no key waiting" because no int key code can equal it. Only the
     * latest press since the previous frame is kept, because each new press overwrites the last
     * one.
     */
    private long pendingKey = Long.MAX_VALUE;
    /**
     * -1 means no press is in progress. The dispatch methods treat any coordinate that is not
     * greater than zero as absent, so a press on row or column 0 is never dispatched.
     */
    private int pressX = -1;
    private int pressY = -1;
    private int lastX = -1;
    private int lastY = -1;
    /**
     * Movement between the last two drag events. It is not reset after dispatch, so the same delta
     * is reported every frame until the next drag or the release.
     */
    private int deltaX = 0;
    private int deltaY = 0;

    private Keeper keeper;

    public final void stop() {
        stopped = true;
    }

    public MainCanvas(Keeper keeper) {
        // Devices without touch input use full-screen mode, while touch devices keep the normal
        // canvas mode.
        if (!hasPointerEvents()) {
            setFullScreenMode(true);
        }

        // Detect the soft key codes used by this device
        if (!isSoftKey(-6)) {
            if (isSoftKey(-21)) {
                leftSoftKey = -21;
                rightSoftKey = -22;
            }
            else if (isSoftKey(21)) {
                leftSoftKey = 21;
                rightSoftKey = 22;
            }
            else if (isSoftKey(-1)) {
                leftSoftKey = -1;
                rightSoftKey = -4;
            }
            else if (isSoftKey(57345)) {
                leftSoftKey = 57345;
                rightSoftKey = 57346;
            }
            else {
                leftSoftKey = -6;
                rightSoftKey = -7;
            }
        }
        else {
            leftSoftKey = -6;
            rightSoftKey = -7;
        }

        width = getWidth();
        height = getHeight();

        // Screens wider than 128 pixels get the larger item margin; for example, a width of 240
        // gives itemGap and a width of 128 gives itemBorder.
        ItemContainer.baseX = width > 128 ? ItemContainer.itemGap : ItemContainer.itemBorder;

        // The suffix depends on width: 240 and above gives H, and anything narrower gives L.
        // MessagePoller and WaitScreen append this tag to every request payload.
        Contacts.clientTag = new StringBuffer().append("G2.3.9S").append(
                                     width >= 240 ? "H" : "L").toString();

        this.keeper = keeper;
    }

    public final void showNotify() {
        visible = true;
        needsRedraw = true;
    }

    public final void hideNotify() {
        visible = false;
    }

    /**
     * Any exception from getKeyName, for example for a code the device does not support, counts as
     * not a soft key. The name is upper-cased first, so "Soft1" also matches.
     */
    private boolean isSoftKey(int keyCode) {
        boolean found = false;
        try {
            String s = getKeyName(keyCode);
            s = s.toUpperCase();
            found = s.indexOf("SOFT") >= 0;
        }
        catch (Exception _ex) {}
        return found;
    }

    public final void sizeChanged(int w, int h) {
        // Only growth in height re-enters full-screen mode and refreshes height; width keeps the
        // value read in the constructor.
        if (!hasPointerEvents() && h > height) {
            setFullScreenMode(true);
            height = getHeight();
        }
        needsRedraw = true;
    }

    /**
     * Set when the loop requests messages for the messages screen; nothing in this class clears
     * it.
     */
    public static boolean messagesPending = false;

    /**
     * When false, the loop skips update, paint and input dispatch but still sleeps to keep its
     * frame pacing.
     */
    private boolean visible = true;

    /**
     * Blocks until stop is called. Loading runs once, then the per-frame loop starts; any
     * exception outside a single frame, including one during loading, ends the method after
     * printing its stack trace.
     */
    public final void run() {
        try {
            AppHelper.loadSettings();
            String res = AppHelper.getSetting("res");
            // The resolution choice is stored on the first run only, so later runs reuse it even
            // if the width differs. For example, width 320 gives "0", width 176 gives "1", and
            // width 480 gives "2".
            if (res == null) {
                if (width >= 480) {
                    res = "2";
                }
                else {
                    res = width < 240 ? "1" : "0";
                }
                AppHelper.putSetting("res", res);
                AppHelper.saveSettings();
            }
            if (res.equals("0")) {
                AppHelper.addFont("Arial", "arial.fnt");
                AppHelper.loadImages("img.pack");
            }
            else if (res.equals("1")) {
                AppHelper.addFont("Arial", "arial.small.fnt");
                AppHelper.loadImages("img.small.pack");
            }
            else {
                AppHelper.addFont("Arial", "arial.large.fnt");
                AppHelper.loadImages("img.large.pack");
            }
            AppHelper.loadStringTable();
            AppHelper.loadPack();

            navigator = keeper.config;

            // The splash screen stays up while contacts and bookmarks load.
            navigator.showScreen(navigator.loadScreen("/splash.scr"), false);

            Contacts.load();
            AppHelper.loadBookmarks();

            Widget2 startScreen;
            String ureg = AppHelper.getSetting("ureg");
            // No registration setting means first run: defaults are written and saved before the
            // start screen is chosen.
            if (ureg == null) {
                AppHelper.putSetting("ureg", "0");
                AppHelper.putSetting("ac", "1");
                AppHelper.putSetting("sc", "0");
                AppHelper.putSetting("upas", "");
                AppHelper.putSetting("uphone", "");
                AppHelper.putSetting("upin", "");
                AppHelper.putSetting("cm1", "");
                AppHelper.putSetting("cm2", "");
                AppHelper.putSetting("lst", "0");
                AppHelper.putSetting("wsc", "0");
                AppHelper.putSetting("ct", "0");
                AppHelper.saveSettings();
                startScreen = navigator.loadScreen("/start.scr");
            }
            else if (ureg.equals("1")) {
                // The phone and PIN are stored encrypted and are decrypted into the session, where
                // MessagePoller and WaitScreen read them to derive the request key.
                String encPhone = AppHelper.getSetting("uphone");
                String encPin = AppHelper.getSetting("upin");

                String phone = Keeper.getInstance().settingsCipher.decrypt(encPhone);
                String pin = Keeper.getInstance().settingsCipher.decrypt(encPin);
                Contacts.session.put("phone", phone);
                Contacts.session.put("pin", pin);

                String wsc = AppHelper.getSetting("wsc");
                // Settings without a poll flag get polling enabled, with client type "0".
                if (wsc == null) {
                    AppHelper.putSetting("wsc", "1");
                    AppHelper.putSetting("ct", "0");
                    AppHelper.saveSettings();
                }

                String mi = AppHelper.getSetting("mi");
                if (mi == null) {
                    AppHelper.putSetting("mi", "1");
                }

                String pass = AppHelper.getSetting("upas");
                // A password counts as unset when it is stored either as an empty string or as the
                // encryption of an empty string; only then does the app skip the password screen.
                if (pass.equals("") || pass.equals(Keeper.getInstance().settingsCipher.encrypt(""))) {
                    startScreen = navigator.loadScreen("/main.scr");
                }
                else {
                    startScreen = navigator.loadScreen("/password.scr");
                }
            }
            else {
                // Any other registration value switches polling off and sets the message interval
                // to "0".
                AppHelper.putSetting("wsc", "0");
                AppHelper.putSetting("ct", "0");
                AppHelper.putSetting("mi", "0");
                AppHelper.saveSettings();
                startScreen = navigator.loadScreen("/start.scr");
            }

            navigator.showScreen(startScreen);

            navigator.delay(3000);

            Widget2 targetScreen;
            String sectionId;
            while (!stopped) {
                long time = System.currentTimeMillis();

                if (visible) {
                    try {
                        // The order matters: the screen updates first, serviceRepaints then paints
                        // it synchronously, and only then is input dispatched, so the effect of
                        // input shows on the next frame.
                        navigator.update();

                        repaint();
                        serviceRepaints();

                        dispatchKey();
                        dispatchPress();
                        dispatchDrag();

                        // Each incoming-message flag in the session opens the message screen once;
                        // removing the flag stops it from opening again on the next frame.
                        if (Contacts.session.get("inc_msg_recv") != null) {
                            targetScreen = navigator.loadScreen("/asmc.scr");
                            navigator.showScreen(targetScreen, true);
                            Contacts.session.remove("inc_msg_recv");
                        }

                        // Once a pending server request has run past its timeout, the navigation
                        // history is dropped and the screen found by findScreen is shown in its
                        // place.
                        if (ServerRequest.startTime > 0L &&
                            time - ServerRequest.startTime >= ServerRequest.timeout) {
                            navigator.history.clear();
                            navigator.showScreen(navigator.findScreen(114, "back"), false);
                        }

                        // Clearing the request start time here stops the timeout check above from
                        // firing after the switch to the next screen.
                        if (navigator.switchPending) {
                            ServerRequest.startTime = 0L;
                            navigator.switchPending = false;
                            navigator.showScreen(navigator.nextScreen(), true);
                        }

                        sectionId = navigator.currentScreen.name;
                        // The messages are fetched only when new messages were flagged and the
                        // user is already on the messages screen; clearing hasUnread first makes
                        // this happen once per notification.
                        if (sectionId != null && MessagePoller.hasUnread &&
                            sectionId.equals("messages.scr")) {
                            MessagePoller.hasUnread = false;
                            navigator.execute("req:messages");
                            messagesPending = true;
                        }

                        // Poll for new messages at the interval chosen in the "mi" setting
                        if (!MessagePoller.hasUnread && !MessagePoller.busy) {
                            String interval = AppHelper.getSetting("mi");
                            if (interval != null) {
                                // The delay is chosen from the "mi" setting: "1" gives 60000 ms,
                                // "2" gives 120000 ms, and "0" turns polling off. Any other value
                                // gives a delay of 0, so a new poll starts as soon as the previous
                                // one ends. For example, with "2" and the last check 90000 ms ago,
                                // no poll starts yet.
                                int delay = "1".equals(interval) ? MessagePoller.shortDelay :
                                            ("2".equals(interval) ? MessagePoller.longDelay : 0);
                                if (!"0".equals(interval) &&
                                    System.currentTimeMillis() - MessagePoller.lastCheck >
                                    delay) {
                                    new MessagePoller().start();
                                }
                            }
                        }
                    }
                    catch (Exception ex) {
                        // A frame that fails is reported, and the loop goes on with the next one.
                        ex.printStackTrace();
                    }
                }
                // Each iteration lasts at least 30 ms; for example, a frame that took 12 ms sleeps
                // for 18 ms, and one that took 40 ms does not sleep.
                long lastTime = System.currentTimeMillis() - time;
                if (lastTime < 30L) {
                    Thread.sleep(30L - lastTime);
                }
            }
        }
        catch (Exception _ex) {
            _ex.printStackTrace();
        }
    }

    /**
     * Synchronized with the block in dispatchKey, so a key that arrives while the loop takes the
     * pending key is neither lost nor read twice.
     */
    public final synchronized void keyPressed(int keyCode) {
        pendingKey = keyCode;
    }

    public final void pointerPressed(int x, int y) {
        pressX = x;
        pressY = y;
        lastX = x;
        lastY = y;
    }

    public final void pointerDragged(int x, int y) {
        // The delta is measured from the previous drag position, or from the press point for the
        // first drag.
        deltaX = x - lastX;
        deltaY = y - lastY;
        lastX = x;
        lastY = y;
    }

    public final void pointerReleased(int x, int y) {
        // Resetting every field stops dispatchPress and dispatchDrag from firing on later frames.
        pressX = -1;
        pressY = -1;
        lastX = -1;
        lastY = -1;
        deltaX = 0;
        deltaY = 0;
    }

    /**
     * Only the press point is cleared, so the tap is not re-dispatched each frame; the drag
     * position stays, and dragging continues to be reported.
     */
    public final void clearPress() {
        pressX = -1;
        pressY = -1;
    }

    /**
     * The key is read and reset under the lock, and the screen is called outside it, so a key
     * press on the event thread never waits for screen code.
     */
    private void dispatchKey() {
        long key;
        synchronized (this) {
            key = pendingKey;
            pendingKey = Long.MAX_VALUE;
        }
        if (key != Long.MAX_VALUE) {
            keeper.config.currentScreen.onKey((int)key);
            needsRedraw = true;
        }
    }

    /**
     * While the pointer stays down, the same tap is delivered on every frame unless the screen
     * calls clearPress, as WaitScreen does.
     */
    private void dispatchPress() {
        if (pressX > 0 && pressY > 0) {
            keeper.config.currentScreen.onTap(pressX, pressY);
            needsRedraw = true;
        }
    }

    /**
     * Called on every frame while the pointer is down, including right after a press, when the
     * delta is still 0.
     */
    private void dispatchDrag() {
        if (lastX > 0 && lastY > 0) {
            keeper.config.currentScreen.onDrag(lastX, lastY, deltaX, deltaY);
            needsRedraw = true;
        }
    }

    /**
     * Counts frames for the unread-icon blink; it runs from 0 to 20 and then starts over.
     */
    private int iconFrame = 0;

    public final void paint(Graphics g) {
        if (navigator == null) {
            return;
        }

        Widget2 screen = keeper.config.currentScreen;
        if (screen == null) {
            return;
        }

        // While messages are unread, the screen is repainted on every frame so that the blinking
        // icon is erased in its hidden phase.
        if (MessagePoller.hasUnread) {
            needsRedraw = true;
        }

        // A WaitScreen is repainted on every frame so its clock keeps animating, while other
        // screens repaint only when needsRedraw is set.
        if (screen instanceof WaitScreen || needsRedraw) {
            screen.paint(g);

            needsRedraw = false;
        }

        // Blink the new-message icon
        if (MessagePoller.hasUnread) {
            Image icon = AppHelper.getImage("icon_color_messages");
            // The icon is drawn while the counter is 0 to 9 and skipped from 10 to 19; at 20 the
            // counter resets without drawing, so one cycle is 21 paints: 10 shown and 11 hidden.
            if (iconFrame < 10) {
                g.drawImage(icon, getWidth() - icon.getWidth() - 10, 2, Graphics.TOP | Graphics.LEFT);
            }
            else if (iconFrame == 20) {
                iconFrame = 0;
                return;
            }
            iconFrame++;
        }
    }
}

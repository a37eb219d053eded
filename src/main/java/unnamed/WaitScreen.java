/*
 * Shows a waiting screen while a ServerRequest runs. The send methods build the request payload
 * and start the request. paint draws a centred box with a prompt and an animated clock over the
 * background, plus a bottom bar with the left soft-key label. Pressing the left soft key, or
 * tapping the left half of that bar, stops the request and returns to the previous screen.
 */
package unnamed;

import engine.Keeper;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class WaitScreen extends Widget2 {
    /**
     * Holds the request most recently started by one of the send methods; cancelRequest stops this
     * one.
     */
    private ServerRequest request;
    private Image clockIcon;
    /**
     * Index of the current clock frame within the horizontal image strip.
     */
    private int frame;
    private boolean toggle = false;

    private static void drawBottomBar(Graphics graphics) {
        BitmapFont font = AppHelper.getInstance().getFont();
        Image barImage = AppHelper.getImage("bottom");

        // Draws the bottom bar: the bar tile fills the full width, a horizontal strip runs along
        // its top edge, and a vertical divider sits at the centre.
        int screenWidth = Keeper.getInstance().screen.width;
        int screenHeight = Keeper.getInstance().screen.height;
        int barHeight = barImage.getHeight();

        AppHelper.tileImage(graphics, barImage, 0, screenHeight - barHeight,
                            screenWidth, barHeight);

        Image hor = AppHelper.getImage("bottom_hor");
        AppHelper.tileImage(graphics, hor, 0, screenHeight - barHeight,
                            screenWidth, hor.getHeight());

        Image vert = AppHelper.getImage("bottom_vert");
        AppHelper.tileImage(graphics, vert,
                            screenWidth - vert.getWidth() >> 1,
                            screenHeight - barHeight, vert.getWidth(),
                            barHeight);

        String leftKey = Keeper.getInstance().config.getString(63);
        AppHelper.drawString(graphics, leftKey,
                             TitledPanel.SOFT_KEY_MARGIN,
                             screenHeight - (font.height + barHeight >> 1),
                             Graphics.TOP | Graphics.LEFT);
    }

    public final void onTap(int x, int y) {
        int barHeight = AppHelper.getImage("bottom").getHeight();
        int screenWidth = Keeper.getInstance().screen.width;

        // Only taps inside the bottom bar count; a tap on its left half acts as the left soft key.
        // clearPress stops MainCanvas from repeating the same tap on every frame.
        if (y > Keeper.getInstance().screen.height - barHeight) {
            if (x < screenWidth >> 1) {
                onKey(MainCanvas.leftSoftKey);
            }
            Keeper.getInstance().screen.clearPress();
        }
    }

    public final void sendWithSnapshot(String command, byte[] image) {
        String phone = (String)Contacts.session.get("phone");
        String pin = (String)Contacts.session.get("pin");

        // The request key is reset from the session PIN and phone before each encryption.
        String hashed = StringCipher.hashKey(pin, phone);
        Keeper.getInstance().requestCipher.setKey(hashed);
        String encoded = Keeper.getInstance().requestCipher.encrypt(command);

        // The payload is the encrypted command followed by "v=", the client tag, a type character
        // (72 when "ct" is "0", otherwise 83) and ';'.
        int clientType = AppHelper.getSetting("ct").equals("0") ? 72 : 83;
        String payload = encoded + "v=" + Contacts.clientTag + (char)clientType +
                         ";";
        request = new ServerRequest();
        request.snapshot = image;
        request.data = payload;
        request.start();
    }

    public final void paint(Graphics g) {
        Keeper.getInstance().config.getBackground().paint(g);

        BitmapFont font = AppHelper.getInstance().getFont();
        clockIcon = AppHelper.getImage("clock");

        int screenWidth = Keeper.getInstance().screen.width;
        int screenHeight = Keeper.getInstance().screen.height;
        int iconSize = clockIcon.getHeight();

        String prompt = Keeper.getInstance().config.getString(62);
        // The box is a square whose side is the prompt width plus 20. For example, a prompt 100
        // wide on a 240 by 320 screen gives side 120 at (60, 100) with a 30-pixel header.
        int size = font.stringWidth(prompt) + 20;
        int x1 = screenWidth - size >> 1;
        int y1 = screenHeight - size >> 1;
        int headerHeight = size >> 2;

        g.setColor(13560060);
        g.fillRect(x1, y1, size, size);

        g.setColor(6535139);
        g.fillRect(x1, y1, size, headerHeight);

        g.setColor(9607071);
        // The outline is drawn one pixel larger than the fill, because drawRect covers width + 1
        // by height + 1 pixels.
        g.drawRect(x1, y1, size, size);

        g.setColor(0xffffff);
        // White lines highlight the left edge, the top edge and the line under the header.
        g.drawLine(x1, y1, x1, y1 + size - 1);
        g.drawLine(x1, y1, x1 + size - 1, y1);
        g.drawLine(x1, y1 + headerHeight, size + x1 - 1, y1 + headerHeight);

        AppHelper.drawString(g, prompt, x1 + 10,
                             (headerHeight - font.height >> 1) + y1, Graphics.TOP | Graphics.LEFT);

        // The clock image is a strip of square frames, each as wide as the image is tall; the
        // frame is centred horizontally and pushed down by half the header height.
        g.drawRegion(clockIcon, frame * iconSize, 0, iconSize, iconSize, Sprite.TRANS_NONE,
                     screenWidth - iconSize >> 1,
                     screenHeight + headerHeight - iconSize >> 1, Graphics.TOP | Graphics.LEFT);

        drawBottomBar(g);

        // Advance the clock animation every second frame
        toggle = !toggle;
        if (toggle) {
    		// The frame count is strip width divided by height: a 96 by 16 strip gives 6 frames,
    		// indices 0 to 5. Because of the toggle above, each frame lasts two paints.
    		frame = ++frame % (clockIcon.getWidth() / iconSize);
        }
    }

    public final void onKey(int keyCode) {
        // Only the left soft key does anything: it stops the request and goes back. All other keys
        // are ignored.
        if (keyCode == MainCanvas.leftSoftKey) {
            cancelRequest();
            Keeper.getInstance().config.goBack();
        }
    }

    public final void cancelRequest() {
        request.stop();
    }

    /**
     * Unlike the other send methods, the URL is not encrypted; only the version suffix is
     * appended.
     */
    public final void sendUrl(String url) {
        request = new ServerRequest();

        int clientType = AppHelper.getSetting("ct").equals("0") ? 72 : 83;

        request.data = url + "v=" + Contacts.clientTag + (char)clientType + ";";
        request.start();
    }

    public final void sendRequest(String command) {
        String phone = (String)Contacts.session.get("phone");
        String pin = (String)Contacts.session.get("pin");

        String hashed = StringCipher.hashKey(pin, phone);
        Keeper.getInstance().requestCipher.setKey(hashed);
        // Builds the same payload as sendWithSnapshot, but without an attached image.
        String encoded = Keeper.getInstance().requestCipher.encrypt(command);

        int clientType = AppHelper.getSetting("ct").equals("0") ? 72 : 83;

        String payload = encoded + "v=" + Contacts.clientTag +
                         (char)clientType + ";";

        request = new ServerRequest();
        request.data = payload;
        request.start();
    }
}

/*
 * Starts the app fresh and checks that the splash lasts at least 2.5 seconds before start.scr,
 * that the install is unregistered, and that the painted frame is not white at its top centre,
 * where the caption bar is drawn.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartTest {
    @Test
    public void splashThenRegistrationScreenDrawn() throws Exception {
        App.start();
        long shown = System.currentTimeMillis();
        App.waitFor("start.scr");
        assertTrue(System.currentTimeMillis() - shown >= 2500);
        assertEquals("0", AppHelper.getSetting("ureg"));
        // The caption bar, the focused phone field and the soft keys are drawn.
        Image image = App.paint();
        int[] row = new int[1];
        image.getRGB(row, 0, 1, image.getWidth() / 2, 2, 1, 1);
        assertTrue((row[0] & 0xFFFFFF) != 0xFFFFFF);
        assertTrue(App.focused() instanceof TextFieldItem);
    }
}

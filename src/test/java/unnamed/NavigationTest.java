/*
 * Tests run in name order on one install registered once, after which its server is stopped, so
 * nothing answers unless a test binds a port. The first two drive the screens by keys, taps and a
 * drag. The third binds port 80 without ever accepting, to test a cancelled request and a timeout.
 * The last checks attribute typing and layout on screens loaded directly.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import javax.microedition.lcdui.Canvas;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.ServerStandIn;

/**
 * A registered user moving through the screens; then requests to a server that never answers.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NavigationTest {
    private static ServerSocket silent;

    @BeforeClass
    public static void start() throws Exception {
        ServerStandIn server = App.startRegistered();
        server.stop();
    }

    @AfterClass
    public static void stop() throws Exception {
        if (silent != null) {
            silent.close();
        }
    }

    @Test
    public void a_focusSoftKeysContextMenuAndTaps() throws Exception {
        Widget first = App.focused();
        App.down();
        App.action(Canvas.UP);
        assertSame(first, App.focused());
        assertTrue(first.focused);
        App.fire();
        App.waitFor("messages.scr");
        App.left();
        App.waitFor("main.scr");
        assertTrue(App.config().history.empty());

        App.right();
        App.waitFor(null);
        assertTrue(App.config().currentScreen instanceof ContextMenu);
        App.down();
        App.fire();
        App.waitFor("contacts.scr");
        App.left();
        App.waitFor("main.scr");

        // A tap on the third button focuses and runs it; a tap on the right of the bottom bar is
        // the right soft key.
        Widget settings = App.container().panel.getItem(2);
        // The press lands 4 pixels into the third item, and the press alone opens settings, before
        // the release is sent.
        App.keeper.screen.pointerPressed(20, settings.owner.top + 4);
        App.waitFor("settings.scr");
        App.keeper.screen.pointerReleased(20, settings.owner.top + 4);
        App.left();
        App.waitFor("main.scr");
        assertSame(settings, App.focused());
        // A point 5 pixels from the right and 3 from the bottom lies in the bottom bar, so the
        // press acts as the right soft key and opens the menu.
        App.keeper.screen.pointerPressed(App.keeper.screen.width - 5, App.keeper.screen.height - 3);
        App.waitFor(null);
        App.left();
        App.waitFor("main.scr");
        // The bar's top pixel row, beside the menu's last entry, is the bar too.
        int bar = App.container().panel.getBarHeight(TitledPanel.BOTTOM_BAR);
        App.right();
        App.waitFor(null);
        App.tap(App.keeper.screen.width - 5, App.keeper.screen.height - bar);
        App.waitFor("main.scr");
    }

    @Test
    public void b_longListScrollsToKeepTheFocusInView() throws Exception {
        for (int i = 0; i < 15; i++) {
            Contacts.setContact(i, "Contact " + i, "7900000000" + i);
        }
        App.action(Canvas.UP);
        App.fire();
        App.waitFor("contacts.scr");
        TitledPanel panel = App.container().panel;
        assertTrue(panel.scrollable);
        int bottom = App.keeper.screen.height - panel.getBarHeight(TitledPanel.BOTTOM_BAR);
        // Fourteen DOWN presses walk from the first contact to the last, index 14, and after each
        // one the focused item must lie wholly between the two bars.
        for (int i = 0; i < 14; i++) {
            App.down();
            Bounds b = App.focused().owner;
            assertTrue(b.top >= panel.getBarHeight(TitledPanel.TOP_BAR) && b.top + b.height <= bottom);
        }
        assertEquals(14, panel.focusIndex);
        // A negative scrollOffset means the list has moved up, and the thumb has moved down with
        // it.
        assertTrue(panel.scrollOffset < 0 && panel.thumbOffset > 0);
        // A drag cannot pull the list past its first item.
        App.container().onDrag(10, 100, 0, 10000);
        assertEquals(0, panel.scrollOffset);
        App.left();
        App.waitFor("main.scr");
    }

    @Test
    public void c_cancelledRequestThenTimeout() throws Exception {
        // Port 80 is bound but never accepted from, so requests connect and then wait; the
        // 1.5-second timeout set next is outlasted by the 2-second sleep below.
        silent = new ServerSocket(80);
        ServerRequest.timeout = 1500;
        App.fire();
        App.waitFor("contacts.scr");
        App.right();
        App.action(Canvas.DOWN);
        App.action(Canvas.DOWN);
        App.action(Canvas.DOWN);
        App.fire();
        App.waitFor(null);
        assertTrue(App.config().currentScreen instanceof WaitScreen);
        App.left();
        App.waitFor("contacts.scr");
        // Leaving the wait screen resets startTime to 0, and two seconds later the abandoned
        // request must not have replaced the contacts screen.
        assertEquals(0, ServerRequest.startTime);
        Thread.sleep(2000);
        assertEquals("contacts.scr", App.screen());

        App.right();
        App.fire();
        App.waitFor(null);
        App.waitFor("msg.scr");
        assertEquals("No answer from the server", App.message());
        App.left();
        App.waitFor("main.scr");
    }

    @Test
    public void d_attributeAndLayoutRules() throws Exception {
        AttributeRegistry registry = AttributeRegistry.getInstance();
        // A hex string becomes an Integer for backGroundColor, "yes" does not count as true for
        // bars, an undeclared attribute gives null, and a panel's bars default to TRUE.
        assertEquals(Integer.valueOf(0xECF4F9), registry.getTypedAttribute("0xECF4F9", "backGroundColor"));
        assertEquals(Boolean.FALSE, registry.getTypedAttribute("yes", "bars"));
        assertNull(registry.getTypedAttribute("1", "undeclared"));
        assertEquals(Boolean.TRUE, registry.getAttribute("panel", "bars"));

        // Items stack under the caption; a row puts its children side by side.
        Container screen = (Container) App.config().loadScreen("/8_2.scr");
        assertFalse(screen.panel.scrollable);
        Widget label = screen.panel.getItem(0);
        Widget phone = screen.panel.getItem(1);
        Widget button = screen.panel.getItem(2);
        // The first item starts 2 pixels under the top bar, and each next item starts where the
        // one before it ends.
        assertEquals(screen.panel.getBarHeight(TitledPanel.TOP_BAR) + 2, label.owner.top);
        assertEquals(label.owner.top + label.owner.height, phone.owner.top);
        assertTrue(phone instanceof TextFieldItem && button instanceof ButtonItem);
        // Items 1 and 2 share a row: the button starts at the field's right edge, and item 3
        // starts below the field.
        assertEquals(phone.owner.left + phone.owner.width, button.owner.left);
        assertEquals(phone.owner.top + phone.owner.height, screen.panel.getItem(3).owner.top);
        // A text field on its own is as wide as its maxSize digits, and no wider than the others.
        assertEquals(screen.panel.owner.width - 2 * ItemContainer.baseX, screen.panel.findById("text").owner.width);
        screen = (Container) App.config().loadScreen("/contact.scr");
        // Here the phone field is 13 widths of the digit 4 plus 8 pixels.
        assertEquals(AppHelper.getFont().stringWidth("4") * 13 + 8, screen.panel.findById("phone").owner.width);
    }
}

/*
 * Tests run in name order on one registered install. The first sends a message to the user's own
 * number and expects the next poll to flag it unread. The second opens the inbox, checks the
 * fetched text and checks that the flag clears. The third saves bookmarks and checks that they
 * load again after a restart.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.ServerStandIn;

/**
 * A registered user who checks for messages every minute writes one to the own phone, is told by
 * the poll, and fetches it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MessagesTest {
    private static ServerStandIn server;

    @BeforeClass
    public static void start() throws Exception {
        server = App.startRegistered();
        App.restart();
        App.waitFor("main.scr");
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    /** Makes the next frame poll, and waits for the poll to end. */
    private static void poll() throws Exception {
        // Zeroing lastCheck makes a poll due at once; the loop then waits until the poller is no
        // longer busy and has set lastCheck again, which marks a finished poll.
        MessagePoller.lastCheck = 0;
        // The pause gives the poll time to start, so busy is not read before it is set.
        Thread.sleep(300);
        while (MessagePoller.busy || MessagePoller.lastCheck == 0) {
            Thread.sleep(50);
        }
    }

    @Test
    public void a_pollFindsTheMessageSent() throws Exception {
        poll();
        assertFalse(MessagePoller.hasUnread);
        App.right();
        App.fire();
        App.waitFor("8_2.scr");
        App.type("79001234567");
        App.down();
        App.down();
        App.type("Привет, Ёж!");
        App.right();
        Thread.sleep(1000);
        App.waitFor("msg.scr");
        assertEquals("Message sent", App.message());
        App.left();
        App.waitFor("8_2.scr");
        App.left();
        App.waitFor("main.scr");
        poll();
        assertTrue(MessagePoller.hasUnread);
    }

    @Test
    public void b_openingMessagesFetchesThem() throws Exception {
        App.fire();
        App.waitFor("asmc.scr");
        LabelItem label = (LabelItem) App.container().panel.getItem(0);
        assertEquals("79001234567:\nПривет, Ёж!", label.findValue("text", "label"));
        assertFalse(MessagePoller.hasUnread);
        App.left();
        App.waitFor("messages.scr");
        poll();
        assertFalse(MessagePoller.hasUnread);
    }

    @Test
    public void c_bookmarksAreReadBackAtStart() throws Exception {
        AppData.bookmarkCounter = "7";
        AppData.getBookmarks().addElement(new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9" });
        AppHelper.saveBookmarks();
        // Emptying the in-memory list means the values checked after the restart can only come
        // from storage.
        AppData.getBookmarks().removeAllElements();
        App.restart();
        App.waitFor("main.scr");
        assertEquals("7", AppData.bookmarkCounter);
        assertEquals("9", ((String[]) AppData.getBookmarks().elementAt(0))[8]);
    }
}

/*
 * Tests run in name order on one registered install, and each starts where the one before left the
 * app. The first adds two contacts and renames one, the second uses the list as a phone picker,
 * and the third syncs twice. Contacts is read directly to check what was stored after the restarts
 * and syncs.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.ServerStandIn;

/**
 * The contact list of a registered user: add and edit, the picker of the write-message screen,
 * and synchronising with the server.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ContactsTest {
    private static ServerStandIn server;

    @BeforeClass
    public static void start() throws Exception {
        server = App.startRegistered();
        // DOWN then FIRE on the main screen opens contacts.scr, where the first test begins.
        App.down();
        App.fire();
        App.waitFor("contacts.scr");
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    /** Opens the list's popup and runs its entry at index. */
    private static void popup(int index) throws Exception {
        // The right soft key opens the popup with its first entry focused, so index DOWN presses
        // reach the entry at index.
        App.right();
        for (int i = 0; i < index; i++) {
            App.action(Canvas.DOWN);
        }
        App.fire();
    }

    private static void add(String name, String phone) throws Exception {
        // Entry 0 adds a contact; the name goes into the focused field, the phone into the one
        // below, and the right soft key saves and returns to the list.
        popup(0);
        App.waitFor("contact.scr");
        App.type(name);
        App.down();
        App.type(phone);
        App.right();
        App.waitFor("contacts.scr");
    }

    private static String[] names() {
        TitledPanel panel = App.container().panel;
        String[] names = new String[panel.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = (String) panel.getItem(i).findValue("text", "button");
        }
        return names;
    }

    @Test
    public void a_addEditStoreAndLoad() throws Exception {
        assertTrue(App.container().panel.getItem(0) instanceof LabelItem);
        // The bar's top pixel row, below the popup's last entry, is the right soft key: it closes
        // the popup.
        App.right();
        App.tap(App.keeper.screen.width - 5, App.keeper.screen.height - App.container().panel.getBarHeight(TitledPanel.BOTTOM_BAR));
        add("Anna", "79001111111");
        add("Boris", "79002222222");
        App.down();
        // DOWN from Anna reaches Boris, entry 1 opens him for editing, and the typed s below makes
        // the name Boriss.
        popup(1);
        App.waitFor("contact.scr");
        assertEquals("Boris", ((TextFieldItem) App.focused()).text);
        App.type("s");
        App.right();
        App.waitFor("contacts.scr");
        assertArrayEquals(new String[] { "Anna", "Boriss" }, names());

        // Clearing memory before the restart proves that both contacts come back from storage.
        Contacts.clear();
        App.restart();
        App.waitFor("main.scr");
        assertEquals(2, Contacts.getCount());
        assertArrayEquals(new String[] { "Boriss", "79002222222" }, Contacts.getContact(1));
    }

    @Test
    public void b_pickerPutsThePhoneIntoTheField() throws Exception {
        App.right();
        App.fire();
        App.waitFor("8_2.scr");
        App.down();
        App.fire();
        App.waitFor("contacts.scr");
        App.down();
        // On the picker, entry 0 returns to the message form with the focused contact's phone; the
        // DOWN before it moved focus to Boriss.
        popup(0);
        App.waitFor("8_2.scr");
        assertEquals("79002222222", ((TextFieldItem) App.container().panel.findById("phone")).text);
        App.left();
        App.waitFor("main.scr");
    }

    @Test
    public void c_syncSendsTheListAndShowsTheMergedOne() throws Exception {
        App.action(Canvas.DOWN);
        App.fire();
        App.waitFor("contacts.scr");
        popup(3);
        Thread.sleep(1000);
        App.waitFor("contacts.scr");
        // An install without those contacts gets them back from the server, with its own new one.
        Contacts.clear();
        Contacts.save();
        App.left();
        App.waitFor("main.scr");
        App.fire();
        App.waitFor("contacts.scr");
        add("Вера", "79003333333");
        popup(3);
        Thread.sleep(1000);
        App.waitFor("contacts.scr");
        // The server kept Anna and Boriss from the first sync, so the merged reply puts them first
        // and the new Вера after them.
        assertArrayEquals(new String[] { "Anna", "Boriss", "Вера" }, names());
        Contacts.load();
        assertEquals(3, Contacts.getCount());
    }
}

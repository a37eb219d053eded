package unnamed;

import engine.Keeper;

import java.util.Stack;

/**
 * The navigator: builds screens from the pack, keeps the history of screens, queues the next
 * screen for the canvas loop, runs the commands that buttons, soft keys and menus name, and
 * handles the server's replies.
 */
public final class Config {
    /**
     * String ids of the message screen's texts for a wrong password and a sent message.
     */
    public static int WRONG_PASSWORD = 55;
    public static int MESSAGE_SENT = 56;

    public Widget2 currentScreen;
    public Stack history = new Stack();
    public boolean switchPending = false;
    public boolean responseReady = false;

    private Keeper keeper;
    private Widget2 next;
    private long switchTime = 0;
    /**
     * The name of the request that the wait screen sends; it picks the handler of the reply.
     */
    private String request;
    /**
     * The last fetched messages as ServerRequest returned them: [0] the count, then sender and
     * text pairs.
     */
    private String[] messages = new String[0];
    private int contactIndex;
    private TextFieldItem pickTarget;

    public Config(Keeper keeper) {
        this.keeper = keeper;
    }

    public final String getString(int id) {
        return AppHelper.stringTable[id];
    }

    /**
     * Builds screen "/x.scr" from entry x.scr of the pack: the root node's attributes go to the
     * panel and each child becomes a widget, except a "menu" (the context menu's entries) and a
     * "list" (its first child is the template of one label per fetched message). The contacts
     * screen is a MenuPanel, which takes its "button" and "label" children as templates.
     */
    public final Widget2 loadScreen(String name) {
        // The leading slash is cut off to find the pack entry; a name missing from packOffsets
        // makes intValue throw NullPointerException.
        MarkupNode root = MarkupNode.parse(new int[] { ((Integer) AppHelper.packOffsets.get(name.substring(1))).intValue() });
        Container screen = name.equals("/contacts.scr")
                ? new MenuPanel(keeper.screen.width, keeper.screen.height)
                : new Container(keeper.screen.width, keeper.screen.height);
        screen.name = name.substring(1);
        screen.panel.attributes = attributes(root);
        for (int i = 0; i < root.childCount(); i++) {
            MarkupNode node = root.getChild(i);
            if (node.name.equals("menu")) {
                screen.menu = node;
            } else if (screen instanceof MenuPanel) {
                if (node.name.equals("button")) {
                    ((MenuPanel) screen).buttonTemplate = node;
                } else {
                    ((MenuPanel) screen).labelTemplate = node;
                }
            } else if (node.name.equals("list")) {
                // messages[0] is the count, so the pairs start at index 1; a length of 5 gives two
                // labels, and an odd value at the end is left out.
                for (int j = 1; j + 1 < messages.length; j += 2) {
                    Widget label = createWidget(node.getChild(0));
                    label.setValue("text", messages[j] + ":\n" + messages[j + 1]);
                    screen.panel.addItem(label);
                }
            } else {
                Widget widget = createWidget(node);
                if (widget != null) {
                    screen.panel.addItem(widget);
                }
            }
        }
        if (screen instanceof MenuPanel) {
            ((MenuPanel) screen).refresh();
        } else {
            screen.panel.layout();
            screen.panel.focusFirst();
        }
        return screen;
    }

    private static AttributeEntry[] attributes(MarkupNode node) {
        AttributeEntry[] entries = new AttributeEntry[node.attributeCount()];
        for (int i = 0; i < entries.length; i++) {
            entries[i] = new AttributeEntry();
            entries[i].name = node.keyAt(i);
            // Each value is typed by the registry according to its key.
            entries[i].value = AttributeRegistry.getInstance().getTypedAttribute(node.valueAt(i), node.keyAt(i));
        }
        return entries;
    }

    /**
     * The widget for a node, or null for a node that is no widget.
     */
    public final Widget createWidget(MarkupNode node) {
        Widget widget;
        if (node.name.equals("label")) {
            widget = new LabelItem();
        } else if (node.name.equals("button")) {
            widget = new ButtonItem();
        } else if (node.name.equals("textfield")) {
            widget = new TextFieldItem();
        } else if (node.name.equals("checkbox")) {
            widget = new CheckBoxItem();
        } else if (node.name.equals("select")) {
            widget = new SelectField();
        } else if (node.name.equals("divider")) {
            widget = new DividerItem();
        } else if (node.name.equals("row")) {
            widget = new SpacerItem();
            ((SpacerItem) widget).template = node;
        } else if (node.name.equals("image")) {
            widget = new ImageView();
        } else {
            return null;
        }
        widget.attributes = attributes(node);
        if (widget instanceof SelectField) {
            // A select field shows the setting named by its id.
            SelectField field = (SelectField) widget;
            field.setItems((String) field.findValue("items", "select"));
            String value = AppHelper.getSetting((String) field.findValue("id", "select"));
            if (value != null) {
                // The setting is the selected index as text, as saveSettings writes it; any other
                // text makes parseInt throw.
                field.selectedIndex = Integer.parseInt(value);
            }
        } else if (widget instanceof ButtonItem && "link".equals(widget.findValue("type", "button"))) {
            ((ButtonItem) widget).links = AppHelper.splitText((String) widget.findValue("text", "button"), "\n");
        } else if (widget instanceof ImageView) {
            ((ImageView) widget).loadImage((String) widget.findValue("name", "image"));
        }
        return widget;
    }

    /**
     * Shows the screen now. With keep, the screen it replaces goes on the history, unless that is
     * an overlay (a wait screen, whose request stops, or a context menu).
     */
    public final void showScreen(Widget2 screen, boolean keep) {
        // A wait screen is never pushed, even with keep: its request is cancelled and it is
        // dropped.
        if (currentScreen instanceof WaitScreen) {
            ((WaitScreen) currentScreen).cancelRequest();
        } else if (keep && currentScreen != null && !(currentScreen instanceof ContextMenu)) {
            history.push(currentScreen);
        }
        currentScreen = screen;
        MainCanvas.needsRedraw = true;
    }

    /**
     * Queues the screen; update sets switchPending once the delay has passed.
     */
    public final void showScreen(Widget2 screen) {
        // Only one screen is queued; a second call before nextScreen replaces the first.
        next = screen;
    }

    public final void delay(long ms) {
        // switchTime stays until the next call, so a screen queued later may be due at once.
        switchTime = System.currentTimeMillis() + ms;
    }

    public final Widget2 nextScreen() {
        Widget2 screen = next;
        next = null;
        return screen;
    }

    /**
     * Runs every frame: handles a server reply, then tells the canvas when the queued screen is
     * due.
     */
    public final void update() {
        // Cleared before handling, so each reply is handled once; "result" must hold an Integer.
        if (responseReady) {
            responseReady = false;
            handleReply(((Integer) Contacts.session.get("result")).intValue(), Contacts.returnValues);
        }
        if (next != null && System.currentTimeMillis() >= switchTime) {
            switchPending = true;
        }
    }

    private void handleReply(int result, String[] values) {
        // result -1 gives string 0, and -56 gives string 55, the WRONG_PASSWORD text.
        if (result < 0) {
            // The error code is the id of its text.
            showScreen(findScreen(-1 - result, "back"));
        } else if (request.equals("register")) {
            AppHelper.putSetting("ureg", "1");
            // Phone and PIN are stored encrypted with settingsCipher, as the password is.
            AppHelper.putSetting("uphone", keeper.settingsCipher.encrypt((String) Contacts.session.get("phone")));
            AppHelper.putSetting("upin", keeper.settingsCipher.encrypt((String) Contacts.session.get("pin")));
            AppHelper.saveSettings();
            // With an empty history, back on main.scr reloads main.scr instead of returning to the
            // registration screens.
            history.clear();
            showScreen(loadScreen("/main.scr"));
        } else if (request.equals("messages")) {
            // The canvas shows asmc.scr, which lists them.
            messages = values;
            MainCanvas.messagesPending = false;
            Contacts.session.put("inc_msg_recv", Boolean.TRUE);
        } else if (request.equals("synchContacts")) {
            Contacts.clear();
            // Pairs start at index 1 after the count; each setContact with getCount appends.
            for (int i = 1; i + 1 < values.length; i += 2) {
                Contacts.setContact(Contacts.getCount(), values[i], values[i + 1]);
            }
            Contacts.save();
            // The wait screen pushed the contacts list that sent the request, so it is on top;
            // anything else fails the cast.
            MenuPanel list = (MenuPanel) history.pop();
            list.refresh();
            showScreen(list);
        } else {
            // Every other request, "send" included, ends on the sent message.
            showScreen(findScreen(MESSAGE_SENT, "back"));
        }
    }

    /**
     * The screen on top of the history becomes current; with an empty history, main.scr.
     */
    public final void goBack() {
        // keep is false, so the screen left is not pushed and repeated back presses walk the
        // history down.
        showScreen(history.empty() ? loadScreen("/main.scr") : (Widget2) history.pop(), false);
    }

    /**
     * The screen beneath the current overlay.
     */
    public final Widget2 getBackground() {
        // With an empty history the background is an empty Widget2.
        return history.empty() ? new Widget2() : (Widget2) history.peek();
    }

    /**
     * The message screen with string textId as its text and command on its soft key.
     */
    public final Widget2 findScreen(int textId, String command) {
        Container screen = (Container) loadScreen("/msg.scr");
        // Item 0 of msg.scr is the label that shows the text.
        screen.panel.getItem(0).setValue("textID", new Integer(textId));
        screen.panel.setValue("onLeft", command);
        screen.panel.layout();
        return screen;
    }

    public final void execute(String command) {
        // screen is null when the current screen is no Container; commands reading fields need a
        // Container.
        Container screen = currentScreen instanceof Container ? (Container) currentScreen : null;
        if (command.equals("back")) {
            goBack();
        } else if (command.startsWith("load:")) {
            // "load:/x.scr" passes "/x.scr", the form loadScreen expects.
            showScreen(loadScreen(command.substring(5)), true);
        } else if (command.equals("req:synchContacts")) {
            StringBuffer text = new StringBuffer("synchContacts");
            for (int i = 0; i < Contacts.getCount(); i++) {
                // Names go in glyph codes, phones as typed; no contacts gives just
                // "synchContacts;".
                text.append(';').append(AppHelper.encodeGlyphs(Contacts.getContact(i)[0])).append(';').append(Contacts.getContact(i)[1]);
            }
            waitFor("synchContacts").sendRequest(text.append(';').toString());
        } else if (command.equals("req:send")) {
            String text = "send;" + field(screen, "phone").text + ";" + AppHelper.encodeGlyphs(field(screen, "text").text) + ";";
            waitFor("send").sendRequest(text);
        } else if (command.startsWith("req:")) {
            // Other requests send only their name: "req:messages" sends "messages".
            waitFor(command.substring(4)).sendRequest(command.substring(4));
        } else if (command.equals("register")) {
            // Kept in the session so that a successful reply can store them.
            Contacts.session.put("phone", field(screen, "phone").text);
            Contacts.session.put("pin", field(screen, "pin").text);
            // The text holds only the PIN; the phone reaches the reply handler through the
            // session.
            waitFor("register").sendUrl("register;" + field(screen, "pin").text + ";");
        } else if (command.equals("checkPassword")) {
            // Compares ciphertexts, so settingsCipher must turn the same text into the same string
            // each time.
            if (keeper.settingsCipher.encrypt(field(screen, "password").text).equals(AppHelper.getSetting("upas"))) {
                history.clear();
                showScreen(loadScreen("/main.scr"), false);
            } else {
                // keep pushes the password screen, so back on the message returns to it.
                showScreen(findScreen(WRONG_PASSWORD, "back"), true);
            }
        } else if (command.equals("saveSettings")) {
            // "mi" holds the select index as text, which createWidget parses back.
            AppHelper.putSetting("mi", String.valueOf(((SelectField) screen.panel.findById("mi")).selectedIndex));
            // An empty password is stored encrypted too, which the start takes for none.
            AppHelper.putSetting("upas", keeper.settingsCipher.encrypt(field(screen, "upas").text));
            AppHelper.saveSettings();
            goBack();
        } else if (command.equals("addContact") || command.equals("editContact")) {
            // A new contact gets index getCount, which setContact appends; editing takes the
            // focused row's index as the contact's.
            contactIndex = command.equals("addContact") ? Contacts.getCount() : screen.panel.focusIndex;
            Container form = (Container) loadScreen("/contact.scr");
            // For a new contact the fields stay empty.
            if (contactIndex < Contacts.getCount()) {
                field(form, "name").text = Contacts.getContact(contactIndex)[0];
                field(form, "phone").text = Contacts.getContact(contactIndex)[1];
            }
            showScreen(form, true);
        } else if (command.equals("saveContact")) {
            // contactIndex is the one set by the last addContact or editContact.
            Contacts.setContact(contactIndex, field(screen, "name").text, field(screen, "phone").text);
            Contacts.save();
            // The form was shown with keep over the contacts list, so goBack makes that list
            // current at once.
            goBack();
            ((MenuPanel) currentScreen).refresh();
        } else if (command.equals("pickContact")) {
            // The field beside the button gets the phone of the contact chosen in the list.
            pickTarget = (TextFieldItem) screen.panel.getItem(screen.panel.focusIndex - 1);
            MenuPanel list = (MenuPanel) loadScreen("/contacts.scr");
            list.mode = 1;
            list.refresh();
            showScreen(list, true);
        } else if (command.equals("insertContData")) {
            // pickTarget comes from the last pickContact; the focused row's index picks the
            // contact.
            pickTarget.text = Contacts.getContact(screen.panel.focusIndex)[1];
            // Returns to the form holding the field that was just filled.
            goBack();
        }
    }

    private WaitScreen waitFor(String name) {
        // Set before the screen is shown, so handleReply sees the name of this request.
        request = name;
        WaitScreen wait = new WaitScreen();
        // keep pushes the screen that sent the request; a synchContacts reply pops it again.
        showScreen(wait, true);
        return wait;
    }

    private static TextFieldItem field(Container screen, String id) {
        return (TextFieldItem) screen.panel.findById(id);
    }
}

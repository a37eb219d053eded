package unnamed;

import engine.Keeper;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * An ordinary screen: a TitledPanel of items over the whole display, driven by the soft keys, the
 * arrows, FIRE, typing, taps and drags.
 */
public class Container extends Widget2 {
    /**
     * The key that deletes the last character of a focused text field (backspace on a PC).
     */
    public static int clearKey = -8;

    public int width;
    public int height;
    public TitledPanel panel = new TitledPanel();
    /**
     * The screen's "menu" node: its entries (textID, onClick) open in a ContextMenu on the right
     * soft key. Null when the screen has none.
     */
    public MarkupNode menu;

    public Container(int w, int h) {
        width = w;
        height = h;
        panel.owner = new Bounds(0, 0, w, h);
    }

    @Override
    public void paint(Graphics g) {
        panel.paint(g);
    }

    @Override
    public void onKey(int key) {
        Config config = Keeper.getInstance().config;
        Widget item = panel.getFocusedItem();
        // Soft keys are checked first, so a focused text field never takes them.
        if (key == MainCanvas.leftSoftKey) {
            config.execute((String) panel.findValue("onLeft", "panel"));
        } else if (key == MainCanvas.rightSoftKey && menu != null) {
            String[] titles = new String[menu.childCount()];
            String[] commands = new String[titles.length];
            for (int i = 0; i < titles.length; i++) {
                // Each entry's textID must be a number, or parseInt throws.
                titles[i] = config.getString(Integer.parseInt(menu.getChild(i).getValue("textID")));
                commands[i] = menu.getChild(i).getValue("onClick");
            }
            ContextMenu contextMenu = new ContextMenu();
            contextMenu.setEntries(titles, commands);
            // keep pushes this screen, so it stays beneath the menu as its background.
            config.showScreen(contextMenu, true);
        } else if (key == MainCanvas.rightSoftKey) {
            config.execute((String) panel.findValue("onRight", "panel"));
        } else if (item instanceof TextFieldItem && (key >= 32 || key == clearKey)) {
            // Keys with a character type it (digits from the keypad, letters from a PC keyboard).
            TextFieldItem field = (TextFieldItem) item;
            // Codes of 32 and above are characters; other codes go on to game actions.
            if (key == clearKey) {
                if (field.text.length() > 0) {
                    field.text = field.text.substring(0, field.text.length() - 1);
                }
            } else if (field.text.length() < ((Integer) field.findValue("maxSize", "textfield")).intValue()) {
                field.text += (char) key;
            }
        } else {
            int action = Keeper.getInstance().screen.getGameAction(key);
            if (action == Canvas.UP) {
                selectPrevious();
            } else if (action == Canvas.DOWN) {
                selectNext();
            } else if (action == Canvas.FIRE && item != null) {
                activate(item);
            }
        }
    }

    @Override
    public void onTap(int x, int y) {
        // Taps in the bottom bar act as soft keys: left half left, right half right.
        if (y >= height - panel.getBarHeight(TitledPanel.BOTTOM_BAR)) {
            // The bottom bar: each half is the soft key beneath it.
            onKey(x < width >> 1 ? MainCanvas.leftSoftKey : MainCanvas.rightSoftKey);
        } else {
            // The first selectable item under the point takes focus and is activated.
            for (int i = 0; i < panel.size(); i++) {
                Widget item = panel.getItem(i);
                Bounds b = item.owner;
                if (item.isSelectable() && x >= b.left && x < b.left + b.width && y >= b.top && y < b.top + b.height) {
                    panel.focusItem(item);
                    activate(item);
                    break;
                }
            }
        }
        // Runs after every tap, in the bar or not.
        Keeper.getInstance().screen.clearPress();
    }

    /**
     * A drag scrolls the items by its vertical step.
     */
    @Override
    public void onDrag(int x, int y, int dx, int dy) {
        scroll(dy);
    }

    /**
     * Moves the focus up and scrolls it into view; with no item above, scrolls up one line.
     */
    public final void selectPrevious() {
        int index = panel.focusIndex;
        panel.focusPrevious(false);
        // If the focus did not move, this scrolls by one font line height.
        reveal(index == panel.focusIndex ? AppHelper.getFont().height : 0);
    }

    /**
     * Moves the focus down and scrolls it into view; with no item below, scrolls down one line.
     */
    public final void selectNext() {
        int index = panel.focusIndex;
        panel.focusNext(false);
        reveal(index == panel.focusIndex ? -AppHelper.getFont().height : 0);
    }

    private void reveal(int dy) {
        Widget item = panel.getFocusedItem();
        int top = panel.getBarHeight(TitledPanel.TOP_BAR);
        int bottom = height - panel.getBarHeight(TitledPanel.BOTTOM_BAR);
        // A focused item already between the bars needs no scroll, so dy stays 0.
        if (dy == 0 && item != null) {
            if (item.owner.top < top) {
                dy = top - item.owner.top;
            } else if (item.owner.top + item.owner.height > bottom) {
                dy = bottom - item.owner.top - item.owner.height;
            }
        }
        scroll(dy);
    }

    /**
     * Scrolls by dy, kept between the top of the items and the end of their content.
     */
    private void scroll(int dy) {
        if (panel.scrollable) {
            // With visibleHeight 100, contentHeight 300 and scrollOffset -150, dy is kept between
            // -50 and 150.
            dy = Math.max(panel.visibleHeight - panel.contentHeight - panel.scrollOffset, Math.min(-panel.scrollOffset, dy));
            if (dy != 0) {
                panel.scrollBy(dy);
            }
        }
    }

    /**
     * A button runs its onClick command, a checkbox toggles and a select field shows its next
     * item.
     */
    private static void activate(Widget item) {
        if (item instanceof ButtonItem) {
            Keeper.getInstance().config.execute((String) item.findValue("onClick", "button"));
        } else if (item instanceof CheckBoxItem) {
            ((CheckBoxItem) item).checked = !((CheckBoxItem) item).checked;
        } else if (item instanceof SelectField) {
            SelectField field = (SelectField) item;
            // Wraps to 0 after the last item; with no items the modulo throws ArithmeticException.
            field.selectedIndex = (field.selectedIndex + 1) % field.items.length;
        }
    }
}

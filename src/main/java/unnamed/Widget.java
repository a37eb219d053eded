/*
 * Serves as the base type for form items. It holds per-instance name and value attribute entries,
 * looked up by name with a fallback to registry defaults, along with selection and focus flags.
 * countLines tells how many rows an item takes, going by its concrete type.
 */
package unnamed;

import engine.Keeper;

import javax.microedition.lcdui.Graphics;

public abstract class Widget {
    public Bounds owner;
    public AttributeEntry[] attributes;
    public boolean dirty = true;

    public boolean disabled = false;
    public boolean focused = false;

    public boolean isSelectable() {
        return false;
    }

    public int getRowSpan() {
        return 0;
    }

    public abstract void paint(Graphics g);

    /**
     * Returns the value of the first entry with a matching name; if there is none, it returns the
     * registry value for the given type and name.
     */
    public final Object findValue(String name, String type) {
        for (int i = 0; i < attributes.length; i++) {
            if (attributes[i].name.equals(name)) {
                return attributes[i].value;
            }
        }
        return AttributeRegistry.getInstance().getAttribute(type, name);
    }

    /**
     * Updates every entry with a matching name; a name with no entry is not added, so later
     * lookups of it still reach the registry.
     */
    public final void setValue(String name, Object value) {
        for (int i = 0; i < attributes.length; i++) {
            if (attributes[i].name.equals(name)) {
                attributes[i].value = value;
            }
        }
    }


    public final int countLines() {
        if (this instanceof LabelItem) {
            LabelItem label = (LabelItem)this;
            // A text ID of 0 or more is looked up in the string table; a negative ID means the
            // inline text is used instead.
            int textID = (Integer)findValue("textID", "label");
            String text = textID >= 0 ?
                          Keeper.getInstance().config.getString(textID) :
                          (String)findValue("text", "label");

            text = AppHelper.stripTags(text);
            int scrollbarWidth = AppHelper.getImage("scroller").getWidth();

            // The wrap width is the screen width minus the left margin and the wider of the margin
            // and the scroller. For example, 240 - 4 - 6 = 230. The wrapped lines are stored on
            // the label.
            int width = Keeper.getInstance().screen.getWidth() - ItemContainer.baseX - Math.max(ItemContainer.baseX, scrollbarWidth);

            label.lines = AppHelper.wrapText(text, width, AppHelper.getInstance().getFont(), false);

            return label.lines.length;

        }
        else if (this instanceof TextFieldItem) {
            int lineCount = (Integer)findValue("lines", "textfield");
            // Values of 1 or less, including 0 and negatives, count as a single line.
            return lineCount > 1 ? lineCount : 1;

        }
        else if (this instanceof ButtonItem) {
            ButtonItem button = (ButtonItem)this;
            return button.links == null ? 1 : button.links.length;
        }
        return 1;
    }
}

/*
 * Keeps an ordered list of child widgets, tracks which one has focus, lays them out in rows and
 * scrolls them. layout() first stacks every item top to bottom below an optional top bar. It then
 * checks whether that content overflows the screen to set the scrollbar and narrow the widths.
 * Last, it replaces each SpacerItem with widgets built from its template, placed side by side on
 * the spacer's row. focusIndex stays -1 until focusFirst or focusItem sets it, and focusNext and
 * focusPrevious do nothing before that. scrollBy shifts every item and recomputes the scrollbar
 * thumb position.
 */
package unnamed;

import engine.Keeper;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class ItemContainer extends Widget {
    public static int itemBorder = 3;
    public static int itemGap = 10;
    public static int baseX = 0;
    private Vector items = new Vector();
    /**
     * -1 means no item has focus; the focus methods keep the focused flag on the item at this
     * index.
     */
    public int focusIndex = -1;
    /**
     * Running sum of every scrollBy delta; it goes negative as the content moves up.
     */
    public int scrollOffset = 0;
    public boolean scrollable = false;
    public int visibleHeight = 0;
    public int thumbSize = 0;
    public int thumbOffset = 0;
    public int contentHeight = 0;

    public static int getScrollerWidth() {
        return AppHelper.getImage("scroller").getWidth();
    }

    public static int getScrollerUpHeight() {
        return AppHelper.getImage("scroller_up").getHeight();
    }

    public final void addItem(Widget item) {
        items.addElement(item);
    }

    public final void insertItem(Widget item, int index) {
        items.insertElementAt(item, index);
    }

    /**
     * Searches forward for a selectable, enabled item; with seek it then wraps to search from
     * index 0 up to the current item. Example: focus at 3 and only item 1 selectable, so without
     * seek nothing changes and with seek focus moves to 1. If nothing qualifies, focus stays where
     * it is.
     */
    public final void focusNext(boolean seek) {
        if (focusIndex < 0) return;

        for (int i = focusIndex + 1; i < items.size(); i++) {
            Widget item = (Widget) items.elementAt(i);
            if (item.isSelectable() && !item.disabled) {
                item.focused = true;
                ((Widget) items.elementAt(focusIndex)).focused = false;
                focusIndex = i;
                return;
            }
        }

        if (seek) {
            for (int i = 0; i < focusIndex; i++) {
                Widget item = (Widget) items.elementAt(i);
                if (item.isSelectable() && !item.disabled) {
                    item.focused = true;
                    ((Widget) items.elementAt(focusIndex)).focused = false;
                    focusIndex = i;
                    return;
                }
            }
        }
    }

    public final void removeItem(int index) {
        items.removeElementAt(index);
    }

    public final void removeItem(Widget item) {
        items.removeElement(item);
    }

    /**
     * Mirror of focusNext: searches backward, and with seek wraps to search from the last item
     * down to the current one.
     */
    public final void focusPrevious(boolean seek) {
        if (focusIndex < 0) return;

        for (int i = focusIndex - 1; i >= 0; i--) {
            Widget item = (Widget) items.elementAt(i);
            if (item.isSelectable() && !item.disabled) {
                item.focused = true;
                ((Widget) items.elementAt(focusIndex)).focused = false;
                focusIndex = i;
                return;
            }
        }

        if (seek) {
            for (int i = items.size() - 1; i > focusIndex; i--) {
                Widget item = (Widget) items.elementAt(i);
                if (item.isSelectable() && !item.disabled) {
                    item.focused = true;
                    ((Widget) items.elementAt(focusIndex)).focused = false;
                    focusIndex = i;
                    return;
                }
            }
        }
    }

    public final void layout() {
        try {
            int screenHeight = Keeper.getInstance().screen.height;
            int screenWidth = Keeper.getInstance().screen.width;

            int topBarHeight = 0;
            int bottomBarHeight = 0;

            int x = 0;
            int y = 0;

            int unavailableHeight;

            AppHelper.getInstance();
            BitmapFont font = AppHelper.getFont();

            // When bars are on, the container must be a TitledPanel; otherwise the cast throws and
            // the catch below prints it.
            if ((Boolean) findValue("bars", "Component")) {
                topBarHeight = ((TitledPanel) this).getBarHeight(TitledPanel.TOP_BAR);
                bottomBarHeight = ((TitledPanel) this).getBarHeight(TitledPanel.BOTTOM_BAR);
                // Items start two pixels below the top bar.
                y += topBarHeight + 2;
            }
            unavailableHeight = topBarHeight;

            // Span items
            for (int i = 0; i < items.size(); i++) {
                Widget item = (Widget) items.elementAt(i);
                int w;
                int h;
                h = item.getRowSpan();
                // Row height is the row span times the line count, so a span of 12 with 3 lines
                // gives 36.
                h *= item.countLines();
                x = baseX;

                if (item instanceof TextFieldItem) {
                    // A text field is as wide as maxSize + 1 copies of the digit "4" plus 8,
                    // capped at the width left inside both baseX margins. A digit width of 6 and
                    // maxSize 10 give 6 * 11 + 8 = 74.
                    w = font.stringWidth("4");
                    w *= ((Integer) item.findValue("maxSize",
                            "textfield")).intValue() + 1;
                    w += 8;
                    if (w > owner.width - 2 * x) w = owner.width - 2 * x;
                    item.owner = new Bounds(x, y, w, h);
                } else if (item instanceof ButtonItem) {
                    // Buttons of any type but "help", and dividers, start at x 0 and span the full
                    // width; other items are indented by baseX on both sides.
                    if (!"help".equals(item.findValue("type", "button"))) {
                        x = 0;
                    }
                } else if (item instanceof DividerItem) {
                    x = 0;
                }
                if (!(item instanceof TextFieldItem)) {
                    item.owner = new Bounds(x, y, owner.width - 2 * x, h);
                }

                y += h;
            }

            // Subtracting the top bar leaves y as the content height, which is 2 plus the row
            // heights when bars are on.
            y -= unavailableHeight;

            // Scroller properties
            if (screenHeight - bottomBarHeight < topBarHeight + y) {
                scrollable = true;
                contentHeight = y;
                visibleHeight = screenHeight - bottomBarHeight - topBarHeight;

                int scrollerWidth
                        = AppHelper.getImage("scroller").getWidth();
                int scrollerUpHeight
                        = AppHelper.getImage("scroller_up").getHeight();
                int scrollerHeight = visibleHeight;
                int barHeight = scrollerHeight - 2 * scrollerUpHeight;
                // Thumb size is the visible share in whole percent applied to the bar height.
                // Visible 200, content 400 and bar 180 give 200 * 100 / 400 = 50, then 50 * 180 /
                // 100 = 90.
                thumbSize = visibleHeight * 100 / contentHeight * barHeight / 100;

                // Room for the scroller is taken only when the container is at least screen-wide.
                if (owner.width < screenWidth) {
                    scrollerWidth = 0;
                }
                owner.width = owner.width - scrollerWidth;

                for (int i = 0; i < items.size(); i++) {
                    Widget item = (Widget) items.elementAt(i);
                    item.owner.width -= scrollerWidth;
                }
            } else {
                scrollable = false;
                if (owner.width < screenWidth) {
                    owner.width = screenWidth;
                    for (int i = 0; i < items.size(); i++) {
                        ((Widget) items.elementAt(i)).owner.width = screenWidth;
                    }
                    // contentHeight takes whatever visibleHeight last held, which is 0 if no
                    // earlier layout was scrollable.
                    contentHeight = visibleHeight;
                }
            }

            // Place items
            for (int i = 0; i < items.size(); i++) {
                Widget item = (Widget) items.elementAt(i);
                // Each spacer is expanded into the widgets of its template children, placed from
                // the spacer's left edge across its row.
                if (item instanceof SpacerItem) {
                    SpacerItem sitem = (SpacerItem) item;

                    MarkupNode node = sitem.template;
                    int startX = sitem.owner.left;
                    int startY = sitem.owner.top;
                    int rowHeight = sitem.owner.height;

                    for (int j = 0; j < node.childCount(); j++) {
                        Widget e = Keeper.getInstance().config.createWidget(node.getChild(j));
                        int itemWidth;
                        if (e instanceof TextFieldItem) {
                            itemWidth = font.stringWidth("4");
                            int maxSize = ((Integer) e.findValue("maxSize",
                                    "textfield")).intValue();
                            itemWidth = itemWidth * maxSize + 8;

                            // Inside a row a text field gets 4 more pixels than the same field on
                            // its own row, and is cut short to end rowHeight + 12 pixels before
                            // the container's right edge.
                            itemWidth += 4;
                            if (startX + itemWidth > owner.width - rowHeight - 12)
                                itemWidth = owner.width - rowHeight - 12 - startX;

                            e.owner = new Bounds(startX, startY, itemWidth, rowHeight);
                            startX += itemWidth;
                        } else if (e instanceof LabelItem) {
                            LabelItem label = (LabelItem) e;

                            label.countLines();
                            // Only the first line of the label sets its width.
                            itemWidth = font.stringWidth(label.lines[0]);
                            itemWidth += 2;
                            e.owner = new Bounds(startX, startY, itemWidth, rowHeight);
                            startX += itemWidth;
                        } else if (e instanceof SelectField) {
                            itemWidth = font.stringWidth(((SelectField) e).getSelectedItem());
                            itemWidth += 8;
                            // A select field fits its selected text plus 8, plus a square of row
                            // height.
                            itemWidth += rowHeight;
                            e.owner = new Bounds(startX, startY, itemWidth, rowHeight);
                            startX += itemWidth;
                        } else if (e instanceof ButtonItem) {
                            itemWidth = AppHelper.getImage("form_yel").getHeight() + 4;
                            // Buttons are squares sized from the form_yel image height plus 4,
                            // raised 2 pixels.
                            e.owner = new Bounds(startX, startY - 2, itemWidth, itemWidth);
                            startX += itemWidth;
                        }
                        // Inserting at i + j keeps the template order and puts the new widgets
                        // ahead of the spacer, which is then removed by reference.
                        insertItem(e, i + j);
                    }
                    removeItem(sitem);
                }
            }
        }
        catch (Exception e) {
            // A failure stops layout partway, which can leave some items placed and others not.
            e.printStackTrace();
        }
    }

    public final void focusItem(Widget item) {
        if (!item.isSelectable() || item.disabled) return;

        if (focusIndex >= 0) ((Widget) items.elementAt(focusIndex)).focused = false;
        item.focused = true;
        focusIndex = items.indexOf(item);
    }

    /**
     * Sets the focused flag without clearing one set earlier, so use it when nothing is focused
     * yet.
     */
    public final void focusFirst() {
        for (int i = 0; i < items.size(); i++) {
            Widget item = (Widget) items.elementAt(i);
            if (!item.isSelectable() || item.disabled) continue;

            item.focused = true;
            focusIndex = i;
            break;
        }
    }

    public final void paintItems(Graphics g) {
        Widget item;
        for (int i = 0; i < items.size(); i++) {
            item = (Widget) items.elementAt(i);
            // Only items marked dirty are repainted.
            if (item.dirty) {
                item.paint(g);
            }
        }
    }

    public final Widget getItem(int index) {
        return (Widget) items.elementAt(index);
    }

    public final void scrollBy(int dy) {
        scrollOffset += dy;

        // Shift items
        for (int i = 0; i < items.size(); i++) {
            Widget item = (Widget) items.elementAt(i);
            // Each item gets a new Bounds object moved by dy; the old object is not mutated.
            item.owner = new Bounds(item.owner.left, item.owner.top + dy,
                    item.owner.width, item.owner.height);
        }

        // Compute scrollbar
        if (scrollable) {
            int scrollerUpHeight
                    = AppHelper.getImage("scroller_up").getHeight();
            int scrollerHeight = visibleHeight;
            int barHeight = scrollerHeight - 2 * scrollerUpHeight;
            // The thumb offset is the scrolled share in whole percent of the bar height.
            // scrollOffset -100, content 400 and bar 180 give 25 percent, so an offset of 45.
            int scrollPercent = -scrollOffset * 100 / contentHeight;
            thumbOffset = scrollPercent * barHeight / 100;
        }
    }

    /**
     * Returns the first direct child that has an id attribute equal to id, or null if none does.
     */
    public final Widget findById(String id) {
        Widget item;
        for (int i = 0; i < items.size(); i++) {
            item = (Widget) items.elementAt(i);
            AttributeEntry[] attributes = item.attributes;
            for (int j = 0; j < attributes.length; j++) {
                if (attributes[j].name.equals("id")
                        && attributes[j].value.equals(id)) {
                    return item;
                }
            }
        }
        return null;
    }

    public final int size() {
        return items.size();
    }

    public final Widget getFocusedItem() {
        return (focusIndex >= 0)
                ? (Widget) items.elementAt(focusIndex) : null;
    }
}

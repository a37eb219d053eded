/*
 * Draws a popup list anchored at the bottom-right corner, directly above the bottom bar, and turns
 * taps and keys into selection changes or handler execution. setEntries must run before paint or
 * input, because row 0 of entries holds the titles and row 1 holds the handler codes at matching
 * indexes. Choosing the already selected row, by a second tap on it or by FIRE, first calls
 * config.goBack and then executes that row's handler code. The soft keys only go back.
 */
package unnamed;

import engine.Keeper;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ContextMenu extends Widget2 {

    /**
     * These colours are static, so every menu shares them.
     */
    public static int borderColor = 0;
    public static int fillColor = 0xecf4f9;
    public static int highlightColor = 0xffeb9f;
    private int selectedIndex;
    /* [0] - entries titles;
     * [1] - handler codes */
    private String[][] entries = new String[2][];
    /**
     * Holds the widest title in pixels. setEntries only ever raises it, so it keeps the widest
     * width seen across all calls.
     */
    private int maxWidth = 0;
    
    /**
     * Tiles the bottom bar images across the screen width and draws config string 63 at the left
     * soft key margin.
     */
    private static void paintBottomBar(Graphics g) {
        AppHelper.getInstance();
        BitmapFont font = AppHelper.getFont();
        String title = Keeper.getInstance().config
        		.getString(63);
        Image img = AppHelper.getImage("bottom");
        int right = Keeper.getInstance().screen.width;
        int bottom = Keeper.getInstance().screen.height;
        int top = bottom - img.getHeight();

        AppHelper.tileImage(g, img, 0, top, right, img.getHeight());

        img = AppHelper.getImage("bottom_hor");
        AppHelper.tileImage(g, img, 0, top, right, img.getHeight());
        img = AppHelper.getImage("bottom_vert");
        // right - width >> 1 parses as (right - width) / 2 and centres the divider; e.g. a
        // 240-pixel screen and a 2-pixel image give x 119.
        AppHelper.tileImage(g, img, right - img.getWidth() >> 1, top,
                img.getWidth(), bottom - top);
        // Centres the text in the bar: bottom 320, bar 30 and font height 12 give 320 - (42 >> 1)
        // = 299.
        AppHelper.drawString(g, title,
                TitledPanel.SOFT_KEY_MARGIN,
                bottom - (font.height + bottom - top >> 1),
                Graphics.TOP | Graphics.LEFT);
    }

    @Override
    public final void onTap(int tapX, int tapY) {
        int top = AppHelper.getImage("bottom").getHeight();
        int right = Keeper.getInstance().screen.width;
        int bottom = Keeper.getInstance().screen.height;

        // Here top holds the bottom bar height. A tap inside the bar acts as a soft key: the left
        // half is the left key, the right half the right key.
        if (tapY >= bottom - top) {
            if (tapX < right >> 1) {
                this.onKey(MainCanvas.leftSoftKey);
            } else {
                this.onKey(MainCanvas.rightSoftKey);
            }
            Keeper.getInstance().screen.clearPress();
        } else {
            AppHelper.getInstance();
            BitmapFont font = AppHelper.getFont();
            int softH = font.height;
            int menuWidth = maxWidth + 4;
            // The geometry is the same as in paint: one font-height row per entry, maxWidth plus 4
            // pixels wide, with its right edge at the screen edge.
            int menuTop = bottom - top
                    - entries[0].length * softH;

            // The comparisons are strict, so a tap on the menu's exact left or top pixel is
            // ignored.
            if (tapX > right - menuWidth && tapY > menuTop) {
                // For example, menuTop 200, row height 12 and tapY 230 give row 2.
                int row = (tapY - menuTop) / softH;

                // The first tap on a row selects it; a second tap on that same row closes the menu
                // and then runs its handler.
                if (row == this.selectedIndex) {
                    Keeper.getInstance().config.goBack();
                    Keeper.getInstance().config.execute(
                            this.entries[1][this.selectedIndex]);
                } else {
                    this.selectedIndex = row;
                }
            }

            Keeper.getInstance().screen.clearPress();
        }
    }

    @Override
    public final void paint(Graphics g) {
        AppHelper.getInstance();
        BitmapFont font = AppHelper.getFont();
        int top = AppHelper.getImage("bottom").getHeight();
        int right = Keeper.getInstance().screen.width;
        int bottom = Keeper.getInstance().screen.height;
        int maxW = maxWidth + 4;
        // The painted area uses the same layout as onTap, so the drawn rows line up with tap
        // hit-testing.
        int innerH = entries[0].length * font.height;
        int minX = right - maxW;
        int minY = bottom - top - innerH;

        // paint rect
        if (entries[0].length > 0) {
            // The border is drawn only when there are entries, but the fill is always drawn.
            g.setColor(ContextMenu.borderColor);
            g.drawRect(minX - 1, minY - 1, maxW + 2, innerH + 1);
        }
        g.setColor(ContextMenu.fillColor);
        g.fillRect(minX, minY, maxW, innerH);

        for (int i = 0; i < entries[0].length; i++) {
            // The highlight is filled before the row's text is drawn, so the text stays on top.
            if (i == this.selectedIndex) {
                g.setColor(ContextMenu.highlightColor);
                g.fillRect(minX, minY, maxW, font.height);
            }
            AppHelper.drawString(g, entries[0][i], minX + 2, minY,
                    Graphics.TOP | Graphics.LEFT);
            minY += font.height;
        }

        // The bar is painted last, so it covers whatever lies beneath it.
        paintBottomBar(g);
    }

    /**
     * Both arrays are stored as given and the selection returns to the first row. handlers is
     * indexed by the selected row, so it needs a code for every title.
     */
    public final void setEntries(String[] entryStrings, String handlers[]) {
        entries[0] = entryStrings;
        entries[1] = handlers;
        selectedIndex = 0;
        AppHelper.getInstance();
        BitmapFont font = AppHelper.getFont();

        for (int i = 0; i < entryStrings.length; i++) {
            int size = font.stringWidth(entryStrings[i]);

            if (size > maxWidth) {
                maxWidth = size;
            }
        }
    }

    @Override
    public final void onKey(int key) {
        // The soft-key branches do not return, so the same key is still checked as a game action
        // below.
        if (key == MainCanvas.leftSoftKey) {
        	Keeper.getInstance().config.goBack();
        } else if (key == MainCanvas.rightSoftKey) {
        	Keeper.getInstance().config.goBack();
        }
        
        int gameKey = Keeper.getInstance().screen.getGameAction(key);
        
        // FIRE uses the same order as a repeated tap: go back first, then execute.
        if (gameKey == Canvas.FIRE) {
        	Keeper.getInstance().config.goBack();
        	Keeper.getInstance().config
        			.execute(this.entries[1][this.selectedIndex]);
        } else if (gameKey == Canvas.UP) {
            // UP and DOWN stop at the first and last rows rather than wrapping.
            if (this.selectedIndex > 0) {
                this.selectedIndex--;
            }
        } else if (gameKey == Canvas.DOWN) {
            if (this.selectedIndex < this.entries[0].length - 1) {
                this.selectedIndex++;
            }
        }
    }
}

/*
 * Draws a one-line choice field from left, middle and right edge images, yellow when focused and
 * grey otherwise. The field shows an arrow at its right and the text of the selected item. Items
 * come from a semicolon-separated string that setItems splits. selectedIndex chooses which item is
 * drawn and which is returned by getSelectedItem.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SelectField extends Widget {
    public int selectedIndex;
    public String[] items;

    public SelectField() {
        super();
        // owner starts as zero-size bounds, and paint positions everything from owner.
        owner = new Bounds(0, 0, 0, 0);
    }

    @Override
    public final void paint(Graphics g) {
        AppHelper.getInstance();
        BitmapFont font = AppHelper.getFont();
        // The field is inset 2 pixels from both the left and right edges of owner.
        int x = owner.left + 2;
        Image left;
        Image middle;
        Image right;
        Image arrow;

        if (this.focused) {
            left = AppHelper.getImage("form_yel_left");
            middle = AppHelper.getImage("form_yel");
            right = AppHelper.getImage("form_yel_right");
            arrow = AppHelper.getImage("form_yel_arrow");
        } else {
            left = AppHelper.getImage("form_grey_left");
            middle = AppHelper.getImage("form_grey");
            right = AppHelper.getImage("form_grey_right");
            arrow = AppHelper.getImage("form_grey_arrow");
        }

        g.drawImage(left, x, owner.top, Graphics.TOP | Graphics.LEFT);
        // The middle tiles span exactly the gap between the left cap and the right cap.
        AppHelper.tileImage(g, middle, x + left.getWidth(), owner.top,
                owner.left + owner.width
        		- right.getWidth() - 2 - x - left.getWidth(), owner.height);
        g.drawImage(right, owner.left + owner.width
                - right.getWidth() - 2, owner.top, Graphics.TOP | Graphics.LEFT);
        // The arrow sits 4 pixels in from owner's right edge and is vertically centred.
        g.drawImage(arrow, owner.left + owner.width
                - 4 - arrow.getWidth(), owner.top
                + (owner.height - arrow.getHeight() >> 1), Graphics.TOP
                | Graphics.LEFT);
        // selectedIndex must be in range for items, or this throws.
        AppHelper.drawString(g, items[this.selectedIndex], x + 4,
                owner.top + (owner.height - font.height >> 1),
                Graphics.TOP | Graphics.LEFT);
    }

    @Override
    public final boolean isSelectable() {
        return true;
    }

    @Override
    public final int getRowSpan() {
        // The height comes from the grey image whichever state is drawn, so focus never changes
        // the row height.
        return AppHelper.getImage("form_grey").getHeight();
    }

    public final String getSelectedItem() {
        return this.items[this.selectedIndex];
    }

    /**
     * Empty pieces are kept: "a;;b" gives ["a", "", "b"], "a;" gives ["a", ""], and "" gives one
     * empty item.
     */
    public final void setItems(String s) {
        int i = s.indexOf(';');
        Vector vector = new Vector();

        for (; i >= 0; i = s.indexOf(';')) {
            vector.addElement(s.substring(0, i));
            s = s.substring(i + 1);
        }

        vector.addElement(s);
        this.items = new String[vector.size()];
        vector.copyInto(this.items);
    }
}

/*
 * Minimal positioned element: it holds a left/top position, a name and a value of any type, and
 * offers paint, drag, key and tap hooks that do nothing until a subclass overrides them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Widget2 {
    public int left;
    public int top;
    public String name;
    public Object value;

    public Widget2() {
    }

    public Widget2(int aleft, int atop) {
        this.left = aleft;
        this.top = atop;
    }

    public void paint(Graphics g) {
    }

    public void onDrag(int x, int y, int dx, int dy) {
    }

    public void onKey(int key) {

    }

    public void onTap(int x, int y) {

    }

}

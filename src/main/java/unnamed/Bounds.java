/*
 * Mutable rectangle giving a widget's left, top, width and height on screen.
 */
package unnamed;

public final class Bounds {
  public int left,top,width,height;
  public Bounds(int l,int t,int w,int h) {
    left=l;
    top=t;
    width=w;
    height=h;
  }
}

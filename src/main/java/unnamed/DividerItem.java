/*
 * Paints a horizontal divider by tiling form_hor_divider across the widget width, centred
 * vertically in a fixed 16-pixel row.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DividerItem extends Widget {
  public DividerItem() {
    owner=new Bounds(0,0,0,0);
  }
  @Override
  public final void paint(Graphics g) {
    Image img=AppHelper.getImage("form_hor_divider");
    AppHelper.tileImage(g,img,owner.left,owner.top+((owner.height-img.getHeight())>>1),owner.width,img.getHeight());
  }
  @Override
  public final int getRowSpan() {
    return 16;
  }
}

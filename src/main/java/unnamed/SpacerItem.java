/*
 * Blank widget that paints nothing and reserves a row as tall as the form_grey image.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SpacerItem extends Widget {
  public MarkupNode template;
  public SpacerItem() {
    owner=new Bounds(0,0,0,0);
  }
  @Override
  public final void paint(Graphics g) {
  }
  
  @Override
  public final int getRowSpan() {
    return AppHelper.getImage("form_grey").getHeight();
  }
}

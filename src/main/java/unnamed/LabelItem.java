/*
 * Paints its text lines one font height apart over a fill in the backGroundColor attribute colour,
 * and does so only while dirty is set.
 */
package unnamed;

import engine.Keeper;

import javax.microedition.lcdui.Graphics;

public final class LabelItem extends Widget {
  public String[] lines={""};

  public LabelItem() {
    owner=new Bounds(0,0,0,0);
  }
  @Override
  public final void paint(Graphics g) {
    int i;
    int screenWidth=Keeper.getInstance().screen.width;

    if(dirty) {

      int x=owner.left+2;
      g.setColor(((Integer)findValue("backGroundColor","label")).intValue());
      if(lines.length>0) {
        // A label starting at ItemContainer.baseX fills the full screen width; otherwise the fill
        // covers just the first line's width plus 4.
        if(owner.left==ItemContainer.baseX) {
          g.fillRect(0,owner.top+1,screenWidth,owner.height-2);
        } else {
          AppHelper.getInstance();
          g.fillRect(x,owner.top+1,4+AppHelper.getFont().stringWidth(lines[0]),owner.height-2);
        }
      }
      
      int y=owner.top+1;
      for(i=0;i<lines.length;i++) {
        AppHelper.drawString(g,lines[i],owner.left+2,y,Graphics.TOP|Graphics.LEFT);
        AppHelper.getInstance();
        y+=AppHelper.getFont().height;
      }
    }
  }
  @Override
  public final int getRowSpan() {
    AppHelper.getInstance();
    return AppHelper.getFont().height;
  }
}

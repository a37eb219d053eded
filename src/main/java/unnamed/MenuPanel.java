/*
 * Shows the contact list with a soft-key popup menu. refresh rebuilds the panel from Contacts,
 * adding a label from labelTemplate when there are no contacts and otherwise one button per
 * contact from buttonTemplate, with its "text" attribute set to the contact's name. mode decides
 * which entries of labels the popup offers. In state 0, paint and taps go to the Container; in
 * state 1 the popup is drawn and handles input. The right soft key or FIRE opens it, and choosing
 * an entry runs its command string through config.execute.
 */
package unnamed;

import engine.Keeper;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MenuPanel extends Container {
  public static int borderColor=0x000000;
  public static int popupColor=0xECF4F9;
  public static int highlightColor=0xFFEB9F;
  public MarkupNode buttonTemplate;
  public MarkupNode labelTemplate;
  public int mode=0;
  private int state=0; //0-normal 1-showing popup
  private int popupSelectedIndex=0;
  /**
   * Widest popup label in font pixels, computed once in the constructor; the popup is this plus 4
   * wide.
   */
  private int maxLabelWidth;
  /**
   * Each row pairs the shown text with the command string passed to config.execute; visibleIndices
   * picks which rows appear.
   */
  private String[][] labels={
    {Keeper.getInstance().config.getString(50),"addContact"},
    {Keeper.getInstance().config.getString(51),"editContact"},
    {Keeper.getInstance().config.getString(52),"load:/8_2.scr"},
    {Keeper.getInstance().config.getString(53),"req:synchContacts"},
    {Keeper.getInstance().config.getString(111),"insertContData"}
  };
  /**
   * Assigned only by refresh; state 1 paint, tap and key handling read its length, so refresh must
   * run before the popup opens.
   */
  private int[] visibleIndices;
  public MenuPanel(int w,int h) {
    super(w,h);
    maxLabelWidth=0;
    for(int i=0;i<labels.length;i++) {
      AppHelper.getInstance();
      BitmapFont f=AppHelper.getFont();
      int width=f.stringWidth(labels[i][0]);
      if(width>maxLabelWidth) {
        maxLabelWidth=width;
      }
    }
  }
  /**
   * The popup is anchored bottom-right above the bottom bar, e.g. width 240, height 320, bar 30,
   * widest label 80 and three 14 px rows give an 84x42 box at x 156, y 248.
   */
  private void paintPopup(Graphics g) {
    AppHelper.getInstance();
    BitmapFont f=AppHelper.getFont();
    int barHeight=panel.getBarHeight(TitledPanel.BOTTOM_BAR);
    int popupWidth=maxLabelWidth+4;
    int popupHeight=visibleIndices.length*f.height;
    int x=width-popupWidth;
    int y=height-barHeight-popupHeight;

    if(visibleIndices.length>0) {
      g.setColor(borderColor);
      g.drawRect(x-1,y-1,popupWidth+2,popupHeight+1);
    }
    g.setColor(popupColor);
    g.fillRect(x,y,popupWidth,popupHeight);
    for(int i=0;i<visibleIndices.length;i++) {
      if(i==popupSelectedIndex) {
        g.setColor(highlightColor);
        g.fillRect(x,y,popupWidth,f.height);
      }
      AppHelper.drawString(g,labels[visibleIndices[i]][0],x+2,y,Graphics.TOP|Graphics.LEFT);
      y+=f.height;
    }
  }
  @Override
  public final void onTap(int x,int y) {
    int barHeight=panel.getBarHeight(TitledPanel.BOTTOM_BAR);
    // Taps on the bottom bar act as soft keys: left half is the left key, right half the right
    // key.
    if(y>=(height-barHeight)) {
      if(x<(width>>1)) {
        onKey(MainCanvas.leftSoftKey);
      } else {
        onKey(MainCanvas.rightSoftKey);
      }
      Keeper.getInstance().screen.clearPress();
    } else if(state==0) {
      super.onTap(x,y);
    } else if(state==1) {
      AppHelper.getInstance();
      int itemheight=AppHelper.getFont().height;
      int popupWidth=maxLabelWidth+4;
      int popupHeight=visibleIndices.length*itemheight;
      int popupX=width-popupWidth;
      int popupY=height-barHeight-popupHeight;
      // A first tap on a popup row selects it and a second tap on the same row runs it and closes
      // the popup, e.g. popupY 248, row height 14 and y 270 give row 1; taps outside are ignored.
      if((x>popupX)&&(y>popupY)) {
        int itemtouched=(y-popupY)/itemheight;
        if(itemtouched==popupSelectedIndex) {
          Keeper.getInstance().config.execute(labels[visibleIndices[popupSelectedIndex]][1]);
          state=0;
        } else {
          popupSelectedIndex=itemtouched;
        }
      }
      Keeper.getInstance().screen.clearPress();
    }
  }
  @Override
  public final void paint(Graphics g) {
    if(state==0) {
      super.paint(g);
    } else if(state==1) {
      paintPopup(g);
    }
  }
  @Override
  public final void onKey(int keyCode) {
    if(state==0) {
      int action=Keeper.getInstance().screen.getGameAction(keyCode);
      if(keyCode==MainCanvas.leftSoftKey) {
        Keeper.getInstance().config.execute("back");
      } else if((keyCode==MainCanvas.rightSoftKey)||(action==Canvas.FIRE)) {
        if(state==0) {
          state=1;
        } else {
          state=0;
        }
      } else if((action==Canvas.UP)||(action==Canvas.LEFT)) {
        selectPrevious();
      } else if((action==Canvas.DOWN)||(action==Canvas.RIGHT)) {
        selectNext();
      }
    } else if(keyCode==MainCanvas.leftSoftKey) {
      Keeper.getInstance().config.execute("back");
    } else if(keyCode==MainCanvas.rightSoftKey) {
      state=0;
    } else {
      int action=Keeper.getInstance().screen.getGameAction(keyCode);
      if(action==Canvas.UP) {
        // Popup navigation clamps at both ends instead of wrapping.
        if(popupSelectedIndex>0) {
          --popupSelectedIndex;
        }
      } else if(action==Canvas.DOWN) {
        if(popupSelectedIndex<(visibleIndices.length-1)) {
          ++popupSelectedIndex;
        }
      } else if(action==Canvas.FIRE) {
        // the popup may have no entries
        if(popupSelectedIndex<visibleIndices.length) {
          Keeper.getInstance().config.execute(labels[visibleIndices[popupSelectedIndex]][1]);
        }
        state=0;
      }
    }
  }
  public final void refresh() {
    int i,j;

    // Removing index 0 once per item empties the panel, since the count is taken before the loop.
    for(i=0,j=panel.size();i<j;i++) {
      panel.removeItem(0);
    }
    // The selection resets so it stays inside the new visibleIndices.
    popupSelectedIndex=0;
    // j now holds the contact count.
    j=Contacts.getCount();
    if(j==0) {
      LabelItem li=(LabelItem)Keeper.getInstance().config.createWidget(labelTemplate);
      panel.addItem(li);
      li.countLines();
      panel.layout();
      if(mode==0) {
        // With no contacts, mode 0 offers entries 0 and 3 and any other mode offers none.
        visibleIndices=new int[]{0,3};
      } else {
        visibleIndices=new int[]{};
      }
    } else {
      String[] tmpc;
      AttributeEntry[] ai;

      for(i=0;i<j;i++) {
        ButtonItem bi=(ButtonItem)Keeper.getInstance().config.createWidget(buttonTemplate);
        tmpc=Contacts.getContact(i);
        ai=bi.attributes;
        // Only the first attribute named "text" gets the contact's first field.
        for(int k=0;k<ai.length;k++) {
          if(ai[k].name.equals("text")) {
            ai[k].value=tmpc[0];
            break;
          }
        }
        if(mode==1) {
          // In mode 1 each contact button runs insertContData on click, and the popup offers only
          // entry 4.
          bi.setValue("onClick","insertContData");
        }
        panel.addItem(bi);
      }
      panel.layout();
      // After layout, scrolling resets to the top and the first item takes focus.
      panel.scrollBy(0);
      panel.scrollOffset=0;
      panel.focusFirst();
      if(mode==0) {
        visibleIndices=new int[]{0,1,2,3};
      } else {
        visibleIndices=new int[]{4};
      }
    }
  }
}

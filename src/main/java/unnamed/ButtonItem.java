/*
 * Paints a selectable widget in one of four styles picked by its "type" attribute. "help" draws a
 * left cap, a tiled middle sized to icon plus text, the icon, a right cap and the text. "link"
 * draws underlined strings from links. "contacts" draws a framed box with a centred contact icon.
 * Any other type draws the same frame with an optional icon plate, then text or link lines, then
 * an optional arrow. Each style uses yellow artwork when focused and grey otherwise, and
 * getRowSpan reports the height the layout should reserve, derived from the same images or font.
 */
package unnamed;

import engine.Keeper;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ButtonItem extends Widget {
  /**
   * Edge-line colours for the framed styles; paint copies one of them into tmpy depending on
   * focus.
   */
  private static int yelLineColor=0xE7CA64;
  private static int greyLineColor=0xBDC4CE;
  /**
   * Text rows for the "link" and default styles; "link" reads links.length, so it needs a non-null
   * array, while the default style falls back to textID/text when this is null.
   */
  public String[] links=null;

  public ButtonItem() {
    owner=new Bounds(0,0,0,0);
  }
  @Override
  public final void paint(Graphics g) {
    int tmpx,tmpy,w;
    Image imgleft,imgright,imgleft1,img,imgface;
    Image tmpimg,ilbar;

    AppHelper.getInstance();
    BitmapFont f=AppHelper.getFont();
    String type=(String)findValue("type","button");
    if(type.equals("help")) {
      int textid=((Integer)findValue("textID","button")).intValue();

      String text=Keeper.getInstance().config.getString(textid);
      // The tiled middle spans icon width + text width + 4, e.g. a 16 px icon and 40 px text give
      // 60 px, and the right cap sits right after it.
      int textwidth=f.stringWidth(text);
      // Here "focused" picks the yellow (selected) artwork; otherwise the grey artwork is used.
      if(focused) {
        imgleft=AppHelper.getImage("button_yel_left");
        img=AppHelper.getImage("button_yel");
        imgright=AppHelper.getImage("button_yel_right");
        String imgfname=(String)findValue("selIcon","button");
        if(imgfname.equals("")) {
          imgface=AppHelper.getImage("icon_color_help");
        } else {
          imgface=AppHelper.getImage(imgfname);
        }
      } else {
        imgleft=AppHelper.getImage("button_grey_left");
        img=AppHelper.getImage("button_grey");
        imgright=AppHelper.getImage("button_grey_right");
        String imgfname=(String)findValue("defIcon","button");
        if(imgfname.equals("")) {
          imgface=AppHelper.getImage("icon_grey_help");
        } else {
          imgface=AppHelper.getImage(imgfname);
        }
      }
      g.drawImage(imgleft,owner.left,owner.top,Graphics.TOP|Graphics.LEFT);
      tmpx=owner.left;
      AppHelper.tileImage(g,img,tmpx+imgleft.getWidth(),owner.top,imgface.getWidth()+textwidth+4,owner.height);
      // Icon is centred vertically: (height - iconHeight) >> 1, e.g. row 20 and icon 16 gives an
      // offset of 2.
      g.drawImage(imgface,owner.left+imgleft.getWidth(),owner.top+((owner.height-imgface.getHeight())>>1),Graphics.TOP|Graphics.LEFT);
      g.drawImage(imgright,(owner.left+imgleft.getWidth())+textwidth+imgface.getWidth()+4,owner.top,Graphics.TOP|Graphics.LEFT);

      // Text starts 4 px after the icon, matching the 4 px gap added to the tiled middle width.
      AppHelper.drawString(g,text,owner.left+imgleft.getWidth()+imgface.getWidth()+4,owner.top+((owner.height-f.height)>>1),Graphics.TOP|Graphics.LEFT);
      
    } else if(type.equals("link")) {

      // Link rows start 3 px below the widget top.
      tmpy=owner.top+2+1;

      if(links.length==1) {
        w=f.stringWidth(links[0]);

        // x is derived from owner.width alone, not owner.left, e.g. width 120 and text 60 gives
        // 30.
        tmpx=(owner.width-w)>>1;
        if(focused) {
          g.setColor(0x8080FF);
          // The highlight is 2 px wider than the text and starts 1 px below the row top.
          g.fillRect(tmpx,tmpy+1,w+2,f.height);
        }
        AppHelper.drawString(g,links[0],tmpx,tmpy,Graphics.TOP|Graphics.LEFT);
        g.setColor(0x00000);
        g.drawLine(tmpx,tmpy+f.height,tmpx+w,tmpy+f.height);
      } else {
        // With several links every row is drawn at ItemContainer.baseX, one font height apart, and
        // focus highlights all rows at once.
        for(int i=0;i<links.length;i++) {
          w=f.stringWidth(links[i]);
          if(focused) {
            g.setColor(0x8080FF);
            g.fillRect(ItemContainer.baseX,tmpy+1,w+2,f.height);
          }
          AppHelper.drawString(g,links[i],ItemContainer.baseX,tmpy,Graphics.TOP|Graphics.LEFT);
          // y advances before the underline so the line lands at the bottom of the row just drawn.
          tmpy+=f.height;
          g.setColor(0x00000);
          g.drawLine(ItemContainer.baseX,tmpy,ItemContainer.baseX+w,tmpy);
        }
      }

    } else if(type.equals("contacts")) {
      // The frame is inset 2 px on each side of the bounds.
      tmpx=owner.left+2;
      if(focused) {
        ilbar=AppHelper.getImage("menu_yel_top_left");
        tmpimg=AppHelper.getImage("menu_yel_top_right");
        img=AppHelper.getImage("menu_yel_bottom_left");
        imgright=AppHelper.getImage("menu_yel_bottom_right");
        imgleft=AppHelper.getImage("menu_yel");
        imgleft1=AppHelper.getImage("menu_yel_top");
        imgface=AppHelper.getImage("form_icon_yel_contact");
        // tmpy holds a colour here, not a y coordinate.
        tmpy=yelLineColor;
      } else {
        ilbar=AppHelper.getImage("menu_grey_top_left");
        tmpimg=AppHelper.getImage("menu_grey_top_right");
        img=AppHelper.getImage("menu_grey_bottom_left");
        imgright=AppHelper.getImage("menu_grey_bottom_right");
        imgleft=AppHelper.getImage("menu_grey");
        imgleft1=AppHelper.getImage("menu_grey_top");
        imgface=AppHelper.getImage("form_icon_grey_contact");
        tmpy=greyLineColor;
      }

      // Drawing order matters: the tiled fill and edge strips go first, corners are drawn over
      // them, then the coloured edge lines; strip sizes come from the top-left corner image, e.g.
      // width 100 and a 6 px corner give a centre strip of 100 - 4 - 12 = 84.
      AppHelper.tileImage(g,imgleft,tmpx+ilbar.getWidth(),owner.top+2,owner.width-4-ilbar.getWidth()*2,owner.height-4);
      AppHelper.tileImage(g,imgleft,tmpx,owner.top+2+ilbar.getHeight(),ilbar.getWidth(),owner.height-4-ilbar.getHeight()*2);
      AppHelper.tileImage(g,imgleft,owner.left+owner.width-2-tmpimg.getWidth(),(owner.top+2)+ilbar.getHeight(),ilbar.getWidth(),owner.height-4-ilbar.getHeight()*2);
      AppHelper.tileImage(g,imgleft1,tmpx+ilbar.getWidth(),owner.top+2,owner.width-4-ilbar.getWidth()*2,imgleft1.getHeight());
      g.drawImage(ilbar,tmpx,owner.top+2,Graphics.TOP|Graphics.LEFT);
      g.drawImage(img,tmpx,owner.top+owner.height-2-img.getHeight(),Graphics.TOP|Graphics.LEFT);
      g.drawImage(tmpimg,owner.left+owner.width-2-tmpimg.getWidth(),owner.top+2,Graphics.TOP|Graphics.LEFT);
      g.drawImage(imgright,owner.left+owner.width-2-imgright.getWidth(),owner.top+owner.height-2-imgright.getHeight(),Graphics.TOP|Graphics.LEFT);

      g.setColor(tmpy);
      // Coloured lines run down the left and right edges and along the bottom, each between the
      // corner images.
      g.drawLine(tmpx,owner.top+2+ilbar.getHeight(),tmpx,owner.top+owner.height-2-img.getHeight());
      g.drawLine(owner.left+owner.width-2-1,owner.top+2+ilbar.getHeight(),owner.left+owner.width-2-1,owner.top+owner.height-2-img.getHeight());
      g.drawLine(tmpx+img.getWidth(),owner.top+owner.height-2-1,owner.left+owner.width-2-imgright.getWidth(),owner.top+owner.height-2-1);
      
      // The contact icon is centred in the full bounds, ignoring the 2 px inset.
      g.drawImage(imgface,owner.left+((owner.width-imgface.getWidth())>>1),
        owner.top+((owner.height-imgface.getHeight())>>1),Graphics.TOP|Graphics.LEFT);

    } else {
      tmpx=owner.left+2;
      // defIcon controls whether a plate is drawn; selIcon is only read for the focused image.
      String imgfname=(String)findValue("defIcon","button");
      String imgfname1=(String)findValue("selIcon","button");

      if(focused) {
        ilbar=AppHelper.getImage("menu_yel_top_left");
        tmpimg=AppHelper.getImage("menu_yel_top_right");
        img=AppHelper.getImage("menu_yel_bottom_left");
        imgright=AppHelper.getImage("menu_yel_bottom_right");
        imgleft=AppHelper.getImage("menu_yel");
        imgleft1=AppHelper.getImage("menu_yel_top");
        tmpy=yelLineColor;
      } else {
        ilbar=AppHelper.getImage("menu_grey_top_left");
        tmpimg=AppHelper.getImage("menu_grey_top_right");
        img=AppHelper.getImage("menu_grey_bottom_left");
        imgright=AppHelper.getImage("menu_grey_bottom_right");
        imgleft=AppHelper.getImage("menu_grey");
        imgleft1=AppHelper.getImage("menu_grey_top");
        tmpy=greyLineColor;
      }

      AppHelper.tileImage(g,imgleft,tmpx+ilbar.getWidth(),owner.top+2,owner.width-4-ilbar.getWidth()*2,owner.height-4);
      AppHelper.tileImage(g,imgleft,tmpx,owner.top+2+ilbar.getHeight(),ilbar.getWidth(),owner.height-4-ilbar.getHeight()*2);
      AppHelper.tileImage(g,imgleft,owner.left+owner.width-2-tmpimg.getWidth(),(owner.top+2)+ilbar.getHeight(),ilbar.getWidth(),owner.height-4-ilbar.getHeight()*2);
      AppHelper.tileImage(g,imgleft1,tmpx+ilbar.getWidth(),owner.top+2,owner.width-4-ilbar.getWidth()*2,imgleft1.getHeight());
      g.drawImage(ilbar,tmpx,owner.top+2,Graphics.TOP|Graphics.LEFT);
      g.drawImage(img,tmpx,owner.top+owner.height-2-img.getHeight(),Graphics.TOP|Graphics.LEFT);
      g.drawImage(tmpimg,owner.left+owner.width-2-tmpimg.getWidth(),owner.top+2,Graphics.TOP|Graphics.LEFT);
      g.drawImage(imgright,owner.left+owner.width-2-imgright.getWidth(),owner.top+owner.height-2-imgright.getHeight(),Graphics.TOP|Graphics.LEFT);
      
      g.setColor(tmpy);
      g.drawLine(tmpx,owner.top+2+ilbar.getHeight(),tmpx,owner.top+owner.height-2-img.getHeight());
      g.drawLine(owner.left+owner.width-2-1,owner.top+2+ilbar.getHeight(),owner.left+owner.width-2-1,owner.top+owner.height-2-img.getHeight());
      g.drawLine(tmpx+img.getWidth(),owner.top+owner.height-2-1,owner.left+owner.width-2-imgright.getWidth(),owner.top+owner.height-2-1);

      // The plate and icon appear only when defIcon is set; when focused, selIcon is used and must
      // then name a loadable image too.
      if(!imgfname.equals("")) {
        if(focused) {
          ilbar=AppHelper.getImage("menu_yel_plate");
          img=AppHelper.getImage(imgfname1);
        } else {
          ilbar=AppHelper.getImage("menu_grey_plate");
          img=AppHelper.getImage(imgfname);
        }
        // The plate sits 2 px inside the frame, and its icon is centred within it.
        tmpx+=2;

        g.drawImage(ilbar,tmpx,owner.top+((owner.height-ilbar.getHeight())>>1),Graphics.TOP|Graphics.LEFT);

        g.drawImage(img,tmpx+((ilbar.getWidth()-img.getWidth())>>1),owner.top+((owner.height-img.getHeight())>>1),Graphics.TOP|Graphics.LEFT);
        
        // Text begins 2 px after the plate.
        tmpx+=ilbar.getWidth()+2;
      } else {
        tmpx+=2;
      }
      if(links==null) {
        // With no textID attribute nothing is written inside the frame.
        Integer textidref=(Integer)findValue("textID","button");
        if(textidref!=null) {
          int textid=textidref.intValue();
          // A negative textID selects the literal "text" attribute, which MenuPanel.refresh fills
          // with a contact name; otherwise the string comes from the config table.
          String text=(textid>=0)?Keeper.getInstance().config.getString(textid):(String)findValue("text","button");

          // Vertical centring uses the menu_grey image height plus the 2 px inset, not
          // owner.height.
          AppHelper.drawString(g,text,tmpx,owner.top+2+((AppHelper.getImage("menu_grey").getHeight()-f.height)>>1),Graphics.TOP|Graphics.LEFT);
        }
      } else {
        // w holds a y coordinate here: the block of lines is centred vertically, e.g. height 40
        // and two 12 px rows give top + 8.
        w=owner.top+((owner.height-(links.length*f.height))>>1);
        for(int i=0;i<links.length;i++) {
          AppHelper.drawString(g,links[i],tmpx,w,Graphics.TOP|Graphics.LEFT);
          w+=f.height;
        }
      }
      // The arrow attribute is cast to Boolean and unboxed, so findValue has to yield a Boolean
      // for this style.
      if(((Boolean)findValue("arrow","button")).booleanValue()) {
        if(focused) {
          img=AppHelper.getImage("menu_yel_arrow");
        } else {
          img=AppHelper.getImage("menu_grey_arrow");
        }
        // The arrow is right-aligned 4 px from the right edge and centred vertically.
        g.drawImage(img,owner.left+owner.width-2-img.getWidth()-2,owner.top+((owner.height-img.getHeight())>>1),Graphics.TOP|Graphics.LEFT);

      }
    }
  }
  @Override
  public final boolean isSelectable() {
    return true;
  }
  @Override
  public final int getRowSpan() {
    int height;
    String type=(String)findValue("type","button");
    if(type.equals("help")) {
      height=AppHelper.getImage("button_grey").getHeight();
    } else if(type.equals("contacts")) {
      height=AppHelper.getImage("menu_grey").getHeight();
    } else {
      if(type.equals("link")) {
        AppHelper.getInstance();
      }
      if((links==null)||((links!=null)&&(links.length==1))) {
        height=AppHelper.getImage("menu_grey").getHeight()+4;
      } else {
        AppHelper.getInstance();
        height=AppHelper.getFont().height+4;
      }
    }
    return height;
  }
}

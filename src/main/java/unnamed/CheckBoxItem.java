/*
 * Draws a selectable check box row: a frame of border and tile images sized to the box image, the
 * checked or empty box centred inside it, and an optional label read from Keeper's config strings
 * by the "textID" value. Focus picks the yellow or grey image set.
 */
package unnamed;

import engine.Keeper;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CheckBoxItem extends Widget
{
	/**
	 * Picks the checked or empty box image when painting; nothing in this class changes it.
	 */
	public boolean checked;

	public CheckBoxItem()
	{
		owner = new Bounds(0,0,0,0);
	}

	@Override
	public final void paint(Graphics g)
	{
		AppHelper.getInstance();
		BitmapFont font = AppHelper.getFont();

		Image box, tile, left_border, right_border;

		int leftBorderDisplacement = owner.left + 2;

		// There is no disabled state here, only focused (yellow) or grey.
		if(focused)
		{
			left_border = AppHelper.getImage("form_yel_left");
			tile = AppHelper.getImage("form_yel");
			right_border = AppHelper.getImage("form_yel_right");
			if(checked)
			{
				box = AppHelper.getImage("check_yel_checked");
			}
			else
			{
				box = AppHelper.getImage("check_yel_empty");
			}
		}
		else
		{
			left_border = AppHelper.getImage("form_grey_left");
			tile = AppHelper.getImage("form_grey");
			right_border = AppHelper.getImage("form_grey_right");
			if(checked)
			{
				box = AppHelper.getImage("check_grey_checked");
			}
			else
			{
				box = AppHelper.getImage("check_grey_empty");
			}
		}
		g.drawImage(left_border, leftBorderDisplacement, owner.top, Graphics.TOP | Graphics.LEFT);
		// The tile run is exactly as wide as the box, so the right border closes the frame just
		// past it, and the box, drawn last, sits over the tiles.
		AppHelper.tileImage(g, tile, leftBorderDisplacement + left_border.getWidth(), owner.top, box.getWidth(), owner.height);
		g.drawImage(right_border, leftBorderDisplacement + left_border.getWidth() + box.getWidth(), owner.top, Graphics.TOP | Graphics.LEFT);
		// Centres the box vertically; with a height of 20 and a 14 px box it lands 3 px below
		// owner.top.
		g.drawImage(box, leftBorderDisplacement + left_border.getWidth(), owner.top + ((owner.height - box.getHeight()) >> 1), Graphics.TOP | Graphics.LEFT);

		// A missing textID becomes -1, and any negative id draws no label.
		Integer val1 = (Integer)this.findValue("textID", "checkbox");
		int i;

		if(val1 != null)
		{
			i = val1.intValue();
		}
		else
		{
			i = -1;
		}

		if(i >= 0)
		{
			// With equal 3 px borders, a 12 px box and displacement 12, the frame ends at 30 and
			// the label starts at 12 + 12 + 4 + 6 = 34.
			AppHelper.drawString(g, Keeper.getInstance().config.getString(i), leftBorderDisplacement + box.getWidth() + 4 + (right_border.getWidth() << 1), owner.top + ((owner.height - font.height) >> 1), Graphics.TOP | Graphics.LEFT);
		}
	}

	@Override
	public final boolean isSelectable()
	{
		return true;
	}

	@Override
	public final int getRowSpan()
	{
		// Row height is the grey tile's height whatever the focus state.
		return AppHelper.getImage("form_grey").getHeight();
	}

}

/*
 * Draws a text entry row shaped by values found under the "textfield" key: an optional prefix
 * label from Keeper's config strings, then, when "lines" is 1, a one-line frame of left, tile and
 * right images, or otherwise a taller box of corner images, drawn lines and a filled body holding
 * wrapped text. Focus, then disabled, picks the image set and colours. The one-line path masks the
 * text with asterisks for the PASSWORD type and truncates it to fit the frame.
 */
package unnamed;

import engine.Keeper;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextFieldItem extends Widget
{
	/**
	 * Starts empty and is only read here; the PASSWORD type shows one asterisk per character in
	 * its place.
	 */
	public String text;

	public TextFieldItem()
	{
		text = "";
		owner = new Bounds(0,0,0,0);
	}

	@Override
	public final void paint(Graphics g)
	{
		AppHelper.getInstance();
		BitmapFont font = AppHelper.getFont();

		int leftBorderDisplacement = owner.left + 2;

		Integer val;
		int i;
		// A missing prefixID becomes -1, which draws no prefix and leaves the frame at owner.left
		// + 2.
		val = (Integer)this.findValue("prefixID", "textfield");
		if(val != null)
			i = val.intValue();
		else
			i = -1;
		if(i >= 0)
		{
			String prefix = Keeper.getInstance().config.getString(i);
			AppHelper.drawString(g, prefix, leftBorderDisplacement, owner.top + ((owner.height - font.height) >> 1), Graphics.LEFT | Graphics.TOP);
			// The frame starts after the prefix plus a 2 px gap. Every later x position uses this
			// shifted value, not owner.left.
			leftBorderDisplacement += font.stringWidth(prefix) + 2;
		}

		// Unlike prefixID, "lines" has no fallback value, so it must be set for each text field.
		int rows = ((Integer)this.findValue("lines", "textfield")).intValue();

		if(rows == 1)
		{
			Image left_border_image, center_tile_image, right_border_image;
			// Focused takes priority over disabled when both are set.
			if(focused)
			{
				left_border_image = AppHelper.getImage("form_yel_left");
				center_tile_image = AppHelper.getImage("form_yel");
				right_border_image = AppHelper.getImage("form_yel_right");
			}
			else if(disabled)
			{
				left_border_image = AppHelper.getImage("form_disabled_left");
				center_tile_image = AppHelper.getImage("form_disabled");
				right_border_image = AppHelper.getImage("form_disabled_right");
			}
			else
			{
				left_border_image = AppHelper.getImage("form_grey_left");
				center_tile_image = AppHelper.getImage("form_grey");
				right_border_image = AppHelper.getImage("form_grey_right");
			}
			g.drawImage(left_border_image, leftBorderDisplacement, owner.top, Graphics.TOP | Graphics.LEFT);
			// With left 10, width 100, displacement 12 and 3 px borders, the right border sits at
			// 10 + 100 - 3 - 2 = 105 and the tile runs from 15 for 90 px.
			AppHelper.tileImage(g, center_tile_image, leftBorderDisplacement + left_border_image.getWidth(), owner.top, (owner.left + owner.width - right_border_image.getWidth() - 2) - leftBorderDisplacement - left_border_image.getWidth(), owner.height);
			g.drawImage(right_border_image, owner.left + owner.width - right_border_image.getWidth() - 2, owner.top, Graphics.TOP | Graphics.LEFT);
			String s;
			if(((String)this.findValue("type", "textfield")).equals("PASSWORD"))
			{
				s = "";
				for(int j = 0; j < text.length(); j++)
				{
					s = s + "*";
				}
			}
			else
			{
				s = text;
			}
			int w = font.stringWidth(s);
			// Measured to the right border's left side without the 2 px inset used for the frame,
			// so the same numbers give 92 against the 90 px tile run.
			int text_width_plus_edges = (owner.left + owner.width - right_border_image.getWidth()) - leftBorderDisplacement - left_border_image.getWidth();
			if(w > text_width_plus_edges)
			{
				// Truncation happens only when the shown string is wider than that limit.
				s = AppHelper.truncateText(s, text_width_plus_edges);
			}
			// Text starts 4 px into the frame and is centred vertically on the font height.
			AppHelper.drawString(g, s, leftBorderDisplacement + 4, owner.top + ((owner.height - font.height) >> 1), Graphics.TOP | Graphics.LEFT);
		}
		else
		{
			Image center_tile_image, left_border_top_image, left_border_vertical_image, left_border_bottom_image, right_border_top_image, right_border_vertical_image, right_border_bottom_image;
			int borderColor = 0, fillColor = 0;
			if(focused)
			{
				center_tile_image = AppHelper.getImage("form_yel");
				left_border_top_image = AppHelper.getImage("form_yel_left_top");
				left_border_bottom_image = AppHelper.getImage("form_yel_left_bottom");
				left_border_vertical_image = AppHelper.getImage("form_yel_left_center");
				right_border_top_image = AppHelper.getImage("form_yel_right_top");
				right_border_bottom_image = AppHelper.getImage("form_yel_right_bottom");
				right_border_vertical_image = AppHelper.getImage("form_yel_right_center");
				borderColor = 0xE7CA64;
				fillColor = 0xFFFFFF; // white
			}
			else if(disabled)
			{
				center_tile_image = AppHelper.getImage("form_disabled");
				left_border_top_image = AppHelper.getImage("form_disabled_left_top");
				left_border_bottom_image = AppHelper.getImage("form_disabled_left_bottom");
				left_border_vertical_image = AppHelper.getImage("form_disabled_left_center");
				right_border_top_image = AppHelper.getImage("form_disabled_right_top");
				right_border_bottom_image = AppHelper.getImage("form_disabled_right_bottom");
				right_border_vertical_image = AppHelper.getImage("form_disabled_right_center");
				borderColor = 0xCDDCE8;
				fillColor = 0xECF4F9;
			}
			else
			{
				center_tile_image = AppHelper.getImage("form_grey");
				left_border_top_image = AppHelper.getImage("form_grey_left_top");
				left_border_bottom_image = AppHelper.getImage("form_grey_left_bottom");
				left_border_vertical_image = AppHelper.getImage("form_grey_left_center");
				right_border_top_image = AppHelper.getImage("form_grey_right_top");
				right_border_bottom_image = AppHelper.getImage("form_grey_right_bottom");
				right_border_vertical_image = AppHelper.getImage("form_grey_right_center");
				borderColor = 0xBFC4CB;
				fillColor = 0xFFFFFF;
			}
			// Only the top band is tiled, one pixel shorter than the tile image; the body below it
			// comes from the fillRect in fillColor.
			AppHelper.tileImage(g, center_tile_image, leftBorderDisplacement + left_border_vertical_image.getWidth(), owner.top, (owner.left + owner.width - right_border_vertical_image.getWidth() - 2) - leftBorderDisplacement - left_border_vertical_image.getWidth(), center_tile_image.getHeight() - 1);
			g.drawImage(left_border_top_image, leftBorderDisplacement, owner.top, Graphics.TOP | Graphics.LEFT);
			g.drawImage(right_border_top_image, owner.left + owner.width - right_border_top_image.getWidth() - 2, owner.top, Graphics.TOP | Graphics.LEFT);
			g.drawImage(left_border_vertical_image, leftBorderDisplacement, owner.top + left_border_top_image.getHeight(), Graphics.TOP | Graphics.LEFT);
			g.drawImage(right_border_vertical_image, owner.left + owner.width - right_border_top_image.getWidth() - 2, owner.top + right_border_top_image.getHeight(), Graphics.TOP | Graphics.LEFT);
			g.setColor(fillColor);
			// Starts 2 px above the tile's bottom and ends at owner.top + owner.height, reaching
			// right to the frame's edge at owner.left + owner.width - 2; drawn after the side
			// images, it paints over them below the band, and the border lines drawn next restore
			// the sides.
			g.fillRect(leftBorderDisplacement, owner.top + center_tile_image.getHeight() - 2, owner.left + owner.width - 2 - leftBorderDisplacement, owner.height - center_tile_image.getHeight() + 2);
			g.setColor(borderColor);
			// The side lines run between the top and bottom corner images; the right one is 1 px
			// inside the frame's right edge.
			g.drawLine(leftBorderDisplacement, owner.top + left_border_top_image.getHeight(), leftBorderDisplacement, owner.top + owner.height - left_border_bottom_image.getHeight());
			g.drawLine(owner.left + owner.width - 2 - 1, owner.top + right_border_top_image.getHeight(), owner.left + owner.width - 2 - 1, owner.top + owner.height - right_border_bottom_image.getHeight());
			// The bottom edge lies at owner.top + owner.height, between the two bottom corners.
			g.drawLine(leftBorderDisplacement + left_border_bottom_image.getWidth(), owner.top + owner.height, owner.left + owner.width - right_border_bottom_image.getWidth() - 2, owner.top + owner.height);
			// Bottom corners are placed 1 px lower than the box height alone gives, so they meet
			// the bottom line.
			g.drawImage(left_border_bottom_image, leftBorderDisplacement, owner.top + owner.height - left_border_bottom_image.getHeight() + 1, Graphics.TOP | Graphics.LEFT);
			g.drawImage(right_border_bottom_image, owner.left + owner.width - right_border_bottom_image.getWidth() - 2, owner.top + owner.height - right_border_bottom_image.getHeight() + 1, Graphics.TOP | Graphics.LEFT);
			// Wrapping uses owner.width - 2, not the width left after a prefix.
			String[] text_lines = AppHelper.wrapText(text, owner.width - 2, font, true);
			// Lines beyond the configured row count are dropped. Each row advances by font height
			// plus 1 px, starting at owner.top.
			for(i = 0; (i < rows) && (i < text_lines.length); i++)
			{
				// Rows start at owner.top itself rather than centred; with a 10 px font they fall
				// at top, top + 11 and top + 22.
				AppHelper.drawString(g, text_lines[i], leftBorderDisplacement + 4, owner.top + ((font.height + 1) * i), Graphics.TOP | Graphics.LEFT);
			}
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
		// Reports the grey tile height whatever the "lines" value is.
		return AppHelper.getImage("form_grey").getHeight();
	}

}

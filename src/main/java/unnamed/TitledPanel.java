/*
 * Paints a full-screen panel. It draws a background colour, an optional top title bar and bottom
 * soft-key bar, its items clipped to the band between the bars, and a scroll bar when scrollable.
 * Appearance comes from findValue lookups under "panel", cast to Boolean, Integer or String, so
 * each value must be present with that type. The bar heights come from the "top" and "bottom"
 * images, or are 0 when bars are off, and both painting and clipping use them.
 */
package unnamed;

import engine.Keeper;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TitledPanel extends ItemContainer {

	/**
	 * These select a bar for getBarHeight; any other value gives a height of 0.
	 */
	public static int TOP_BAR = 0;
	public static int BOTTOM_BAR = 1;
	public static int SOFT_KEY_MARGIN = 10;

	public String caption;

	public TitledPanel() {
		super();
	}

	private void paintBackground(Graphics g) {
		boolean isTransparent = ((Boolean) findValue("transparent", "panel"))
				.booleanValue();
		boolean hasBars = ((Boolean) findValue("bars", "panel")).booleanValue();

		// A transparent panel paints no background and no bars, so its items draw over the
		// existing pixels.
		if (!isTransparent) {
			g.setColor(((Integer) findValue("backGroundColor", "panel"))
					.intValue());
			g.fillRect(owner.left, owner.top, owner.width, owner.height);
			if (hasBars) {
				paintTitle(g);
				paintSoftKeys(g);
			}
		}
	}

	private void paintTitle(Graphics graphics) {
		int right = Keeper.getInstance().screen.width;

		AppHelper.getInstance();
		BitmapFont font = AppHelper.getFont();
		int top = getBarHeight(TOP_BAR);
		Image image = AppHelper.getImage("top");
		AppHelper.tileImage(graphics, image, 0, 0, right, top);
		Image overlay = AppHelper.getImage("top_hor");
		AppHelper.tileImage(graphics, overlay, 0, top - overlay.getHeight(),
				right, overlay.getHeight());
		String title;
		int left;

		// An explicit caption takes precedence; otherwise a negative captionID leaves the title
		// null.
		if (caption == null) {
			int captionId = ((Integer) findValue("captionID", "panel")).intValue();
			if (captionId >= 0) {
				title = Keeper.getInstance().config.getString(captionId);
			} else {
				title = null;
			}
		} else {
			title = caption;
		}
		// Centres the title as (right - width) / 2; e.g. a 240-pixel screen and a 100-pixel title
		// give x 70.
		left = right - font.stringWidth(title) >> 1;
		String icon = (String) findValue("icon", "panel");
		// An empty icon name means no icon. With an icon, the title is left-aligned just after the
		// plate instead of being centred.
		if (!icon.equals("")) {
			overlay = AppHelper.getImage(icon);
			Image plate = AppHelper.getImage("top_plate");
			int plateWidth = plate.getWidth();
			graphics.drawImage(plate, 2,
					top - plate.getHeight() >> 1,
					Graphics.TOP | Graphics.LEFT);
			// The icon is centred inside the plate, which is drawn at x 2.
			graphics.drawImage(overlay, (plate.getWidth()
					- overlay.getWidth() >> 1) + 2, top
					- overlay.getHeight() >> 1,
					Graphics.TOP | Graphics.LEFT);
			left = plateWidth + 4;
		}
		// top - font.height >> 1 is (top - font.height) / 2, which centres the text vertically in
		// the top bar.
		AppHelper.drawString(graphics, title, left, top
				- font.height >> 1, Graphics.TOP | Graphics.LEFT);
	}
	
	private void paintSoftKeys(Graphics g) {
		AppHelper.getInstance();
		BitmapFont font = AppHelper.getFont();
		// Here top holds the bottom bar height, so barTop is the bar's upper edge.
		int top = getBarHeight(BOTTOM_BAR);
		int right = Keeper.getInstance().screen.width;
		int bottom = Keeper.getInstance().screen.height;
		int barTop = bottom - top;
		Image image = AppHelper.getImage("bottom");
		
		AppHelper.tileImage(g, image, 0, bottom - top, right, top);
		Image lineImage = AppHelper.getImage("bottom_hor");
		AppHelper.tileImage(g, lineImage, 0, barTop, right, lineImage.getHeight());
		lineImage = AppHelper.getImage("bottom_vert");
		AppHelper.tileImage(g, lineImage, right - lineImage.getWidth() >> 1, barTop,
				lineImage.getWidth(), top);

		int softId = ((Integer) findValue("leftSoftID", "panel")).intValue();
		if (softId >= 0) {
			String title = Keeper.getInstance().config.getString(softId);
			int left = SOFT_KEY_MARGIN;
			// Soft id 16 draws a back icon at the margin, which shifts its text right by the icon
			// width plus 2.
			if (softId == 16) {
				Image icon = AppHelper.getImage("icon_back");
				g.drawImage(icon, SOFT_KEY_MARGIN, bottom
						- (icon.getHeight() + top >> 1), Graphics.TOP
						| Graphics.LEFT);
				left += 2 + icon.getWidth();
			}
			AppHelper.drawString(g, title, left, bottom - (font.height + top >> 1),
					Graphics.TOP | Graphics.LEFT);
		}

		softId = ((Integer) findValue("rightSoftID", "panel")).intValue();
		if (softId >= 0) {
			String title = Keeper.getInstance().config.getString(softId);
			// The right text is right-aligned SOFT_KEY_MARGIN from the edge. For id 2, the ok icon
			// is drawn to the left of the text without moving the text.
			int left = right - font.stringWidth(title) - SOFT_KEY_MARGIN;
			if (softId == 2) {
				Image icon = AppHelper.getImage("icon_ok");
				g.drawImage(icon, left - icon.getWidth(), bottom
						- (icon.getHeight() + top >> 1), Graphics.TOP
						| Graphics.LEFT);
			}
			AppHelper.drawString(g, title, left, bottom - (font.height + top >> 1),
					Graphics.TOP | Graphics.LEFT);
		}
	}
	
	/**
	 * Draws arrows at both ends of the track between the bars and tiles the track. It then draws a
	 * thumb, offset thumbOffset below the up arrow, as a top cap, a tiled middle thumbSize pixels
	 * long and a bottom cap.
	 */
	private void paintScrollBars(Graphics g) {
		Image scrollerUp = AppHelper.getImage("scroller_up");
		Image scrollerDown = AppHelper.getImage("scroller_down");
		Image scrollerBottom = AppHelper.getImage("scroller_bottom");
		Image scrollerTop = AppHelper.getImage("scroller_top");
		Image scroller = AppHelper.getImage("scroller");
		Image scrollerBack = AppHelper.getImage("scroller_back");
		int bottomBarHeight = getBarHeight(BOTTOM_BAR);
		int topBarHeight = getBarHeight(TOP_BAR);
		int left = Keeper.getInstance().screen.width;
		int bottom = Keeper.getInstance().screen.height;
		
		g.drawImage(scrollerUp, left - scrollerUp.getWidth(), topBarHeight,
				Graphics.TOP | Graphics.LEFT);
		g.drawImage(scrollerDown, left - scrollerDown.getWidth(), bottom
				- bottomBarHeight - scrollerDown.getHeight(),
				Graphics.TOP | Graphics.LEFT);
		
		// The track height is the screen minus both bars and both arrows; e.g. 320 - 30 - 30 - 10
		// - 10 gives 240.
		AppHelper.tileImage(g, scrollerBack, left
				- scrollerUp.getWidth(), scrollerUp.getHeight()
				+ topBarHeight, scrollerBack.getWidth(), bottom
				- topBarHeight - bottomBarHeight - scrollerUp.getHeight()
				- scrollerDown.getHeight());
		
		int thumbLength = thumbSize;
		int thumbY = thumbOffset + topBarHeight + scrollerUp.getHeight();
		
		g.drawImage(scrollerTop, left - scrollerTop.getWidth(), thumbY,
				Graphics.TOP | Graphics.LEFT);
		AppHelper.tileImage(g, scroller, left
				- scrollerTop.getWidth(), thumbY + scrollerTop.getHeight(),
				scroller.getWidth(), thumbLength);
		g.drawImage(scrollerBottom, left
				- scrollerTop.getWidth(), thumbY + thumbLength,
				Graphics.TOP | Graphics.LEFT);
	}

	public final int getBarHeight(int bar) {
		// When the panel has no bars, both heights are 0, so items are clipped to the whole
		// screen.
		if (!((Boolean) findValue("bars", "panel")).booleanValue()) {
			return 0;
		} else if (bar == TOP_BAR) {
			return AppHelper.getImage("top").getHeight();
		} else if (bar == BOTTOM_BAR) {
			return AppHelper.getImage("bottom").getHeight();
		} else {
			return 0;
		}
	}
	
	@Override
	public final void paint(Graphics graphics) {
		paintBackground(graphics);
		int topBarHeight = getBarHeight(TOP_BAR);
		int bottomBarHeight = getBarHeight(BOTTOM_BAR);
		int right = Keeper.getInstance().screen.width;
		int bottom = Keeper.getInstance().screen.height;
		// Saves the current clip and limits items to the band between the bars. It then restores
		// the clip, so the scroll bar is drawn unclipped.
		Bounds bounds = AppHelper.getClip(graphics);
		AppHelper.applyClip(graphics, new Bounds(0, topBarHeight, right, bottom
				- topBarHeight - bottomBarHeight));
		paintItems(graphics);
		AppHelper.applyClip(graphics, bounds);
		if (scrollable)
			paintScrollBars(graphics);
	}
	
}

/*
 * Widget that shows one image loaded from a PNG resource, clipped to its bounds, with a row height
 * equal to the image height.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageView extends Widget {
    @Override
    public final void paint(Graphics g) {
        if (image != null) {
            // Save clip
            Bounds clip = AppHelper.getClip(g);
            // The clip is narrowed to the widget bounds so the image cannot spill over its
            // neighbours, then restored so later painting is unaffected.
            AppHelper.applyClip(g, owner);

            // Paint
            g.drawImage(image, owner.left, owner.top,
                    Graphics.TOP | Graphics.LEFT);

            // Restore clip
            AppHelper.applyClip(g, clip);
        }
    }

    @Override
    public final int getRowSpan() {
        return image == null ? 0 : image.getHeight();
    }

    public final void loadImage(String imgName) {
        // The name gets a leading slash and a .png suffix.
        image = AppHelper.loadImage("/" + imgName + ".png");
        if (image != null) {
            // Bounds start at the origin, sized to the image; ItemContainer.layout later replaces
            // them with its own row bounds.
            owner = new Bounds(0, 0, image.getWidth(), image.getHeight());
        }
    }

    public Image image;
}

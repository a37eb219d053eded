/*
 * Loads a proportional bitmap font from a resource stream, then measures and draws strings with
 * it. The resource holds a UTF character list, one more short offset than there are characters,
 * then an encoded image. Glyph i spans image columns offsets[i] up to offsets[i+1] and is drawn at
 * the full image height. A one-pixel gap follows each glyph. Any load failure is swallowed, which
 * leaves the fields unset.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.microemu.MIDletBridge;

public final class BitmapFont {
    private Image image;
    private String chars;
    private short[] charOffsets;

    public int height;

    public BitmapFont(String filename) {
        try {
            java.io.InputStream i = MIDletBridge.getResourceAsStream (getClass(), "/" + filename);
            DataInputStream in = new DataInputStream(i);

            chars = in.readUTF();
            // The extra entry gives the last glyph a right edge, so glyph i always has both
            // offsets[i] and offsets[i+1].
            int size = this.chars.length() + 1;
            charOffsets = new short[size];
            for (int j = 0; j < size; j++) {
                charOffsets[j] = in.readShort();
            }

            int imageSize = in.readInt();
            byte[] imageBytes = new byte[imageSize];
            in.readFully(imageBytes);
            image = Image.createImage(imageBytes, 0, imageSize);

            height = image.getHeight();

            in.close();
        }
        catch (Exception e) {
        }
    }

    public final int charWidth(char c) {
        int index = this.chars.indexOf(c);
        if (index < 0) {
            // Characters not in the list are measured as a space.
            return charWidth(' ');
        }
        // The one-pixel gap is included in the width, so offsets 10 and 16 give a width of 7.
        return charOffsets[index + 1] - charOffsets[index] + 1;
    }

    public final int stringWidth(String s) {
        int sum = 0;
        int n = s.length();
        for (int i = 0; i < n; i++)
            sum += charWidth(s.charAt(i));
        return sum;
    }

    public final void drawString(Graphics g, String s, int x, int y) {
        int n = s.length();
        for (int i = 0; i < n; i++) {
            char c = s.charAt(i);
            int index = this.chars.indexOf(c);
            // A missing character draws nothing but still advances by the space width, so the
            // drawn length matches stringWidth.
            if (index < 0) {
                x += charWidth(' ');
            }
            else {
                int width = charOffsets[index + 1] - charOffsets[index];
                g.drawRegion(image, charOffsets[index], 0, width, height,
                        Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
                // Advancing by width + 1 mirrors charWidth, so stringWidth predicts where the
                // drawing ends.
                x += width + 1;
            }
        }
    }
}

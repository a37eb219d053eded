/*
 * Static helpers for a MIDP application: they load bundled resources (a string table, a packed
 * data block with per-entry offsets, named images), keep settings, bookmarks and a phone string in
 * RecordStores, and lay out and draw text with registered bitmap fonts. All state lives in static
 * fields. stringTable, packData and packOffsets are read by other classes, so loadStringTable and
 * loadPack must run before that data is parsed, and the text helpers need a font from addFont.
 * Resource and storage methods swallow exceptions, so a failure shows only as missing data, a null
 * result or a false return.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;

public final class AppHelper
{
	/**
	 * Created lazily by getInstance; the shown code uses it only for its Class when opening
	 * resources through MIDletBridge.
	 */
	public static AppHelper instance;
	/**
	 * The first font registered through addFont; drawString, truncateText and getFont all read it.
	 */
	private static BitmapFont defaultFont;
	public static byte[] packData;
	/**
	 * Filled by loadPack: each entry name plus ".scr" maps to an Integer start offset into
	 * packData.
	 */
	public static Hashtable packOffsets;
	/**
	 * In-memory key/value strings; putSetting changes only this table until saveSettings writes it
	 * to the "settings" store.
	 */
	private static Hashtable settings;
	private static Hashtable images;
	private static Hashtable fonts;
	/**
	 * Filled by loadStringTable; MarkupNode.parse resolves its two-byte string ids as indexes into
	 * this array.
	 */
	public static String[] stringTable;
	
	static
	{
		packData = null;
		packOffsets = new Hashtable();
		AppHelper.settings = new Hashtable();
		AppHelper.images = new Hashtable();
		AppHelper.fonts = new Hashtable();
	}
	
	public static AppHelper getInstance() {
		if (AppHelper.instance == null) {
			AppHelper.instance = new AppHelper();
		}
		return AppHelper.instance;
	}
	
	public static void applyClip(final Graphics g, final Bounds clip) {
		g.setClip(clip.left, clip.top, clip.width, clip.height);
	}
	
	/**
	 * Converts the anchor into the top-left position the bitmap font draws from. Only HCENTER,
	 * RIGHT and BOTTOM move the text, and any other vertical anchor is treated as TOP. With a text
	 * width of 40 and x of 100, HCENTER gives left 80. Nothing is drawn until a font has been
	 * added.
	 */
	public static void drawString(final Graphics g, final String s, final int x, final int y, final int anchor) {
		if (AppHelper.defaultFont != null) {
			final int stringWidth = AppHelper.defaultFont.stringWidth(s);
			final int height = AppHelper.defaultFont.height;
			int left;
			if ((anchor & Graphics.HCENTER) != 0) {
				left = x - (stringWidth >> 1);
			}
			else if ((anchor & Graphics.RIGHT) != 0) {
				left = x - stringWidth;
			}
			else {
				left = x;
			}
			int top;
			if ((anchor & Graphics.BOTTOM) != 0) {
				top = y - height;
			}
			else {
				top = y;
			}
			AppHelper.defaultFont.drawString(g, s, left, top);
		}
	}
	
	/**
	 * Fills an n-by-n2 area at (x, y) by repeating the image left to right, then row by row, while
	 * clipRect trims the last tile of each row and column. The saved clip is restored on exit. A
	 * tile is drawn before any bound check, so one is drawn even for a zero size. For example, a
	 * 100-pixel width with a 30-pixel image puts tiles at x, x+30, x+60 and x+90, and the last one
	 * is cut to 10 pixels.
	 */
	public static void tileImage(final Graphics graphics, final Image image, final int x, final int y, final int n, final int n2) {
		final Bounds clip = getClip(graphics);
		graphics.clipRect(x, y, n, n2);
		final int width = image.getWidth();
		final int height = image.getHeight();
		int tileX = x;
		int tileY = y;
		while (true) {
			graphics.drawImage(image, tileX, tileY, Graphics.TOP | Graphics.LEFT);
			tileX += width;
			if (tileX >= x + n) {
				tileY += height;
				if (tileY >= y + n2) {
					applyClip(graphics, clip);
					return;
				}
				tileX = x;
			}
		}
	}
	
	/**
	 * Reads record 1 as a signed count byte followed by that many UTF key/value pairs, the layout
	 * saveSettings writes. The pairs are merged into settings, so keys absent from the record are
	 * kept. Returns true once the store opens and parses, including when it is empty. An exception
	 * keeps the pairs read so far and returns false.
	 */
	public static boolean loadSettings() {
		boolean b = false;
		RecordStore openRecordStore = null;
		try {
			openRecordStore = RecordStore.openRecordStore("settings", true);
			if (openRecordStore.getNumRecords() > 0) {
				final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(openRecordStore.getRecord(1)));
				for (byte byte1 = dataInputStream.readByte(), b2 = 0; b2 < byte1; ++b2) {
					AppHelper.settings.put(dataInputStream.readUTF(), dataInputStream.readUTF());
				}
				dataInputStream.close();
			}
			b = true;
		}
		catch (Exception ex) {}
		if (openRecordStore != null) {
			try {
				openRecordStore.closeRecordStore();
			}
			catch (Exception ex2) {}
		}
		return b;
	}
	
	/**
	 * Greedy wrapping to width n in font pixels. The overflow check runs before the current
	 * character's width is added, so it fires one index after the line has grown past n. The line
	 * then breaks at the last space if that space is at least two characters into the line, and
	 * otherwise just before the last character counted, which starts the next line. With 3-pixel
	 * glyphs and n of 10, "ab cd" gives "ab" and "cd", and "abcde" gives "abc" and "de".
	 */
	public static String[] wrapText(final String s, final int n, final BitmapFont font, final boolean b) {
		final Vector vector = new Vector();
		final int length = s.length();
		int lineWidth = 0;
		int lastSpace = 0;
		int lineStart = 0;
		for (int i = 0; i <= length; ++i) {
			char char1;
			if (i != length) {
				char1 = s.charAt(i);
			}
			else {
				char1 = '\0';
			}
			if (lineWidth > n) {
				if (lineStart < lastSpace - 1) {
					vector.addElement(s.substring(lineStart, lastSpace));
					lineStart = lastSpace + 1;
				}
				else {
					vector.addElement(s.substring(lineStart, i - 1));
					lineStart = i - 1;
				}
				// Rewinds so scanning restarts at the new line start. The loop's ++i brings it to
				// lineStart.
				i = lineStart - 1;
				lineWidth = 0;
			}
			else if (i != length && char1 != '\n') {
				lineWidth += font.charWidth(char1);
			}
			else {
				if (lineStart != i) {
					vector.addElement(s.substring(lineStart, i));
				}
				else if (length > 0 || b) {
					vector.addElement("");
				}
				lineStart = i + 1;
				lineWidth = 0;
			}
			// The space position is not reset per line, which is why the break above compares it
			// with lineStart.
			if (i != length && char1 == ' ') {
				lastSpace = i;
			}
		}
		final String[] array = new String[vector.size()];
		vector.copyInto(array);
		return array;
	}
	
	/**
	 * Removes one character at a time from the end until the text width plus the width of "..." is
	 * at most n, or the text is empty. It then appends "..." in every case, even when the original
	 * already fits. It needs a font from addFont.
	 */
	public static String truncateText(final String s, final int n) {
		getInstance();
		final BitmapFont b = getFont();
		final int stringWidth = b.stringWidth("...");
		int n2 = b.stringWidth(s);
		String s2;
		for (s2 = s; n2 + stringWidth > n && s2.length() > 0; s2 = s2.substring(0, s2.length() - 1), n2 = b.stringWidth(s2)) {
		}
		return s2 + "...";
	}
	
	public static String getSetting(final String s) {
		return (String)AppHelper.settings.get(s);
	}
	
	/**
	 * Reads /dcr.bin as a short count followed by that many UTF strings. The array is allocated
	 * before the strings are read, so an error part way leaves trailing null entries.
	 */
	public static void loadStringTable() {
		try {
			final DataInputStream dataInputStream = new DataInputStream(MIDletBridge.getResourceAsStream(getInstance().getClass(), "/dcr.bin"));
			int n = 0;
			AppHelper.stringTable = new String[dataInputStream.readShort()];
			while (n < AppHelper.stringTable.length) {
				AppHelper.stringTable[n] = dataInputStream.readUTF();
				++n;
			}
			dataInputStream.close();
		}
		catch (Exception ex) {}
	}
	
	public static void putSetting(final String s, final String s2) {
		AppHelper.settings.put(s, s2);
	}
	
	/**
	 * The stores are listed first because openRecordStore is called with create set to true and
	 * would otherwise create an empty "phone" store. Returns record 1 decoded with the platform
	 * default charset, or null when the store is absent, empty or unreadable. The finally block
	 * closes the store on every path, including the returns.
	 */
	public static String loadPhone() {
		final String[] listRecordStores = RecordStore.listRecordStores();
		for (int i = 0; listRecordStores != null && i < listRecordStores.length; ++i) {
			if (listRecordStores[i].equals("phone")) {
				RecordStore openRecordStore = null;
				try {
					openRecordStore = RecordStore.openRecordStore("phone", true);
					if (openRecordStore.getNumRecords() > 0) {
						return new String(openRecordStore.getRecord(1));
					}
					return null;
				}
				catch (Exception ex) {
					continue;
				}
				finally {
					if (openRecordStore != null) {
						try {
							openRecordStore.closeRecordStore();
						}
						catch (Exception ex2) {}
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Reads the resource as a short image count, then for each image a UTF name, a short byte
	 * length and the encoded image bytes. A later entry with the same name replaces an earlier
	 * one. An error stops loading but keeps the images already added.
	 */
	public static void loadImages(final String s) {
		try {
			final DataInputStream dataInputStream = new DataInputStream(MIDletBridge.getResourceAsStream(getInstance().getClass(), "/" + s));
			for (short n = dataInputStream.readShort(), n2 = 0; n2 < n; ++n2) {
				final String utf = dataInputStream.readUTF();
				final byte[] array = new byte[dataInputStream.readShort()];
				dataInputStream.readFully(array);
				AppHelper.images.put(utf, Image.createImage(array, 0, array.length));
			}
			dataInputStream.close();
		}
		catch (Exception ex) {}
	}
	
	/**
	 * The first name added becomes the default because the table then holds exactly one entry;
	 * re-adding that same name while it is still the only one also replaces the default.
	 */
	public static void addFont(final String s, final String s2) {
		final BitmapFont bitmapFont = new BitmapFont(s2);
		AppHelper.fonts.put(s, bitmapFont);
		if (AppHelper.fonts.size() == 1) {
			AppHelper.defaultFont = bitmapFont;
		}
	}
	
	/**
	 * Turns quote tags into bracket markers and deletes the other tags, handling each tag in turn
	 * and all of its occurrences. For example, "<q>hi</q> <b>x</b>" becomes ">[hi]\n x".
	 */
	public static String stripTags(final String s) {
		final String[] array = { "<q>", "</q>", "<b>", "</b>", "<i>", "</i>", "<u>", "</u>", "<s>", "</s>" };
		final String[] array2 = { ">[", "]\n", "", "", "", "", "", "", "", "" };
		String s2 = s;
		for (int i = 0; i < array.length; ++i) {
			for (int index = s2.indexOf(array[i]); index >= 0; index = s2.indexOf(array[i])) {
				s2 = s2.substring(0, index) + array2[i] + s2.substring(index + array[i].length());
			}
		}
		return s2;
	}
	
	/**
	 * Skips exactly one character past each match. With a one-character separator, "a,b,,c" gives
	 * "a", "b", "" and "c". A trailing separator adds an empty last piece, and text with no match
	 * comes back as one element.
	 */
	public static String[] splitText(final String s, final String s2) {
		final Vector vector = new Vector();
		final int index = s.indexOf(s2);
		String substring = s;
		int i = index;
		while (i >= 0) {
			vector.addElement(substring.substring(0, i));
			substring = substring.substring(i + 1);
			i = substring.indexOf(s2);
		}
		vector.addElement(substring);
		final String[] array = new String[vector.size()];
		vector.copyInto(array);
		return array;
	}
	
	public static Image loadImage(final String s) {
		Image image = null;
		try {
			image = Image.createImage(s);
		}
		catch (Exception ex) {}
		return image;
	}
	
	/**
	 * Reads /sns.pack as a signed count byte, then for each entry a UTF name and a short length,
	 * then all entry bodies as one block. Offsets are running sums: lengths 10 and 20 give offsets
	 * 0 and 10 and a 30-byte packData.
	 */
	public static void loadPack() {
		try {
			final DataInputStream dataInputStream = new DataInputStream(MIDletBridge.getResourceAsStream(getInstance().getClass(), "/sns.pack"));
			// each entry is stored with its offset into the concatenated pack data
			int i = 0;
			int n2 = 0;
			for (int n3 = dataInputStream.readByte(); n2 < n3; ++n2) {
				final String utf = dataInputStream.readUTF();
				final int n4 = dataInputStream.readShort();
				AppHelper.packOffsets.put(utf + ".scr", new Integer(i));
				i += n4;
			}
			AppHelper.packData = new byte[i];
			dataInputStream.readFully(AppHelper.packData);
			dataInputStream.close();
		}
		catch (Exception ex) {}
	}
	
	/**
	 * A snapshot of the current clip, so that applyClip can restore it after temporary clipping.
	 */
	public static Bounds getClip(final Graphics graphics) {
		return new Bounds(graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight());
	}
	
	/**
	 * Wraps the text in <c> and </c>. The position of each character in the table below picks the
	 * byte at the same position in AppData.glyphCodes, so glyphCodes must be at least as long as
	 * the table. Adding 128 maps the signed byte to 0 to 255, written as two hex digits: a code of
	 * -120 gives "08" and a code of 5 gives "85".
	 */
	public static String encodeGlyphs(final String s) {
		final StringBuffer sb = new StringBuffer();
		sb.append("<c>");
		final char[] array = { '1', '2', '3', '4', '5', '6', '7', '8', '9', '0', '!', '\"', '#', '$', '%', '&', '\'', '(', ')', '*', '+', ',', '-', '.', '/', ':', ';', '<', '=', '>', '?', '@', '[', '\\', ']', '^', '|', '_', '{', '}', '~', ' ', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', 'А', 'Б', 'В', 'Г', 'Д', 'Е', 'Ё', 'Ж', 'З', 'И', 'Й', 'К', 'Л', 'М', 'Н', 'О', 'П', 'Р', 'С', 'Т', 'У', 'Ф', 'Х', 'Ц', 'Ч', 'Ш', 'Щ', 'Ъ', 'Ы', 'Ь', 'Э', 'Ю', 'Я', 'а', 'б', 'в', 'г', 'д', 'е', 'ё', 'ж', 'з', 'и', 'й', 'к', 'л', 'м', 'н', 'о', 'п', 'р', 'с', 'т', 'у', 'ф', 'х', 'ц', 'ч', 'ш', 'щ', 'ъ', 'ы', 'ь', 'э', 'ю', 'я' };
		final byte[] codes = AppData.glyphCodes;
		byte b = 0;
		for (int i = 0; i < s.length(); ++i) {
			final char char1 = s.charAt(i);
			boolean b2 = false;
			for (int n = 0; !b2 && n < array.length; ++n) {
				if (char1 == array[n]) {
					b = codes[n];
					b2 = true;
				}
			}
			// characters missing from the table get code 27
			if (!b2) {
				b = 27;
			}
			final String hexString = Integer.toHexString(b + 128);
			if (hexString.length() == 1) {
				sb.append("0");
			}
			sb.append(hexString);
		}
		sb.append("</c>");
		return sb.toString();
	}
	
	public static Image getImage(final String s) {
		return (Image)AppHelper.images.get(s);
	}
	
	/**
	 * Tests literal substrings in a fixed order, and the first hit decides the result. Anything
	 * unmatched, including a '-' pattern that fits neither inner case, keeps "1s50". In the last
	 * branch a \d{...} or \w{...} quantifier supplies its upper bound, taken after any comma. For
	 * example, "^\d{4,12}$" gives 12, which is above 10, so "1s12". "^\d{6}$" gives "1d6", and
	 * "^\w{2,8}$" gives "1s8".
	 */
	public static String classifyPattern(final String s) {
		String s2 = "1s50";
		if (s.indexOf('@') >= 0) {
			s2 = "1s50";
		}
		else if (s.indexOf(".\\d") >= 0) {
			s2 = "1d6";
		}
		else if (s.indexOf("[kd]") >= 0) {
			s2 = "1s30";
		}
		else if (s.indexOf("[\\-\\d]") >= 0) {
			s2 = "2s9-s9";
		}
		else if (s.indexOf("901") >= 0) {
			s2 = "1d10";
		}
		else if (s.indexOf("\\S") >= 0) {
			s2 = "1d20";
		}
		else if (s.indexOf("/") >= 0) {
			s2 = "1s30";
		}
		else if (s.indexOf('-') >= 0) {
			if (s.indexOf("\\d\\d") >= 0) {
				s2 = "2d2-d5";
			}
			else if (s.equals("^\\d{1,10}-\\d{2}$")) {
				s2 = "2d10-d2";
			}
		}
		else {
			final int index = s.indexOf("\\d");
			final int index2 = s.indexOf("\\w");
			if (index >= 0) {
				if (s.charAt(index + 2) == '{') {
					String s3 = s.substring(index + 3, s.indexOf('}', index + 3));
					final int index3 = s3.indexOf(',');
					if (index3 >= 0) {
						s3 = s3.substring(index3 + 1);
					}
					final int int1 = Integer.parseInt(s3);
					if (int1 > 10) {
						s2 = "1s" + int1;
					}
					else {
						s2 = "1d" + int1;
					}
				}
				else if (s.charAt(index + 2) == '+') {
					s2 = "1s30";
				}
			}
			else if (index2 >= 0 && s.charAt(index2 + 2) == '{') {
				String s4 = s.substring(index2 + 3, s.indexOf('}', index2 + 3));
				final int index4 = s4.indexOf(',');
				if (index4 >= 0) {
					s4 = s4.substring(index4 + 1);
				}
				s2 = "1s" + s4;
			}
		}
		return s2;
	}
	
	/**
	 * Writes the bookmark counter, a count byte and nine UTF fields per bookmark to record 1,
	 * replacing the record or adding it to an empty store. Each bookmark must be a String array
	 * with at least nine non-null entries. An exception while encoding ends the save before the
	 * record is touched, so the old record stays.
	 */
	public static void saveBookmarks() {
		RecordStore openRecordStore = null;
		try {
			openRecordStore = RecordStore.openRecordStore("bookmarks", true);
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			final DataOutputStream dataOutputStream = new DataOutputStream(out);
			dataOutputStream.writeUTF(AppData.bookmarkCounter);
			final int size = AppData.getBookmarks().size();
			dataOutputStream.writeByte((byte)size);
			for (int b = 0; b < size; ++b) {
				final String[] array = (String[])AppData.getBookmarks().elementAt(b);
				for (int i = 0; i < 9; ++i) {
					dataOutputStream.writeUTF(array[i]);
				}
			}
			final byte[] byteArray = out.toByteArray();
			dataOutputStream.close();
			out.close();
			if (openRecordStore.getNumRecords() > 0) {
				openRecordStore.setRecord(1, byteArray, 0, byteArray.length);
			}
			else {
				openRecordStore.addRecord(byteArray, 0, byteArray.length);
			}
		}
		catch (Exception ex2) {}
		if (openRecordStore != null) {
			try {
				openRecordStore.closeRecordStore();
			}
			catch (Exception ex) {}
		}
	}
	
	/**
	 * Stores the text in record 1 in the platform default charset, the form loadPhone reads.
	 */
	public static void savePhone(final String s) {
		RecordStore openRecordStore = null;
		try {
			openRecordStore = RecordStore.openRecordStore("phone", true);
			final byte[] bytes = s.getBytes();
			if (openRecordStore.getNumRecords() > 0) {
				openRecordStore.setRecord(1, bytes, 0, bytes.length);
			}
			else {
				openRecordStore.addRecord(bytes, 0, bytes.length);
			}
		}
		catch (Exception ex) {}
		if (openRecordStore != null) {
			try {
				openRecordStore.closeRecordStore();
			}
			catch (Exception ex2) {}
		}
	}
	
	/**
	 * Writes a count byte and then each pair as UTF strings, in Hashtable enumeration order, which
	 * loadSettings does not rely on. Returns true only when the record was set or added.
	 */
	public static boolean saveSettings() {
		boolean b = false;
		RecordStore openRecordStore = null;
		try {
			openRecordStore = RecordStore.openRecordStore("settings", true);
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			final DataOutputStream dataOutputStream = new DataOutputStream(out);
			dataOutputStream.writeByte((byte)AppHelper.settings.size());
			final Enumeration keys = AppHelper.settings.keys();
			while (keys.hasMoreElements()) {
				final String s = (String)keys.nextElement();
				final String s2 = (String)AppHelper.settings.get(s);
				dataOutputStream.writeUTF(s);
				dataOutputStream.writeUTF(s2);
			}
			final byte[] byteArray = out.toByteArray();
			dataOutputStream.close();
			out.close();
			if (openRecordStore.getNumRecords() > 0) {
				openRecordStore.setRecord(1, byteArray, 0, byteArray.length);
				b = true;
			}
			else {
				openRecordStore.addRecord(byteArray, 0, byteArray.length);
				b = true;
			}
		}
		catch (Exception ex2) {}
		if (openRecordStore != null) {
			try {
				openRecordStore.closeRecordStore();
			}
			catch (Exception ex) {}
		}
		return b;
	}
	
	public static BitmapFont getFont() {
		return AppHelper.defaultFont;
	}
	
	/**
	 * Probes for the wireless messaging API by loading its connection class; a missing class
	 * throws and yields false.
	 */
	public static boolean hasMessaging() {
		boolean b = true;
		try {
			Class.forName("javax.wireless.messaging.MessageConnection");
		}
		catch (Exception ex) {
			b = false;
		}
		return b;
	}
	
	/**
	 * Reads the layout saveBookmarks writes and replaces the AppData list. The list is cleared
	 * only after the counter and count are read, so a failure inside the entries leaves the ones
	 * read so far. An empty store resets the counter to "1", and a store that cannot be opened
	 * changes nothing.
	 */
	public static void loadBookmarks() {
		RecordStore openRecordStore = null;
		try {
			openRecordStore = RecordStore.openRecordStore("bookmarks", true);
			if (openRecordStore.getNumRecords() > 0) {
				final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(openRecordStore.getRecord(1)));
				AppData.bookmarkCounter = dataInputStream.readUTF();
				final byte byte1 = dataInputStream.readByte();
				AppData.getBookmarks().removeAllElements();
				for (int n2 = 0; n2 < byte1; ++n2) {
					final String[] array = new String[9];
					for (int n = 0; n < 9; ++n) {
						array[n] = dataInputStream.readUTF();
					}
					AppData.getBookmarks().addElement(array);
				}
				dataInputStream.close();
			}
			else {
				AppData.bookmarkCounter = "1";
			}
		}
		catch (Exception ex) {}
		if (openRecordStore != null) {
			try {
				openRecordStore.closeRecordStore();
			}
			catch (Exception ex2) {}
		}
	}
}

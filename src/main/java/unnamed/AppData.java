package unnamed;

import java.util.Vector;

/**
 * Data shared by the whole application: the glyph codes of the server's text encoding and the
 * bookmarks that AppHelper stores.
 */
public final class AppData
{
	/**
	 * One code per character of the table in AppHelper.encodeGlyphs, all different. Code 32 is
	 * left out, since "A0" stands for a line break, and '?' gets code 27, the code of a character
	 * missing from the table.
	 */
	public static byte[] glyphCodes = new byte[160];
	public static String bookmarkCounter = "1";
	private static Vector bookmarks = new Vector();

	static
	{
		for (int i = 0; i < glyphCodes.length; ++i) {
			// i = 34 gives 31 and i = 35 gives 33, so 32 never occurs; entries 0 to 2 hold -3 to
			// -1.
			glyphCodes[i] = (byte)(i < 35 ? i - 3 : i - 2);
		}
	}

	/**
	 * Each element is a String[9].
	 */
	public static Vector getBookmarks() {
		// The shared vector itself is returned, so changes by the caller change the stored
		// bookmarks.
		return bookmarks;
	}
}

// ResourceTool: builds the app's binary resources from readable sources.
// Run from the repo root:  java -Djava.awt.headless=true tools/ResourceTool.java
// Reads  tools/res/strings.txt      "ID TEXT" lines (\n = line break)
//        tools/res/attributes.txt   "NAME TYPE" lines, then [group] sections of "NAME VALUE" lines
//        tools/res/screens/*.txt    one node per line, 2 spaces of indent per level:
//                                   nodename key=value key="quoted \"value\"\n" ...
//        tools/res/images.txt       "NAME WIDTH HEIGHT RRGGBB" (size for the small pack)
// Writes src/main/resources/dcr.bin (string table), attr.def, sns.pack (screens),
//        arial.small.fnt, arial.fnt, arial.large.fnt (bitmap fonts),
//        img.small.pack, img.pack, img.large.pack (placeholder images, scale 1, 1.5, 2)
//        and <name>.png for every "image" node of the screens.
// In all sources, lines starting with # and blank lines are comments. Output is deterministic.

import java.awt.*;
import java.awt.image.*;
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.List;
import javax.imageio.ImageIO;

/**
 * Turns the text sources under tools/res into the app's binary resource files, holding every
 * output in memory and writing each one whole. main runs the steps in a fixed order, because they
 * share static state. The strings table must be loaded before screens are encoded, and attrTypes
 * must be filled before any screen line is checked. Screen encoding adds new strings to the table
 * through id(), so the string table is written only after the screens. Any error prints a message
 * and exits with status 1, so some output files may already have been written by then.
 */
public class ResourceTool {
    static final Path RES = Paths.get("tools/res"), OUT = Paths.get("src/main/resources");
    /**
     * A type's position in this space-separated list is the code byte written to attr.def, so the
     * order must not change.
     */
    static final String TYPES = "string int hex bool"; // type codes 0..3, as in AttributeRegistry
    // The character table of AppHelper.encodeGlyphs, in the same order.
    static final String CHARS = "1234567890!\"#$%&'()*+,-./:;<=>?@[\\]^|_{}~ "
            + "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"
            + "АБВГДЕЁЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯабвгдеёжзийклмнопрстуфхцчшщъыьэюя";

    /**
     * One parsed screen line: attrs holds {key, value} pairs in source order, and where is the
     * "file:line" used in error messages.
     */
    static class Node {
        String name;
        List<String[]> attrs = new ArrayList<>();
        List<Node> children = new ArrayList<>();
        String where;
    }

    /**
     * Maps id to text; a TreeMap so that lastKey gives the highest id and iteration runs in
     * ascending id order.
     */
    static TreeMap<Integer, String> table = new TreeMap<>();
    /**
     * Maps text to the lowest id that holds it, so equal texts share one table entry.
     */
    static Map<String, Integer> ids = new HashMap<>();
    /**
     * Kept in declaration order, because a name's position in this map is the index that attr.def
     * groups refer to.
     */
    static Map<String, Integer> attrTypes = new LinkedHashMap<>();

    public static void main(String[] args) throws Exception {
        Files.createDirectories(OUT);
        readStrings();
        writeAttributes();
        writeScreens();
        writeStringTable();
        writeFont("arial.small.fnt", 9);
        writeFont("arial.fnt", 12);
        writeFont("arial.large.fnt", 18);
        writeImagePacks();
    }

    /**
     * Never returns, but the compiler does not know that, so callers that need a value follow it
     * with return.
     */
    static void fail(String msg) {
        System.err.println("ResourceTool: " + msg);
        System.exit(1);
    }

    /** Non-comment lines of a source file, as {"file:line", text}; trailing CR removed. */
    static List<String[]> lines(Path p) throws IOException {
        List<String[]> out = new ArrayList<>();
        // Decodes as UTF-8, so the Cyrillic text in the sources must be saved in that encoding.
        List<String> all = Files.readAllLines(p);
        for (int i = 0; i < all.size(); i++) {
            String s = all.get(i).replace("\r", "");
            if (s.isBlank() || s.trim().startsWith("#")) continue;
            out.add(new String[] {p + ":" + (i + 1), s});
        }
        return out;
    }

    /** Splits "FIRST REST" at the first blank; REST loses its leading blanks, keeps the rest. */
    static String[] head(String s) {
        // Example: "  12   Hello  world " gives {"12", "Hello  world "}, with trailing blanks
        // kept; a line with no blank gives an empty REST.
        s = s.replaceFirst("^\\s+", "");
        int i = 0;
        while (i < s.length() && s.charAt(i) != ' ' && s.charAt(i) != '\t') i++;
        return new String[] {s.substring(0, i), s.substring(i).replaceFirst("^[ \\t]+", "")};
    }

    // ---- strings ----

    static void readStrings() throws IOException {
        for (String[] l : lines(RES.resolve("strings.txt"))) {
            String[] h = head(l[1]);
            int id;
            // The return is needed only so that id is definitely assigned for the compiler.
            try { id = Integer.parseInt(h[0]); } catch (NumberFormatException e) { fail(l[0] + ": bad id '" + h[0] + "'"); return; }
            // The limit keeps lastKey()+1, which is the count written as a short, at or below
            // 32767.
            if (id < 0 || id > 32766) fail(l[0] + ": id " + id + " out of range 0..32766");
            if (table.containsKey(id)) fail(l[0] + ": id " + id + " used twice");
            // The two characters backslash and n become a real line break.
            String text = h[1].replace("\\n", "\n");
            table.put(id, text);
            // Keeps the first id seen for a text, and the loop below lowers it. Example: "OK" at
            // id 7, then at id 3, stores 7 here; the ascending loop reaches 3 first and replaces 7
            // with 3.
            ids.putIfAbsent(text, id);
        }
        for (Map.Entry<Integer, String> e : table.entrySet())   // lowest id wins for equal texts
            if (ids.get(e.getValue()) > e.getKey()) ids.put(e.getValue(), e.getKey());
    }

    /** Id of a string: an equal one already in the table, else the lowest free id. */
    static int id(String s) {
        // Reuses the id of an equal text, whether it came from strings.txt or from an earlier
        // call.
        Integer id = ids.get(s);
        if (id != null) return id;
        // Fills gaps from 0 upward: with ids {0, 1, 3} taken, the new string gets 2.
        int free = 0;
        while (table.containsKey(free)) free++;
        if (free > 32766) fail("string table full (ids must stay below 32767)");
        table.put(free, s);
        ids.put(s, free);
        return free;
    }

    static void writeStringTable() throws IOException {
        // Gaps in the ids are written as empty strings, so an entry's position equals its id.
        // Example: ids {0, 2} give n = 3 and the entries "a", "", "c".
        int n = table.isEmpty() ? 0 : table.lastKey() + 1;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(n);
        for (int i = 0; i < n; i++) out.writeUTF(table.getOrDefault(i, ""));
        write("dcr.bin", bytes.toByteArray());
    }

    // ---- attributes ----

    static void checkValue(String where, String key, String value) {
        // Precondition: key must be declared, or unboxing the null lookup fails; both callers
        // check this first.
        int type = attrTypes.get(key);
        try {
            if (type == 1) Integer.valueOf(value);
            // A hex value needs the prefix: "0xFF" passes and "FF" fails.
            if (type == 2 && !value.matches("0[xX][0-9A-Fa-f]+")) throw new NumberFormatException();
            // Parses only the digits, so values beyond int range such as "0xFFFFFFFF" throw and
            // are rejected.
            if (type == 2) Integer.valueOf(value.substring(2), 16);   // the app drops the "0x"
        } catch (RuntimeException e) {
            fail(where + ": " + key + " is " + TYPES.split(" ")[type] + ", bad value '" + value + "'");
        }
        // Only the exact lowercase words are accepted; "True" fails.
        if (type == 3 && !value.equals("true") && !value.equals("false"))
            fail(where + ": " + key + " is bool, value must be true or false, not '" + value + "'");
    }

    /**
     * Lines before the first [group] declare "NAME TYPE"; every line after it is a "NAME VALUE"
     * entry of the latest group.
     */
    static void writeAttributes() throws IOException {
        List<String> groupNames = new ArrayList<>();
        List<List<String[]>> groups = new ArrayList<>();
        for (String[] l : lines(RES.resolve("attributes.txt"))) {
            String s = l[1].trim();
            if (s.startsWith("[")) {
                if (!s.endsWith("]")) fail(l[0] + ": bad group line");
                String g = s.substring(1, s.length() - 1).trim();
                if (groupNames.contains(g)) fail(l[0] + ": group [" + g + "] declared twice");
                groupNames.add(g);
                groups.add(new ArrayList<>());
                continue;
            }
            String[] h = head(l[1]);
            if (groups.isEmpty()) {
                // trim is needed because head keeps trailing blanks; an unknown type name gives
                // -1.
                int type = Arrays.asList(TYPES.split(" ")).indexOf(h[1].trim());
                if (type < 0) fail(l[0] + ": type must be one of " + TYPES);
                if (attrTypes.put(h[0], type) != null) fail(l[0] + ": " + h[0] + " declared twice");
            } else {
                if (!attrTypes.containsKey(h[0])) fail(l[0] + ": attribute " + h[0] + " is not declared");
                // The duplicate check looks only at the current group; one attribute may appear in
                // many groups.
                for (String[] e : groups.get(groups.size() - 1))
                    if (e[0].equals(h[0])) fail(l[0] + ": " + h[0] + " twice in the group");
                checkValue(l[0], h[0], h[1]);
                // Stores {name, value}, and the value keeps its inner blanks.
                groups.get(groups.size() - 1).add(h);
            }
        }
        List<String> names = new ArrayList<>(attrTypes.keySet());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Layout: a name count, then each name with its type byte; a group count, then each
        // group's name, entry count and (attribute index short, value string) pairs.
        out.writeShort(names.size());
        for (String n : names) {
            out.writeUTF(n);
            out.writeByte(attrTypes.get(n));
        }
        out.writeShort(groups.size());
        for (int g = 0; g < groups.size(); g++) {
            out.writeUTF(groupNames.get(g));
            out.writeShort(groups.get(g).size());
            for (String[] e : groups.get(g)) {
                out.writeShort(names.indexOf(e[0]));
                out.writeUTF(e[1]);
            }
        }
        write("attr.def", bytes.toByteArray());
    }

    // ---- screens ----

    static Node parseLine(String where, String s) {
        Node n = new Node();
        n.where = where;
        int i = 0, len = s.length();
        while (i < len && s.charAt(i) != ' ') i++;
        n.name = s.substring(0, i);
        while (true) {
            while (i < len && s.charAt(i) == ' ') i++;
            if (i >= len) break;
            int eq = s.indexOf('=', i);
            int sp = s.indexOf(' ', i);
            // Rejects a missing '=', a blank before the '=', or an empty key. Example: "text=a b"
            // reads text="a", then fails at "b".
            if (eq < 0 || (sp >= 0 && sp < eq) || eq == i) fail(where + ": expected key=value at '" + s.substring(i) + "'");
            String key = s.substring(i, eq);
            i = eq + 1;
            StringBuilder v = new StringBuilder();
            // Inside quotes, \n and \" are escapes; any other backslash is kept as is.
            if (i < len && s.charAt(i) == '"') {
                for (i++; ; i++) {
                    if (i >= len) fail(where + ": unclosed quote");
                    char c = s.charAt(i);
                    if (c == '"') { i++; break; }
                    if (c == '\\' && i + 1 < len && s.charAt(i + 1) == 'n') { v.append('\n'); i++; }
                    else if (c == '\\' && i + 1 < len && s.charAt(i + 1) == '"') { v.append('"'); i++; }
                    else v.append(c);
                }
                // Example: a="x"y fails here, because the value must end at the quote.
                if (i < len && s.charAt(i) != ' ') fail(where + ": expected a blank after the closing quote");
            } else {
                while (i < len && s.charAt(i) != ' ') v.append(s.charAt(i++));
            }
            // This check must come before checkValue, which needs the key declared.
            if (!attrTypes.containsKey(key)) fail(where + ": attribute key '" + key + "' is not declared in attributes.txt");
            for (String[] a : n.attrs) if (a[0].equals(key)) fail(where + ": key '" + key + "' twice");
            checkValue(where, key, v.toString());
            n.attrs.add(new String[] {key, v.toString()});
        }
        return n;
    }

    static Node readScreen(Path p) throws IOException {
        // Holds the current path from the root, so a new line's parent is the entry one level
        // above it.
        List<Node> stack = new ArrayList<>();   // stack.get(level) = last node seen at that level
        Node root = null;
        for (String[] l : lines(p)) {
            String s = l[1].replaceFirst("\\s+$", "");
            int indent = 0;
            while (s.charAt(indent) == ' ') indent++;
            if (s.charAt(indent) == '\t') fail(l[0] + ": tab in indentation");
            if (indent % 2 != 0) fail(l[0] + ": indentation is not a multiple of 2 spaces");
            int level = indent / 2;
            // A line may sit one level below the last node at most. The first line must have level
            // 0, since the stack is still empty.
            if (level > stack.size()) fail(l[0] + ": indented more than one level below its parent");
            Node n = parseLine(l[0], s.substring(indent));
            if (level == 0) {
                if (root != null) fail(l[0] + ": second root node");
                root = n;
            } else {
                stack.get(level - 1).children.add(n);
            }
            while (stack.size() > level) stack.remove(stack.size() - 1);
            stack.add(n);
        }
        if (root == null) fail(p + ": no nodes");
        return root;
    }

    /**
     * Writes nodes in preorder: name id, attribute count byte, (key id, value id) shorts, child
     * count byte, then the children. Counts are capped at 127 so they fit in a signed byte.
     */
    static void writeNode(Node n, DataOutputStream out, Set<String> images) throws IOException {
        if (n.attrs.size() > 127) fail(n.where + ": more than 127 attributes");
        if (n.children.size() > 127) fail(n.where + ": more than 127 children");
        out.writeShort(id(n.name));
        out.writeByte(n.attrs.size());
        for (String[] a : n.attrs) {
            out.writeShort(id(a[0]));
            out.writeShort(id(a[1]));
        }
        out.writeByte(n.children.size());
        if (n.name.equals("image")) {
            String name = null;
            for (String[] a : n.attrs) if (a[0].equals("name")) name = a[1];
            // The name may hold only letters, digits, '_', '.' and '-', so it contains no path
            // separator when used as a file name.
            if (name == null || !name.matches("[A-Za-z0-9_.-]+")) fail(n.where + ": image needs a plain name=...");
            images.add(name);
        }
        for (Node c : n.children) writeNode(c, out, images);
    }

    static void writeScreens() throws IOException {
        List<Path> files = new ArrayList<>();
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(RES.resolve("screens"), "*.txt")) {
            for (Path p : ds) files.add(p);
        }
        // Sorting fixes the screen order in the pack regardless of the directory's listing order.
        Collections.sort(files);
        if (files.size() > 127) fail("more than 127 screens");
        ByteArrayOutputStream head = new ByteArrayOutputStream(), data = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(head);
        Set<String> images = new TreeSet<>();
        h.writeByte(files.size());
        for (Path p : files) {
            // Example: "main.scr.txt" becomes "main".
            String name = p.getFileName().toString().replaceFirst("\\.txt$", "").replaceFirst("\\.scr$", "");
            ByteArrayOutputStream one = new ByteArrayOutputStream();
            // Each screen is encoded into its own buffer so that its length is known before the
            // header entry is written.
            writeNode(readScreen(p), new DataOutputStream(one), images);
            if (one.size() > 32767) fail(p + ": screen data longer than 32767 bytes");
            h.writeUTF(name);
            h.writeShort(one.size());
            one.writeTo(data);
        }
        // Layout: a screen count byte, a (name, length) entry for each screen, then all the bodies
        // in the same order.
        data.writeTo(head);
        write("sns.pack", head.toByteArray());
        // Every image named in the screens gets one 64x64 placeholder in a single fixed colour.
        for (String img : images) write(img + ".png", png(plain(64, 64, 0xA0B4C8)));
    }

    // ---- fonts ----

    static void writeFont(String file, int size) throws IOException {
        // The glyphs depend on the fonts installed: DejaVu Sans if present, else the logical
        // SansSerif font.
        boolean dejavu = Arrays.asList(GraphicsEnvironment.getLocalGraphicsEnvironment()
                .getAvailableFontFamilyNames()).contains("DejaVu Sans");
        Font font = new Font(dejavu ? "DejaVu Sans" : "SansSerif", Font.PLAIN, size);
        // Example for size 12: each glyph is drawn in a 48x48 box at x 12 on baseline 24, leaving
        // room for overhang on all sides.
        int pad = size, base = size * 2, box = size * 4;
        BufferedImage[] glyph = new BufferedImage[CHARS.length()];
        int[] left = new int[CHARS.length()], width = new int[CHARS.length()];
        // top and bottom are shared by all glyphs, so every glyph is cut from the same vertical
        // band and gets the same height.
        int top = box, bottom = -1;
        for (int i = 0; i < CHARS.length(); i++) {
            BufferedImage im = new BufferedImage(box, box, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = im.createGraphics();
            // With antialiasing off the pixels are almost all opaque or clear, and the alpha test
            // above 127 sorts them into ink or background.
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
            g.setFont(font);
            g.setColor(Color.BLACK);
            g.drawString(String.valueOf(CHARS.charAt(i)), pad, base);
            int advance = g.getFontMetrics().charWidth(CHARS.charAt(i));
            g.dispose();
            // The app adds 1 px after each glyph, so the cell is one less than the advance,
            // widened where the ink reaches further.
            int x0 = pad, x1 = pad + Math.max(1, advance - 1);
            for (int y = 0; y < box; y++)
                for (int x = 0; x < box; x++)
                    if ((im.getRGB(x, y) >>> 24) > 127) {
                        x0 = Math.min(x0, x); x1 = Math.max(x1, x + 1);
                        top = Math.min(top, y); bottom = Math.max(bottom, y);
                    }
            glyph[i] = im; left[i] = x0; width[i] = x1 - x0;
        }
        int stripWidth = Arrays.stream(width).sum(), height = bottom - top + 1;
        byte[] alpha = {0, (byte) 255}, black = {0, 0};
        // A 1-bit palette image: index 0 is transparent and index 1 is opaque black, which is what
        // setRGB 0xFF000000 selects.
        BufferedImage strip = new BufferedImage(stripWidth, height, BufferedImage.TYPE_BYTE_BINARY,
                new IndexColorModel(1, 2, black, black, black, alpha));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Layout: the character string, each glyph's start x, then the total width, so glyph i
        // spans from its own start to the next start; then the PNG length and bytes.
        out.writeUTF(CHARS);
        int x = 0;
        for (int i = 0; i < CHARS.length(); i++) {
            out.writeShort(x);
            for (int gy = 0; gy < height; gy++)
                for (int gx = 0; gx < width[i]; gx++)
                    if ((glyph[i].getRGB(left[i] + gx, top + gy) >>> 24) > 127) strip.setRGB(x + gx, gy, 0xFF000000);
            x += width[i];
        }
        out.writeShort(x);
        byte[] p = png(strip);
        out.writeInt(p.length);
        out.write(p);
        write(file, bytes.toByteArray());
        System.out.println(file + ": " + font.getFontName() + " " + size + "pt, height " + height + ", strip " + stripWidth + " px, png " + p.length + " bytes");
    }

    // ---- images ----

    static void writeImagePacks() throws IOException {
        List<String[]> list = lines(RES.resolve("images.txt"));
        Set<String> seen = new HashSet<>();
        for (String[] l : list) {
            String[] f = l[1].trim().split("\\s+");
            if (f.length != 4 || !f[1].matches("\\d+") || !f[2].matches("\\d+") || !f[3].matches("[0-9A-Fa-f]{6}"))
                fail(l[0] + ": expected NAME WIDTH HEIGHT RRGGBB");
            // Even sizes keep the 1.5 scale whole: 10x6 gives 10x6, 15x9 and 20x12 across the
            // three packs.
            if (Integer.parseInt(f[1]) % 2 != 0 || Integer.parseInt(f[2]) % 2 != 0 || f[1].equals("0") || f[2].equals("0"))
                fail(l[0] + ": sizes must be even and non-zero");
            if (!seen.add(f[0])) fail(l[0] + ": " + f[0] + " listed twice");
            // Normalises the separators to single spaces so the split(" ") below yields the same
            // four fields.
            l[1] = String.join(" ", f);
        }
        String[] packs = {"img.small.pack", "img.pack", "img.large.pack"};
        int[] scale2 = {2, 3, 4};   // scale times 2
        for (int k = 0; k < 3; k++) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeShort(list.size());
            for (String[] l : list) {
                String[] f = l[1].split(" ");
                // Integer arithmetic: size * (2, 3 or 4) / 2, exact because the sizes are even.
                byte[] p = png(plain(Integer.parseInt(f[1]) * scale2[k] / 2, Integer.parseInt(f[2]) * scale2[k] / 2, Integer.parseInt(f[3], 16)));
                // The PNG length is written as a short, so it must stay at or below 32767.
                if (p.length > 32767) fail(f[0] + ": png too long");
                out.writeUTF(f[0]);
                out.writeShort(p.length);
                out.write(p);
            }
            write(packs[k], bytes.toByteArray());
        }
    }

    static BufferedImage plain(int w, int h, int rgb) {
        BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) im.setRGB(x, y, rgb);
        return im;
    }

    static byte[] png(BufferedImage im) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(im, "png", b);
        return b.toByteArray();
    }

    static void write(String name, byte[] data) throws IOException {
        // Creates the file or overwrites an existing one in the output directory.
        Files.write(OUT.resolve(name), data);
    }
}

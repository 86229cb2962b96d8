import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Builds the images, the sprite sheets and the bitmap font listed in resources-src/art.txt into
 * src/main/resources (run from the project root: java tools/MakeArt.java). Images are indexed
 * PNGs; sheets are in the layout SpriteSheet.load/parse reads: a big-endian length, then the
 * little-endian sheet with module offsets (flag 2) and one embedded indexed PNG (flag 0x20000000)
 * holding every module, followed by its palettes (PLTE and tRNS data with their CRCs).
 */
public class MakeArt {
    static final String FONTS = "/usr/share/fonts/truetype/dejavu/";

    // The sheet being built: module sizes and pixels (palette indexes), frames (module, x, y),
    // frame metrics (x, y, width, height) and palettes (ARGB).
    static List<int[]> sizes = new ArrayList<>(), frames = new ArrayList<>(), metrics = new ArrayList<>();
    static List<byte[]> pixels = new ArrayList<>();
    static List<int[]> palettes = new ArrayList<>();
    static String sheetName;
    static Font font;

    public static void main(String[] args) throws Exception {
        Files.createDirectories(Path.of("src/main/resources"));
        for (String line : Files.readAllLines(Path.of("resources-src/art.txt"))) {
            String[] w = line.trim().split("\\s+");
            switch (w[0]) {
                case "image" -> image(w);
                case "font" -> {
                    startSheet(w[1]);
                    for (int i = 5; i < w.length; i++) {
                        palettes.add(new int[] { 0, 0xFF000000 | hex(w[i]), 0xFF000000 | hex(w[4]) });
                    }
                    font = Font.createFont(Font.TRUETYPE_FONT, new File(FONTS + w[2])).deriveFont(Float.parseFloat(w[3]));
                }
                case "chars" -> glyphs(w[1]);
                case "sheet" -> {
                    startSheet(w[1]); // the kind (w[2]) is the loader's, not in the file
                    palettes.add(new int[] { 0, 0xFF000000 | hex(w[3]), 0xFF000000 | hex(w[4]) });
                }
                case "m", "f" -> {
                    String[] r = w[1].split("-");
                    for (int i = Integer.parseInt(r[0]); i <= Integer.parseInt(r[r.length - 1]); i++) {
                        if (w[0].equals("m")) {
                            String[] s = w[2].split("x");
                            setModule(i, Integer.parseInt(s[0]), Integer.parseInt(s[1]), null);
                        } else {
                            int m = Integer.parseInt(w[2]);
                            int x = w.length > 3 ? Integer.parseInt(w[3]) : 0, y = w.length > 4 ? Integer.parseInt(w[4]) : 0;
                            setFrame(i, new int[] { m, x, y }, new int[] { x, y, sizes.get(m)[0], sizes.get(m)[1] });
                        }
                    }
                }
                default -> { }
            }
        }
        endSheet();
    }

    static int hex(String s) {
        return Integer.parseInt(s, 16);
    }

    static void startSheet(String name) throws Exception {
        endSheet();
        sheetName = name;
    }

    static void setModule(int i, int w, int h, byte[] pix) {
        while (sizes.size() <= i) {
            sizes.add(new int[] { 0, 0 });
            pixels.add(null);
        }
        if (pix == null) { // a box: outline colour 2 round fill colour 1
            pix = new byte[w * h];
            for (int p = 0; p < pix.length; p++) {
                int x = p % w, y = p / w;
                pix[p] = (byte) (x == 0 || y == 0 || x == w - 1 || y == h - 1 ? 2 : 1);
            }
        }
        sizes.set(i, new int[] { w, h });
        pixels.set(i, pix);
    }

    static void setFrame(int i, int[] part, int[] metric) {
        while (frames.size() <= i) {
            frames.add(null);
            metrics.add(new int[4]);
        }
        frames.set(i, part);
        metrics.set(i, metric);
    }

    /**
     * Rasterizes each glyph (hinted, not antialiased) with a one-pixel shadow to its lower right.
     * Frame i draws glyph i at its offset below the top of the letter A; its metrics are that
     * offset, the ink width (the pen advance before the one-pixel spacing) and the ink height.
     */
    static void glyphs(String chars) {
        int capTop = 0;
        for (int c = -1; c < chars.length(); c++) {
            BufferedImage img = new BufferedImage(40, 40, BufferedImage.TYPE_BYTE_BINARY);
            Graphics2D g = img.createGraphics();
            g.setFont(font);
            g.drawString(c < 0 ? "A" : chars.substring(c, c + 1), 8, 28);
            int x0 = 40, y0 = 40, x1 = -1, y1 = -1;
            for (int y = 0; y < 40; y++) {
                for (int x = 0; x < 40; x++) {
                    if (img.getRaster().getSample(x, y, 0) != 0) {
                        x0 = Math.min(x0, x); x1 = Math.max(x1, x); y0 = Math.min(y0, y); y1 = Math.max(y1, y);
                    }
                }
            }
            if (c < 0) { // a first pass over A finds the top of the capitals
                capTop = y0;
                continue;
            }
            int w = x1 - x0 + 1, h = y1 - y0 + 1;
            byte[] pix = new byte[(w + 1) * (h + 1)];
            for (int y = 0; y <= h; y++) {
                for (int x = 0; x <= w; x++) {
                    if (img.getRaster().getSample(x0 + x, y0 + y, 0) != 0) {
                        pix[y * (w + 1) + x] = 1;
                    } else if (x > 0 && y > 0 && img.getRaster().getSample(x0 + x - 1, y0 + y - 1, 0) != 0) {
                        pix[y * (w + 1) + x] = 2;
                    }
                }
            }
            setModule(c, w + 1, h + 1, pix);
            setFrame(c, new int[] { c, 0, y0 - capTop }, new int[] { 0, y0 - capTop, w, h });
        }
    }

    /** Writes the sheet being built, then starts an empty one. */
    static void endSheet() throws Exception {
        if (sheetName == null) {
            return;
        }
        // Shelf packing into one image; module offsets are bytes, so everything stays below 256.
        int[][] at = new int[sizes.size()][];
        int x = 0, y = 0, row = 0, width = 1, height = 1;
        for (int i = 0; i < at.length; i++) {
            int w = sizes.get(i)[0], h = sizes.get(i)[1];
            if (x + w > 256) {
                x = 0;
                y += row;
                row = 0;
            }
            if (y > 255) {
                throw new IllegalStateException(sheetName + " does not fit in 256x256");
            }
            at[i] = new int[] { x, y };
            x += w;
            row = Math.max(row, h);
            width = Math.max(width, x);
            height = Math.max(height, y + h);
        }
        byte[] image = new byte[width * height];
        for (int i = 0; i < at.length; i++) {
            int w = sizes.get(i)[0];
            for (int p = 0; p < sizes.get(i)[0] * sizes.get(i)[1]; p++) {
                image[(at[i][1] + p / w) * width + at[i][0] + p % w] = pixels.get(i)[p];
            }
        }
        ByteArrayOutputStream s = new ByteArrayOutputStream();
        le(s, 0, 2); // version
        le(s, 0x20000002, 4); // flags: module offsets, embedded image; frame metrics present
        le(s, sizes.size(), 2);
        for (int i = 0; i < at.length; i++) {
            s.write(new byte[] { (byte) at[i][0], (byte) at[i][1], (byte) sizes.get(i)[0], (byte) sizes.get(i)[1] });
        }
        int parts = 0;
        for (int[] f : frames) {
            parts += f == null ? 0 : 1;
        }
        le(s, parts, 2);
        for (int[] f : frames) {
            if (f != null) {
                s.write(new byte[] { (byte) f[0], (byte) f[1], (byte) f[2], 0 });
            }
        }
        le(s, frames.size(), 2);
        parts = 0;
        for (int[] f : frames) {
            s.write(f == null ? 0 : 1);
            le(s, parts, 2);
            parts += f == null ? 0 : 1;
        }
        for (int[] m : metrics) {
            for (int v : m) {
                s.write(v);
            }
        }
        le(s, 0, 2); // records
        le(s, 0, 2); // groups
        byte[] png = png(width, height, image, palettes.get(0));
        le(s, png.length, 2);
        s.write(png);
        int colours = palettes.get(0).length;
        s.write(palettes.size());
        s.write(colours);
        for (int[] pal : palettes) {
            byte[] plte = chunk("PLTE", plte(pal)), trns = chunk("tRNS", trns(pal));
            s.write(plte, 8, plte.length - 8);
            s.write(trns, 8, trns.length - 8);
        }
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        byte[] sheet = s.toByteArray();
        for (int k = 24; k >= 0; k -= 8) {
            file.write(sheet.length >> k);
        }
        file.write(sheet);
        write(sheetName, file.toByteArray());
        sizes.clear(); frames.clear(); metrics.clear(); pixels.clear(); palettes.clear();
        sheetName = null;
    }

    /** A plain image: outlined cells of one fill, and an optional word in the outline colour. */
    static void image(String[] w) throws Exception {
        int width = Integer.parseInt(w[2]), height = Integer.parseInt(w[3]);
        int cw = Integer.parseInt(w[4]), ch = Integer.parseInt(w[5]);
        byte[] pix = new byte[width * height];
        for (int p = 0; p < pix.length; p++) {
            int x = p % width % cw, y = p / width % ch;
            pix[p] = (byte) (x == 0 || y == 0 || x == cw - 1 || y == ch - 1 ? 2 : 1);
        }
        if (w.length > 8) {
            BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
            Graphics2D g = img.createGraphics();
            g.setFont(Font.createFont(Font.TRUETYPE_FONT, new File(FONTS + "DejaVuSans-Bold.ttf")).deriveFont(height * 0.4f));
            g.drawString(w[8], (width - g.getFontMetrics().stringWidth(w[8])) / 2, height * 2 / 3);
            for (int p = 0; p < pix.length; p++) {
                if (img.getRaster().getSample(p % width, p / width, 0) > 127) {
                    pix[p] = 2;
                }
            }
        }
        write(w[1], png(width, height, pix, new int[] { 0, 0xFF000000 | hex(w[6]), 0xFF000000 | hex(w[7]) }));
    }

    static void write(String name, byte[] data) throws Exception {
        Files.write(Path.of("src/main/resources" + name), data);
    }

    static void le(ByteArrayOutputStream s, int v, int n) {
        for (int i = 0; i < n; i++) {
            s.write(v >> 8 * i);
        }
    }

    /** An 8-bit indexed PNG: IHDR, then PLTE and tRNS where SpriteSheet patches them, IDAT, IEND. */
    static byte[] png(int w, int h, byte[] pix, int[] pal) throws Exception {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(new byte[] { (byte) 137, 80, 78, 71, 13, 10, 26, 10 });
        o.write(chunk("IHDR", new byte[] { 0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 3, 0, 0, 0 }));
        o.write(chunk("PLTE", plte(pal)));
        o.write(chunk("tRNS", trns(pal)));
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            for (int y = 0; y < h; y++) {
                d.write(0); // filter: none
                d.write(pix, y * w, w);
            }
        }
        o.write(chunk("IDAT", z.toByteArray()));
        o.write(chunk("IEND", new byte[0]));
        return o.toByteArray();
    }

    static byte[] plte(int[] pal) {
        byte[] b = new byte[pal.length * 3];
        for (int i = 0; i < pal.length; i++) {
            b[3 * i] = (byte) (pal[i] >> 16);
            b[3 * i + 1] = (byte) (pal[i] >> 8);
            b[3 * i + 2] = (byte) pal[i];
        }
        return b;
    }

    static byte[] trns(int[] pal) {
        byte[] b = new byte[pal.length];
        for (int i = 0; i < pal.length; i++) {
            b[i] = (byte) (pal[i] >>> 24);
        }
        return b;
    }

    /** A PNG chunk: length, type, data, CRC of type and data. */
    static byte[] chunk(String type, byte[] data) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.writeBytes(new byte[] { (byte) (data.length >> 24), (byte) (data.length >> 16), (byte) (data.length >> 8), (byte) data.length });
        o.writeBytes(type.getBytes());
        o.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(type.getBytes());
        crc.update(data);
        long v = crc.getValue();
        o.writeBytes(new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v });
        return o.toByteArray();
    }
}

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.PrintWriter;
import javax.imageio.ImageIO;

/**
 * Run once (java src/build/java/FontSheet.java src/main/data/img): draws the glyph sheets of the
 * game's bitmap fonts from DejaVu Sans and writes, per font, NAME.png and NAME.txt (first line
 * "lineHeight spacing columns cell rotated", then "code advance" per glyph; glyph k sits in cell
 * k of the sheet, row by row). A rotated font turns each glyph a quarter turn anticlockwise, for
 * text that runs upwards.
 */
public class FontSheet {
    static final String DIR = "/usr/share/fonts/truetype/dejavu/";

    public static void main(String[] args) throws Exception {
        sheet(args[0], "sans11", "DejaVuSans.ttf", 11, false);
        sheet(args[0], "sansbold11", "DejaVuSans-Bold.ttf", 11, false);
        sheet(args[0], "sansbold14", "DejaVuSans-Bold.ttf", 14, false);
        sheet(args[0], "sansbold11up", "DejaVuSans-Bold.ttf", 11, true);
        sheet(args[0], "sans11up", "DejaVuSans.ttf", 11, true);
    }

    static StringBuilder chars() {
        StringBuilder s = new StringBuilder();
        int[][] ranges = {{0x20, 0x7e}, {0xa0, 0x17f}, {0x401, 0x451}, {0x2013, 0x2014}, {0x2018, 0x201e}, {0x2026, 0x2026}};
        for (int[] r : ranges)
            for (int c = r[0]; c <= r[1]; c++)
                s.append((char)c);
        return s;
    }

    static void sheet(String dir, String name, String ttf, int size, boolean up) throws Exception {
        Font font = Font.createFont(Font.TRUETYPE_FONT, new File(DIR + ttf)).deriveFont((float)size);
        BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        FontMetrics fm = probe.createGraphics().getFontMetrics(font);
        int lineHeight = fm.getAscent() + fm.getDescent();
        StringBuilder cs = chars();
        int cols = 32;
        int cell = lineHeight + 2;
        int rows = (cs.length() + cols - 1) / cols;
        BufferedImage img = new BufferedImage(cols * cell, rows * cell, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(font);
        g.setColor(Color.WHITE);
        PrintWriter out = new PrintWriter(new File(dir, name + ".txt"), "UTF-8");
        out.println(lineHeight + " 0 " + cols + " " + cell + " " + (up ? 1 : 0));
        for (int i = 0, k = 0; i < cs.length(); i++) {
            char c = cs.charAt(i);
            if (!font.canDisplay(c))
                continue;
            int adv = fm.charWidth(c);
            int sx = (k % cols) * cell, sy = (k / cols) * cell;
            k++;
            AffineTransform saved = g.getTransform();
            if (up) {
                // Baseline runs upwards along the left edge, descent to the right of it.
                g.translate(sx + fm.getAscent(), sy + adv);
                g.rotate(-Math.PI / 2);
                g.drawString(String.valueOf(c), 0, 0);
            } else {
                g.drawString(String.valueOf(c), sx, sy + fm.getAscent());
            }
            g.setTransform(saved);
            out.println((int)c + " " + adv);
        }
        out.close();
        ImageIO.write(img, "png", new File(dir, name + ".png"));
    }
}

// Stand-in for the rendering engine's text printer: the text's lines in a monospaced font, wrapped
// at the page width (at the format's scale), a page at a time, with headers and footers.
package ice.pilots.text;

import ice.pilots.html4.PageDecorations;
import ice.storm.StormPrinter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.font.FontRenderContext;
import java.awt.image.BufferedImage;
import java.util.Vector;

public class TextPrinter extends StormPrinter {
    static final Font FONT = new Font("Monospaced", Font.PLAIN, 12);
    /** Text as it is printed: fractional widths, wider than the screen's whole pixels. */
    private static final FontRenderContext PRINTED = new FontRenderContext(null, true, true);

    private final String[] lines;
    private final FontMetrics fm;
    private Vector wrapped = new Vector();
    private double scale = 1.0;
    private int linesPerPage = 1;

    public TextPrinter(String text) {
        lines = text.replace("\r\n", "\n").replace('\r', '\n').replace("\t", "        ").split("\n", -1);
        Graphics g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics();
        fm = g.getFontMetrics(FONT);
        g.dispose();
    }

    /** The widest line and the height of all lines. */
    public Dimension getDimension() {
        int w = 0;
        for (int i = 0; i < lines.length; i++) w = Math.max(w, fm.stringWidth(lines[i]));
        return new Dimension(w, lines.length * fm.getHeight());
    }

    protected void paginate() {
        if (format == null) return;
        scale = PageDecorations.scale(format, getDimension().width);
        int width = (int) (format.getImageableWidth() / scale);
        linesPerPage = Math.max(1, (int) (format.getImageableHeight() / scale) / fm.getHeight());
        wrapped = new Vector();
        for (int i = 0; i < lines.length; i++) {
            String s = lines[i];
            while (s.length() > 1 && printedWidth(s, s.length()) > width) {
                int n = 1;
                while (n < s.length() - 1 && printedWidth(s, n + 1) <= width) n++;
                wrapped.addElement(s.substring(0, n));
                s = s.substring(n);
            }
            wrapped.addElement(s);
        }
    }

    private static double printedWidth(String s, int n) {
        return FONT.getStringBounds(s, 0, n, PRINTED).getWidth();
    }

    public int getPageCount() {
        return Math.max(1, (wrapped.size() + linesPerPage - 1) / linesPerPage);
    }

    public boolean printPage(Graphics g, int index) {
        if (format == null) return false;
        index = Math.max(0, Math.min(index, getPageCount() - 1));
        final int first = index * linesPerPage;
        final int last = Math.min(wrapped.size(), first + linesPerPage);
        final int lh = fm.getHeight();
        PageDecorations.paintBody(g, format, scale, first * lh, Math.max(last, first + 1) * lh,
            new PageDecorations.Body() {
                public void paint(Graphics dg) {
                    dg.setFont(FONT);
                    dg.setColor(Color.black);
                    for (int i = first; i < last; i++) {
                        dg.drawString((String) wrapped.elementAt(i), 0, i * lh + fm.getAscent());
                    }
                }
            });
        PageDecorations.paint(g, format, index, getPageCount());
        return true;
    }
}

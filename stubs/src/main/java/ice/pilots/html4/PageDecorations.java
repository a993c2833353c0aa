// Stand-in for the rendering engine's printing: what the html4 and text printers share, painting a
// page's slice of a document into the imageable area and the headers and footers into the margins.
package ice.pilots.html4;

import ice.storm.print.AbstractPageDecoration;
import ice.storm.print.StormPageFormat;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.Vector;

public final class PageDecorations {
    /** Paints a document in its own coordinates, honouring the clip. */
    public interface Body {
        void paint(Graphics g);
    }

    private PageDecorations() { }

    /** The scale a printer uses: to fit the width (shrinking only) when scale to fit is on. */
    public static double scale(StormPageFormat f, double docWidth) {
        if (f.isScaleToFitEnabled()) {
            return docWidth > f.getImageableWidth() ? f.getImageableWidth() / docWidth : 1.0;
        }
        return f.getScale() > 0 ? f.getScale() : 1.0;
    }

    /**
     * Paints the document rows top to bottom (document units) into the imageable area, scaled.
     * A Graphics that can't scale (java.awt.PrintJob's) gets the slice as an image when the scale
     * is not 1.
     */
    public static void paintBody(Graphics g, StormPageFormat f, double scale, int top, int bottom, Body body) {
        int ix = (int) Math.round(f.getMargin(2)), iy = (int) Math.round(f.getMargin(1));
        int iw = (int) f.getImageableWidth();
        int ih = (int) Math.min(f.getImageableHeight(), Math.ceil((bottom - top) * scale));
        if (iw <= 0 || ih <= 0) return;
        int dw = (int) Math.ceil(iw / scale);
        if (g instanceof Graphics2D) {
            Graphics2D g2 = (Graphics2D) g.create();
            hints(g2);
            g2.translate(ix, iy);
            g2.clipRect(0, 0, iw, ih);
            g2.scale(scale, scale);
            g2.translate(0, -top);
            g2.clipRect(0, top, dw, bottom - top);
            body.paint(g2);
            g2.dispose();
        } else if (scale == 1.0) {
            Graphics g1 = g.create(ix, iy, iw, ih);
            g1.translate(0, -top);
            body.paint(g1);
            g1.dispose();
        } else {
            int res = 2;
            BufferedImage img = new BufferedImage(iw * res, ih * res, BufferedImage.TYPE_INT_RGB);
            Graphics2D g2 = img.createGraphics();
            hints(g2);
            g2.setColor(Color.white);
            g2.fillRect(0, 0, img.getWidth(), img.getHeight());
            g2.scale(res * scale, res * scale);
            g2.translate(0, -top);
            g2.clipRect(0, top, dw, bottom - top);
            body.paint(g2);
            g2.dispose();
            g.drawImage(img, ix, iy, iw, ih, null);
        }
    }

    /** Scaled text keeps the widths it was laid out with. */
    private static void hints(Graphics2D g2) {
        g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }

    /** Draws each decoration's text for the page in its margin: TOP in the top, BOTTOM in the bottom. */
    public static void paint(Graphics g, StormPageFormat f, int pageIndex, int pageCount) {
        Vector v = f.getDecoration();
        if (v == null || v.isEmpty()) return;
        Font font = f.getHeaderFooterFont();
        if (font == null) font = new Font("SansSerif", Font.PLAIN, 10);
        Graphics g1 = g.create();
        g1.setFont(font);
        g1.setColor(Color.black);
        FontMetrics fm = g1.getFontMetrics(font);
        double pw = f.getPageWidth(), ph = f.getPageHeight();
        for (int i = 0; i < v.size(); i++) {
            if (!(v.elementAt(i) instanceof AbstractPageDecoration)) continue;
            AbstractPageDecoration d = (AbstractPageDecoration) v.elementAt(i);
            String text = d.getText(pageIndex, pageCount);
            if (text == null || text.length() == 0) continue;
            int w = fm.stringWidth(text);
            double x;
            if (d.getHorizontalAlignment() == AbstractPageDecoration.CENTER) x = (pw - w) / 2;
            else if (d.getHorizontalAlignment() == AbstractPageDecoration.RIGHT) x = pw - f.getMargin(4) - w;
            else x = f.getMargin(2);
            boolean top = d.getVerticalAlignment() == AbstractPageDecoration.TOP;
            double bandTop = top ? 0 : ph - f.getMargin(3);
            double bandHeight = top ? f.getMargin(1) : f.getMargin(3);
            double y = bandTop + (bandHeight + fm.getAscent() - fm.getDescent()) / 2;
            g1.drawString(text, (int) Math.round(x), (int) Math.round(y));
        }
        g1.dispose();
    }
}

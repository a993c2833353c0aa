// Stand-in for the rendering engine's HTML printer: lays the pilot's document out again for the
// page width (at the format's scale) and paints it a page at a time, with headers and footers.
package ice.pilots.html4;

import ice.storm.StormPrinter;
import ice.storm.Viewport;
import ice.storm.print.StormPageFormat;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Vector;

public class Html4Printer extends StormPrinter {
    private final ThePilot pilot;
    private CSSLayout layout;
    private double scale = 1.0;
    /** The document y where each page starts; a page ends where the next starts. */
    private int[] breaks = {0};
    private int docHeight;

    public Html4Printer(ThePilot pilot) {
        this.pilot = pilot;
    }

    /** The size of the document as laid out in its viewport (or for a page, when not shown). */
    public Dimension getDimension() {
        DocPaneXml pane = pilot.getDocPane();
        if (pane != null && pane.getDocWidth() > 0) {
            return new Dimension(pane.getDocWidth(), pane.getDocHeight());
        }
        StormPageFormat f = format != null ? format : new StormPageFormat();
        CSSLayout l = layout(f.getImageableWidth(), f.getImageableHeight());
        return l == null ? new Dimension(0, 0) : new Dimension(l.getDocWidth(), l.getDocHeight());
    }

    private CSSLayout layout(double width, double height) {
        if (pilot.getDDocument() == null) return null;
        // No pane: the print layout makes no components (controls, frames) of its own.
        CSSLayout l = new CSSLayout(pilot.getDDocument(), null);
        l.layout(Math.max(1, (int) width), Math.max(1, (int) height));
        return l;
    }

    protected void paginate() {
        if (format == null) return;
        scale = PageDecorations.scale(format, getDimension().width);
        int pageHeight = Math.max(1, (int) (format.getImageableHeight() / scale));
        layout = layout(format.getImageableWidth() / scale, pageHeight);
        docHeight = layout == null ? 0 : layout.getDocHeight();
        Vector starts = new Vector();
        int y = 0;
        starts.addElement(Integer.valueOf(0));
        while (y + pageHeight < docHeight) {
            int cut = cut(y, y + pageHeight, pageHeight);
            starts.addElement(Integer.valueOf(cut));
            y = cut;
        }
        breaks = new int[starts.size()];
        for (int i = 0; i < breaks.length; i++) breaks[i] = ((Integer) starts.elementAt(i)).intValue();
    }

    /** Moves a page end up to the top of a line or object it would cut through. */
    private int cut(int start, int end, int pageHeight) {
        int cut = end;
        for (boolean moved = true; moved; ) {
            moved = false;
            for (int k = 0; k < 2; k++) {
                ArrayList boxes = k == 0 ? layout.texts : layout.objects;
                for (int i = 0; i < boxes.size(); i++) {
                    CSSBox b = (CSSBox) boxes.get(i);
                    if (b.y > start && b.y < cut && b.y + b.height > cut && b.height <= pageHeight) {
                        cut = b.y;
                        moved = true;
                    }
                }
            }
        }
        return cut;
    }

    public int getPageCount() {
        return breaks.length;
    }

    public boolean printPage(Graphics g, int index) {
        if (format == null) return false;
        index = Math.max(0, Math.min(index, breaks.length - 1));
        int top = breaks[index];
        int bottom = index + 1 < breaks.length ? breaks[index + 1] : Math.max(docHeight, top + 1);
        final CSSLayout l = layout;
        Component c = pilot.getComponent();
        if (isFrameset() && c != null && c.getWidth() > 0 && c.getHeight() > 0) {
            // The frames as laid out on screen, shrunk to the imageable area.
            double s = Math.min(1.0, Math.min(format.getImageableWidth() / c.getWidth(),
                format.getImageableHeight() / c.getHeight()));
            PageDecorations.paintBody(g, format, s, 0, c.getHeight(), new PageDecorations.Body() {
                public void paint(Graphics dg) { paintFrames(pilot, dg); }
            });
        } else if (l != null) {
            PageDecorations.paintBody(g, format, scale, top, bottom, new PageDecorations.Body() {
                public void paint(Graphics dg) { l.paint(dg); }
            });
        }
        PageDecorations.paint(g, format, index, breaks.length);
        return true;
    }

    private boolean isFrameset() {
        CSSBox b = layout == null || layout.root == null ? null : layout.root.getFirstChild();
        return b != null && b.element != null && b.element.nameId == HtmlNames.FRAMESET;
    }

    /** Paints the documents of a frameset's frames where their components are. */
    static void paintFrames(ThePilot p, Graphics g) {
        Component root = p.getComponent();
        for (Viewport v = p.getViewport().getFirstChild(); v != null; v = v.getNextSibling()) {
            if (!(v.getPilot() instanceof ThePilot)) continue;
            ThePilot fp = (ThePilot) v.getPilot();
            Component c = fp.getComponent();
            int x = 0, y = 0;
            for (Component k = c; k != null && k != root; k = k.getParent()) {
                x += k.getX();
                y += k.getY();
            }
            if (c == null || fp.getDocPane() == null) continue;
            Graphics fg = g.create(x, y, c.getWidth(), c.getHeight());
            if (fp.getViewport().getFirstChild() != null) paintFrames(fp, fg);
            else fp.getDocPane().docPaint(fg);
            fg.dispose();
        }
    }

    public void dispose() {
        layout = null;
    }
}

// Stand-in for the rendering engine's printer: paginates a laid-out document for a page format and
// paints one page at a time.
package ice.storm;

import ice.storm.print.StormPageFormat;

import java.awt.Dimension;
import java.awt.Graphics;

public abstract class StormPrinter {
    protected StormPageFormat format;
    protected int pageIndex;

    public void setStormPageFormat(StormPageFormat f) {
        format = f;
        paginate();
        setPageIndex(pageIndex);
    }

    public StormPageFormat getStormPageFormat() { return format; }

    /** The laid-out size of the document. */
    public abstract Dimension getDimension();

    /** Splits the document into pages for the current format. */
    protected abstract void paginate();

    public abstract int getPageCount();

    public int getPageIndex() { return pageIndex; }

    /** Moves to a page, clamped to the pages there are. */
    public void setPageIndex(int i) {
        int n = getPageCount();
        pageIndex = Math.max(0, Math.min(i, n - 1));
    }

    /** Paints a page (0-based, clamped to the pages there are), with its decorations, into g at page coordinates (points). */
    public abstract boolean printPage(Graphics g, int pageIndex);

    public void dispose() { }
}

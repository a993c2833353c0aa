// Stand-in for the rendering engine's document pane: the component side of a pilot (scrolling,
// repainting, focus); a toolkit implements it.
package ice.storm;

import java.awt.Color;
import java.awt.Image;

public abstract class DocPane {
    public abstract int getScrollX();
    public abstract int getScrollY();
    public abstract int getPaneWidth();
    public abstract int getPaneHeight();
    public abstract void setScrollPosition(int x, int y);
    public abstract void setPaneBounds(int x, int y, int width, int height);
    public abstract void revalidate();
    public abstract void reqRepaint();
    public abstract void reqRepaint(int x, int y, int width, int height);
    public abstract void reqClear();
    public abstract void setAutoRepaint(boolean m);
    public abstract boolean doesAutoRepaint();
    public abstract void setCursor(int cursor);
    public abstract Color getSelectionColor();
    public abstract Color getSelectionBackground();
    public abstract Image createImage(int w, int h);
    public abstract void reqFocus();
    /** Puts the vertical bar on the west for a right-to-left document. */
    public abstract void updateScrollbars(boolean rtl);

    /** The document's width and height, for clamping the scroll position. */
    protected abstract int getDocWidth();
    protected abstract int getDocHeight();

    /** Whether the pane may scroll to (x, y) now. */
    public boolean canScroll(int x, int y) { return true; }

    /** A requested x scroll position clamped to the document. */
    public int getScrollX(int x) {
        return Math.max(0, Math.min(x, getDocWidth() - getPaneWidth()));
    }

    public int getScrollY(int y) {
        return Math.max(0, Math.min(y, getDocHeight() - getPaneHeight()));
    }
}

// Stand-in for the rendering engine's layout box. Boxes form a tree (parentBox, first child,
// next); x and y are document coordinates. A box made by an element holds it in `element`.
package ice.pilots.html4;

import java.awt.Point;
import java.awt.Rectangle;

public class CSSBox {
    public CSSBox parentBox;
    public CSSBox next;
    CSSBox firstChild, lastChild;
    public DElement element;
    public CSSLayout cssLayout;
    public int x, y, width, height;
    /** An inline element's box: its bounds are the union of its children's. */
    boolean inline;

    public CSSBox(CSSLayout layout, DElement element) {
        this.cssLayout = layout;
        this.element = element;
    }

    public CSSBox getFirstChild() { return firstChild; }

    public void add(CSSBox child) {
        child.parentBox = this;
        if (lastChild == null) firstChild = child; else lastChild.next = child;
        lastChild = child;
    }

    /** The DOM node this box shows: its element, or for a text box the element around the text. */
    public DNode getDomNode() {
        if (element != null) return element;
        return parentBox != null ? parentBox.getDomNode() : null;
    }

    public void findAbsolutePosition(Point p) {
        p.x += x;
        p.y += y;
    }

    void setBounds(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        width = w;
        height = h;
    }

    /** The box in its own coordinates (origin 0, 0), as painting hooks see it. */
    public void findBoundingBox(Rectangle r) { r.setBounds(0, 0, width, height); }

    public boolean contains(int px, int py) {
        return px >= x && py >= y && px < x + width && py < y + height;
    }
}

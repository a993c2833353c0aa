/*
 * Scroll pane that acts as the ObjectPainter of an overflow box. The object box it receives lies
 * inside the scroll box, its parentBox, and the pane takes that scroll box's CSS size. Its Content
 * view paints the scroll box's other children. Content sizes itself from how far those children
 * reach past the scroll box's top-left, and places child ObjectPainter components by their
 * absolute box positions. It paints through the DocView's layout with the graphics shifted to that
 * same origin. Without a box, everything reports zero size and nothing is painted.
 */
package ice.pilots.html4.swing;

import ice.pilots.html4.CSSAttribs;
import ice.pilots.html4.CSSBox;
import ice.pilots.html4.DAttr;
import ice.pilots.html4.DElement;
import ice.pilots.html4.ObjectBox;
import ice.pilots.html4.ObjectPainter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The painter of a scroll box (an element with overflow auto or scroll and a height): a scroll
 * pane of the box's CSS size whose view paints the box's content and holds the components of the
 * boxes inside it.
 */
class Scroller extends JScrollPane implements Movable
{
    private final DocView view;
    private final Content content = new Content();
    /**
     * The box this scroller paints. Its parent box is the scroll box.
     */
    private ObjectBox box;

    Scroller(DocView view)
    {
        this.view = view;
        setViewportView(content);
        // Scrolls 20 pixels for each arrow step.
        getVerticalScrollBar().setUnitIncrement(20);
        getHorizontalScrollBar().setUnitIncrement(20);
    }

    Container getView()
    {
        return content;
    }

    /** The scroll box this scroller paints. */
    private CSSBox scrollBox()
    {
        return box == null ? null : box.parentBox;
    }

    /**
     * The view: sized to the content of the scroll box, painting it in document coordinates
     * shifted to the box's top-left, and placing the components inside.
     */
    private class Content extends JPanel
    {
        Content()
        {
            // Null layout: doLayout places the children from their boxes.
            super(null);
            setBackground(Color.white);
        }

        public Dimension getPreferredSize()
        {
            CSSBox sb = scrollBox();
            if (sb == null) return new Dimension(0, 0);
            int w = 0, h = 0;
            for (CSSBox b = sb.getFirstChild(); b != null; b = b.next) {
                // The scroller's own box is skipped, so it is neither measured nor painted inside
                // its own view.
                if (b == box) continue;
                // Extents are measured from the scroll box's top-left. A child at y 150 with
                // height 80 in a scroll box at y 100 needs a view 130 high.
                w = Math.max(w, b.x + b.width - sb.x);
                h = Math.max(h, b.y + b.height - sb.y);
            }
            // content as wide as the box needs no horizontal scrolling beside the vertical bar
            if (w <= sb.width) w = Math.min(w, getViewport().getExtentSize().width);
            return new Dimension(w, h);
        }

        public void doLayout()
        {
            CSSBox sb = scrollBox();
            if (sb == null) return;
            for (int i = 0; i < getComponentCount(); i++) {
                Component c = getComponent(i);
                if (!(c instanceof ObjectPainter)) continue;
                ObjectBox b = ((ObjectPainter)c).getBox();
                if (b == null) continue;
                Point p = new Point(0, 0);
                // findAbsolutePosition fills p with the box's document position, and subtracting
                // the scroll box origin makes it relative to the view. A box at (230, 410) in a
                // scroll box at (200, 400) goes to (30, 10).
                b.findAbsolutePosition(p);
                c.setLocation(p.x - sb.x, p.y - sb.y);
                // Every child with a box is shown; children without a box are left as they are.
                c.setVisible(true);
            }
        }

        protected void paintComponent(Graphics g)
        {
            super.paintComponent(g);
            CSSBox sb = scrollBox();
            // Nothing is painted while the pilot is disposed or before there is a layout.
            if (sb == null || view.isPilotDisposed() || view.getLayout() == null) return;
            // Children are placed again on each paint, so they follow layout changes made since
            // the last doLayout.
            doLayout();
            // A translated copy is used so the caller's graphics keep their origin, and the copy
            // is disposed after painting.
            Graphics dg = g.create();
            dg.translate(-sb.x, -sb.y);
            for (CSSBox b = sb.getFirstChild(); b != null; b = b.next) {
                if (b != box) view.getLayout().paint(dg, b);
            }
            dg.dispose();
        }
    }

    public void onElementAttrChange(DElement element, DAttr attr) { }

    public void dispose()
    {
        Container c = getParent();
        if (c != null) c.remove(this);
    }

    public void setBox(ObjectBox box)
    {
        this.box = box;
        // The DocView is told about the new box and this scroller before the view is revalidated
        // for the new content.
        view.checkAwtTree(box, this);
        content.revalidate();
    }

    public ObjectBox getBox() { return box; }

    /** The box's CSS width. */
    public int getPrefWidth()
    {
        CSSBox sb = scrollBox();
        // Before a box is set, falls back to Swing's preferred size.
        return sb != null ? sb.width : getPreferredSize().width;
    }

    /** The box's CSS height. */
    public int getPrefHeight()
    {
        CSSBox sb = scrollBox();
        return sb != null ? sb.height : getPreferredSize().height;
    }

    public void setPainterSize(int width, int height)
    {
        setSize(width, height);
        // The view is revalidated first so the viewport recomputes its size for the new extent
        // before this pane lays out.
        content.revalidate();
        validate();
    }

    public void draw(Graphics g) { }
    public void setBorderVisible(boolean visible) { }
    public void setFontHints(CSSAttribs attribs) { }
    /**
     * The client size is the viewport's, which leaves out the scroll bars.
     */
    public int getClientWidth() { return getViewport().getWidth(); }
    public int getClientHeight() { return getViewport().getHeight(); }

    public void syncDom(int x, int y, boolean show)
    {
        setLocation(x, y);
        setVisible(show);
    }
}

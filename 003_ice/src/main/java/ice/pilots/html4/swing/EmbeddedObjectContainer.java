/*
 * Panel that acts as the ObjectPainter of an embedded object's box. Its preferred size comes from
 * the embedded object, and the layout sets its size and position through setPainterSize and
 * syncDom. Painting is left to the components it holds, so draw does nothing.
 */
package ice.pilots.html4.swing;

import ice.pilots.html4.CSSAttribs;
import ice.pilots.html4.DAttr;
import ice.pilots.html4.DElement;
import ice.pilots.html4.EmbeddedObject;
import ice.pilots.html4.ObjectBox;

import java.awt.Container;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * Holds the component of an embedded object (an iframe's viewport) inside the document panel.
 * It is the painter of the object's box, so the document panel moves it as the document scrolls.
 */
class EmbeddedObjectContainer extends JPanel implements Movable
{
    final EmbeddedObject embedded;
    private ObjectBox box;

    EmbeddedObjectContainer(EmbeddedObject embedded)
    {
        this.embedded = embedded;
    }

    public void onElementAttrChange(DElement element, DAttr attr) { }

    /**
     * Detaches from the container holding it; with no parent, nothing happens.
     */
    public void dispose()
    {
        Container c = getParent();
        if (c != null) c.remove(this);
    }

    public void setBox(ObjectBox box) { this.box = box; }
    public ObjectBox getBox() { return box; }
    public int getPrefWidth() { return embedded.getPrefWidth(); }
    public int getPrefHeight() { return embedded.getPrefHeight(); }

    public void setPainterSize(int width, int height)
    {
        setSize(width, height);
        // validate lays out the children at the new size right away.
        validate();
    }

    public void draw(Graphics g) { }

    public void syncDom(int x, int y, boolean show)
    {
        // x and y are in the parent's coordinates, and show decides whether the panel is visible.
        setLocation(x, y);
        setVisible(show);
    }

    public void setBorderVisible(boolean visible) { }
    public void setFontHints(CSSAttribs attribs) { }
    /**
     * With no border, the client area is the whole panel.
     */
    public int getClientWidth() { return getWidth(); }
    public int getClientHeight() { return getHeight(); }
}

package ice.pilots.html4.swing;

import ice.pilots.html4.DAttr;
import ice.pilots.html4.DElement;
import ice.pilots.html4.ObjectBox;
import ice.pilots.html4.ObjectPainter;

import java.awt.Container;
import java.awt.Graphics;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The painter of a scroll box (an element with overflow auto or scroll): a scroll pane whose view
 * holds the components of the boxes inside it.
 */
class Scroller extends JScrollPane implements ObjectPainter
{
    private final DocView view;
    private final JPanel content = new JPanel(null);
    private ObjectBox box;

    Scroller(DocView view)
    {
        this.view = view;
        setViewportView(content);
    }

    Container getView()
    {
        return content;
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
        view.checkAwtTree(box, this);
    }

    public ObjectBox getBox() { return box; }
    public int getPrefWidth() { return getPreferredSize().width; }
    public int getPrefHeight() { return getPreferredSize().height; }
    public void setPainterSize(int width, int height) { setSize(width, height); }
    public void draw(Graphics g) { }

    public void syncDom(int x, int y, boolean show)
    {
        setLocation(x, y);
        setVisible(show);
    }
}

// Stand-in for the rendering engine's plain AWT document pane: a panel that lays out and paints
// the document, with scroll bars; form controls are drawn as plain boxes.
package ice.pilots.html4.awt;

import ice.pilots.html4.DElement;
import ice.pilots.html4.DNode;
import ice.pilots.html4.DOMUIEvent;
import ice.pilots.html4.DocPaneXml;
import ice.pilots.html4.EmbeddedObject;
import ice.pilots.html4.ICEDropClient;
import ice.pilots.html4.ObjectBox;
import ice.pilots.html4.ObjectPainter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Image;
import java.awt.Panel;
import java.awt.event.MouseEvent;

import org.w3c.dom.events.EventListener;

class AwtDocPane extends DocPaneXml {
    Panel panel;
    int sx, sy;

    protected void init(int scrolling) { panel = new Panel(); }
    protected Component getPaneComponent() { return panel; }
    protected ObjectPainter createFormControl(DElement elm) { return null; }
    protected ObjectPainter createScroller() { return null; }
    protected Container createEmbeddedContainer(EmbeddedObject embedded, Component content) { return null; }
    protected Component createFramesDividerComponent() { return new Panel(); }
    protected void checkAwtTree(ObjectBox box, Component boxComp) { }
    protected boolean onComponentMouseEvent(Component c, MouseEvent e, EventListener hidden) { return true; }
    protected void onNodeSelectCall(DNode node) { }
    protected void onNodeBlurEvent(DOMUIEvent e, DNode node) { }
    protected void onNodeFocusEvent(DOMUIEvent e, DNode node) { }
    public void setDropClient(ICEDropClient dropClient) { }

    public int getScrollX() { return sx; }
    public int getScrollY() { return sy; }
    public int getPaneWidth() { return panel.getWidth(); }
    public int getPaneHeight() { return panel.getHeight(); }
    public void setScrollPosition(int x, int y) { sx = getScrollX(x); sy = getScrollY(y); panel.repaint(); }
    public void setPaneBounds(int x, int y, int w, int h) { panel.setBounds(x, y, w, h); }
    public void revalidate() { panel.invalidate(); panel.validate(); panel.repaint(); }
    public void reqRepaint() { panel.repaint(); }
    public void reqRepaint(int x, int y, int w, int h) { panel.repaint(x - sx, y - sy, w, h); }
    public void reqClear() { panel.removeAll(); sx = sy = 0; }
    public void setAutoRepaint(boolean m) { }
    public boolean doesAutoRepaint() { return false; }
    public void setCursor(int c) { panel.setCursor(java.awt.Cursor.getPredefinedCursor(c)); }
    public Color getSelectionColor() { return Color.white; }
    public Color getSelectionBackground() { return new Color(0, 0, 128); }
    public Image createImage(int w, int h) { return panel.createImage(w, h); }
    public void reqFocus() { panel.requestFocus(); }
    public void updateScrollbars(boolean rtl) { }
}

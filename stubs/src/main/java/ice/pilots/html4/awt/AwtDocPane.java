// Stand-in for the rendering engine's plain AWT document pane: a panel that lays out and paints
// the document, with scroll bars; form controls are drawn as plain boxes.
package ice.pilots.html4.awt;

import ice.pilots.html4.DAnchorElement;
import ice.pilots.html4.DElement;
import ice.pilots.html4.DNode;
import ice.pilots.html4.DOMUIEvent;
import ice.pilots.html4.DocPaneXml;
import ice.pilots.html4.EmbeddedObject;
import ice.pilots.html4.Html4DocumentAccess;
import ice.pilots.html4.ICEDropClient;
import ice.pilots.html4.ObjectBox;
import ice.pilots.html4.ObjectPainter;
import ice.storm.ViewportLayoutManager;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;

import org.w3c.dom.events.EventListener;

class AwtDocPane extends DocPaneXml implements AdjustmentListener {
    Panel panel;
    /** The document's area: the canvas and, above it, the embedded containers (frames, iframes). */
    Panel area;
    DocCanvas canvas;
    Scrollbar vbar, hbar;
    int sx, sy;
    private boolean vbarEast = true;
    private int anchorX = -1, anchorY;
    private boolean dragged;

    protected void init(int scrolling) {
        // without a display the pane has no components; the document is laid out at a default size
        if (GraphicsEnvironment.isHeadless()) return;
        panel = new Panel(new BorderLayout());
        area = new Panel(null) {
            public void doLayout() { layoutArea(); }
        };
        canvas = new DocCanvas();
        area.add(canvas);
        panel.add(area, BorderLayout.CENTER);
        if (scrolling != 2) {
            vbar = new Scrollbar(Scrollbar.VERTICAL);
            hbar = new Scrollbar(Scrollbar.HORIZONTAL);
            vbar.setVisible(false);
            hbar.setVisible(false);
            vbar.addAdjustmentListener(this);
            hbar.addAdjustmentListener(this);
            panel.add(vbar, BorderLayout.EAST);
            panel.add(hbar, BorderLayout.SOUTH);
        }
        Events ev = new Events();
        canvas.addMouseListener(ev);
        canvas.addMouseMotionListener(ev);
        canvas.addMouseWheelListener(ev);
        canvas.addKeyListener(ev);
        canvas.addFocusListener(ev);
    }

    /** Lays the document out for the area's size, then fits the scroll bars and places the frames. */
    void layoutArea() {
        int w = area.getWidth(), h = area.getHeight();
        canvas.setBounds(0, 0, w, h);
        if (w <= 0 || h <= 0 || isPilotDisposed()) return;
        docLayout(w, h);
        sx = getScrollX(sx);
        sy = getScrollY(sy);
        if (vbar != null) {
            int dh = getDocHeight(), dw = getDocWidth();
            vbar.setValues(sy, Math.min(h, dh), 0, Math.max(dh, 1));
            vbar.setBlockIncrement(Math.max(h - 20, 20));
            vbar.setUnitIncrement(20);
            hbar.setValues(sx, Math.min(w, dw), 0, Math.max(dw, 1));
            hbar.setBlockIncrement(Math.max(w - 20, 20));
            hbar.setUnitIncrement(20);
            boolean vv = dh > h, hv = dw > w;
            if (vv != vbar.isVisible() || hv != hbar.isVisible()) {
                vbar.setVisible(vv);
                hbar.setVisible(hv);
                EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        panel.invalidate();
                        panel.validate();
                    }
                });
            }
        }
        docPostLayout();
        canvas.repaint();
    }

    public void adjustmentValueChanged(AdjustmentEvent e) {
        scroll(hbar.getValue(), vbar.getValue());
    }

    void scroll(int x, int y) {
        if (!canScroll(x, y) || (x == sx && y == sy)) return;
        if (anchorX >= 0) {
            anchorX -= x - sx;
            anchorY -= y - sy;
        }
        sx = x;
        sy = y;
        docScrollChanged(x, y);
        reqRepaint();
    }

    /** The double-buffered canvas the document is painted on. */
    class DocCanvas extends Canvas {
        private Image buf;

        DocCanvas() { setFocusable(true); }

        public void update(Graphics g) { paint(g); }

        public void paint(Graphics g) {
            int w = getWidth(), h = getHeight();
            if (w <= 0 || h <= 0) return;
            if (buf == null || buf.getWidth(null) != w || buf.getHeight(null) != h) buf = createImage(w, h);
            if (buf == null) return;
            Graphics bg = buf.getGraphics();
            bg.setColor(Color.white);
            bg.fillRect(0, 0, w, h);
            if (!isPilotDisposed()) {
                bg.translate(-sx, -sy);
                bg.setClip(sx, sy, w, h);
                docPaint(bg);
            }
            bg.dispose();
            g.drawImage(buf, 0, 0, null);
        }
    }

    private DOMUIEvent domEvent(MouseEvent e) {
        int id;
        switch (e.getID()) {
            case MouseEvent.MOUSE_PRESSED: id = 3; break;
            case MouseEvent.MOUSE_RELEASED: id = 4; break;
            case MouseEvent.MOUSE_ENTERED: id = 5; break;
            case MouseEvent.MOUSE_MOVED:
            case MouseEvent.MOUSE_DRAGGED: id = 6; break;
            case MouseEvent.MOUSE_EXITED: id = 7; break;
            default: return null;
        }
        DOMUIEvent ue = createDomUIEvent(id);
        if (e.isPopupTrigger()) ue.setPopupTrigger(true);
        ue.setClientCoords(e.getX(), e.getY(), sx, sy);
        try {
            if (e.getComponent().isShowing()) {
                Point p = e.getComponent().getLocationOnScreen();
                ue.setScreenCoords(p.x + e.getX(), p.y + e.getY());
            }
        } catch (Exception x) { }
        return ue;
    }

    /** Mouse events become DOM events; then text selection, wheel and key scrolling. */
    class Events implements MouseListener, MouseMotionListener, MouseWheelListener, KeyListener, FocusListener {
        private boolean dom(MouseEvent e) {
            if (!checkDocumentId()) return false;
            DOMUIEvent ue = domEvent(e);
            return ue == null || uiEvent(ue, e, null);
        }

        private boolean left(MouseEvent e) {
            return (e.getModifiersEx() & InputEvent.BUTTON1_DOWN_MASK) != 0 || e.getButton() == MouseEvent.BUTTON1;
        }

        public void mousePressed(MouseEvent e) {
            canvas.requestFocus();
            if (!dom(e)) return;
            if (left(e) && !e.isPopupTrigger() && enableTextSelection) {
                docClearSelection();
                docMarkDocument(e.getX(), e.getY());
                anchorX = e.getX();
                anchorY = e.getY();
                dragged = false;
            }
        }

        public void mouseReleased(MouseEvent e) {
            if (!dom(e)) return;
            anchorX = -1;
            if (dragged) postSelectedToClipboard();
        }

        public void mouseClicked(MouseEvent e) {
            if (e.getButton() != MouseEvent.BUTTON1 || !enableTextSelection) return;
            if (e.getClickCount() == 2) new Html4DocumentAccess(getPilot()).setSelection(2, e.getX(), e.getY());
            else if (e.getClickCount() == 4) new Html4DocumentAccess(getPilot()).setSelection(0, e.getX(), e.getY());
        }

        public void mouseEntered(MouseEvent e) { dom(e); }
        public void mouseExited(MouseEvent e) { dom(e); }

        public void mouseDragged(MouseEvent e) {
            if (!dom(e)) return;
            if (anchorX >= 0) {
                dragged = true;
                int y = e.getY(), h = canvas.getHeight();
                if (y > h) setScrollPosition(sx, sy + (y - h));
                else if (y < 0) setScrollPosition(sx, sy + y);
                docSetSelection(anchorX, anchorY, e.getX(), e.getY());
            }
        }

        public void mouseMoved(MouseEvent e) {
            if (!dom(e)) return;
            DNode n = nodeAt(e.getX() + sx, e.getY() + sy);
            boolean link = false;
            for (; n != null && !link; n = n.parent)
                link = n instanceof DAnchorElement && ((DElement) n).getAttribute("href") != null;
            int c = link ? Cursor.HAND_CURSOR : Cursor.DEFAULT_CURSOR;
            if (canvas.getCursor().getType() != c) canvas.setCursor(Cursor.getPredefinedCursor(c));
        }

        public void mouseWheelMoved(MouseWheelEvent e) {
            setScrollPosition(sx, sy + e.getWheelRotation() * 48);
        }

        public void keyPressed(KeyEvent e) {
            if (!processAwtKeyEvent(canvas, e, null)) return;
            int h = canvas.getHeight();
            switch (e.getKeyCode()) {
                case KeyEvent.VK_DOWN: setScrollPosition(sx, sy + 20); break;
                case KeyEvent.VK_UP: setScrollPosition(sx, sy - 20); break;
                case KeyEvent.VK_PAGE_DOWN: case KeyEvent.VK_SPACE: setScrollPosition(sx, sy + h - 20); break;
                case KeyEvent.VK_PAGE_UP: setScrollPosition(sx, sy - h + 20); break;
                case KeyEvent.VK_HOME: setScrollPosition(0, 0); break;
                case KeyEvent.VK_END: setScrollPosition(sx, getDocHeight()); break;
                case KeyEvent.VK_LEFT: setScrollPosition(sx - 20, sy); break;
                case KeyEvent.VK_RIGHT: setScrollPosition(sx + 20, sy); break;
            }
        }

        public void keyReleased(KeyEvent e) { processAwtKeyEvent(canvas, e, null); }
        public void keyTyped(KeyEvent e) { processAwtKeyEvent(canvas, e, null); }
        public void focusGained(FocusEvent e) { notifyFocusGain(); }
        public void focusLost(FocusEvent e) { notifyFocusLost(); }
    }

    protected Component getPaneComponent() { return panel; }

    protected ObjectPainter createFormControl(DElement elm) { return AwtFormControl.create(this, elm); }

    /** No scroll panes in the plain pane: the content of a scrolling element is laid out inline. */
    protected ObjectPainter createScroller() { return null; }

    protected Container createEmbeddedContainer(EmbeddedObject embedded, Component content) {
        Panel ec = new Panel(new ViewportLayoutManager(embedded));
        ec.setSize(embedded.getPrefWidth(), embedded.getPrefHeight());
        ec.add(content);
        area.add(ec, 0);
        return ec;
    }

    protected Component createFramesDividerComponent() {
        Panel p = new Panel();
        p.setBackground(new Color(200, 200, 200));
        return p;
    }

    protected void checkAwtTree(ObjectBox box, Component boxComp) { }

    protected boolean onComponentMouseEvent(Component c, MouseEvent e, EventListener hidden) {
        DOMUIEvent ue = domEvent(e);
        return ue == null || uiEvent(ue, e, hidden);
    }

    protected void onNodeSelectCall(DNode node) { }
    protected void onNodeBlurEvent(DOMUIEvent e, DNode node) { reqRepaint(); }
    protected void onNodeFocusEvent(DOMUIEvent e, DNode node) { reqRepaint(); }
    public void setDropClient(ICEDropClient dropClient) { }

    public int getScrollX() { return sx; }
    public int getScrollY() { return sy; }
    public int getPaneWidth() { return canvas == null ? 0 : canvas.getWidth(); }
    public int getPaneHeight() { return canvas == null ? 0 : canvas.getHeight(); }

    public void setScrollPosition(int x, int y) {
        x = getScrollX(x);
        y = getScrollY(y);
        if (vbar != null) {
            hbar.setValue(x);
            vbar.setValue(y);
        }
        scroll(x, y);
    }

    public void setPaneBounds(int x, int y, int w, int h) { if (panel != null) panel.setBounds(x, y, w, h); }

    /** Lays out again: at once when the pane isn't shown (at its size, or the default one). */
    public void revalidate() {
        if (area == null) {
            docLayout(800, 600);
            return;
        }
        if (!area.isShowing()) {
            int w = area.getWidth(), h = area.getHeight();
            if (w > 0 && h > 0) layoutArea();
            return;
        }
        area.invalidate();
        panel.validate();
        canvas.repaint();
    }

    public void reqRepaint() { if (canvas != null) canvas.repaint(); }
    public void reqRepaint(int x, int y, int w, int h) { if (canvas != null) canvas.repaint(x - sx, y - sy, w, h); }
    public void reqClear() { sx = sy = 0; }
    public void setAutoRepaint(boolean m) { }
    public boolean doesAutoRepaint() { return false; }
    public void setCursor(int c) { if (canvas != null) canvas.setCursor(Cursor.getPredefinedCursor(c)); }
    public Color getSelectionColor() { return Color.white; }
    public Color getSelectionBackground() { return new Color(0, 0, 128); }

    public Image createImage(int w, int h) {
        Image i = canvas == null ? null : canvas.createImage(w, h);
        return i != null ? i : new BufferedImage(Math.max(w, 1), Math.max(h, 1), BufferedImage.TYPE_INT_RGB);
    }

    public void reqFocus() { if (canvas != null) canvas.requestFocus(); }

    /** Puts the vertical bar on the west for a right-to-left document. */
    public void updateScrollbars(boolean rtl) {
        if (vbar == null || rtl == !vbarEast) return;
        panel.remove(vbar);
        panel.add(vbar, rtl ? BorderLayout.WEST : BorderLayout.EAST);
        vbarEast = !rtl;
    }
}

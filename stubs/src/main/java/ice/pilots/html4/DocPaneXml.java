// Stand-in for the rendering engine's HTML document pane: the toolkit-independent side of the pane
// (layout, painting, selection, DOM events); the toolkit's subclass supplies the components.
package ice.pilots.html4;

import ice.storm.DocPane;
import ice.storm.StormBase;
import ice.storm.Viewport;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

import org.w3c.dom.events.EventListener;

public abstract class DocPaneXml extends DocPane {
    public boolean enableTextSelection = true;
    protected ThePilot pilot;
    protected CSSLayout layout;

    void attach(ThePilot p, int scrolling) {
        pilot = p;
        init(scrolling);
    }

    // --- supplied by the toolkit

    protected abstract void init(int scrolling);
    protected abstract Component getPaneComponent();
    protected abstract ObjectPainter createFormControl(DElement elm);
    protected abstract ObjectPainter createScroller();
    protected abstract Container createEmbeddedContainer(EmbeddedObject embedded, Component content);
    protected abstract Component createFramesDividerComponent();
    protected abstract void checkAwtTree(ObjectBox box, Component boxComp);
    protected abstract boolean onComponentMouseEvent(Component c, MouseEvent e, EventListener hidden);
    protected abstract void onNodeSelectCall(DNode node);
    protected abstract void onNodeBlurEvent(DOMUIEvent e, DNode node);
    protected abstract void onNodeFocusEvent(DOMUIEvent e, DNode node);
    public abstract void setDropClient(ICEDropClient dropClient);

    // --- the pilot and its layout

    public Object getPilot() { return pilot; }
    public boolean isPilotDisposed() { return pilot == null || pilot.disposed; }
    public CSSLayout getLayout() { return layout; }

    /**
     * Lays the document out for a pane of w x h, when the document or the size changed since the
     * last layout; the pilot tells its viewport after the first one.
     */
    public void docLayout(int w, int h) {
        if (isPilotDisposed() || layout == null || layout.isLaidOut(w, h)) return;
        layout.layout(w, h);
        pilot.laidOut();
    }

    public int getDocWidth() { return layout == null ? 0 : layout.getDocWidth(); }
    public int getDocHeight() { return layout == null ? 0 : layout.getDocHeight(); }

    /** Places the object boxes' components after a layout. */
    public void docPostLayout() { syncObjects(); }

    public void docScrollChanged(int x, int y) { syncObjects(); }

    void syncObjects() {
        CSSLayout l = layout;
        if (l == null) return;
        java.util.ArrayList obs = l.objects;
        int sx = getScrollX(), sy = getScrollY();
        for (int i = 0; i < obs.size(); i++) {
            ObjectBox b = (ObjectBox) obs.get(i);
            // the components inside a scroll box are placed by its scroller
            if (b.painter != null && b.getAncestorScrollBox() == null) b.painter.syncDom(b.x - sx, b.y - sy, l.isVisible(b));
        }
    }

    public void docPaint(Graphics g) { if (layout != null) layout.paint(g); }
    public void docPaintFixed(Graphics g) { }

    // --- selection (start before end in document order; null when nothing is selected)

    DNode selStart, selEnd;
    int selStartOff, selEndOff;
    /** Highlighted ranges: {text node, start, end}. */
    final Vector highlights = new Vector();
    /** A press where a drag selection may start; the drag itself selects (docSetSelection). */
    public void docMarkDocument(int x, int y) { }

    /** Selects from the pane point (ax, ay) to (x, y). */
    public void docSetSelection(int ax, int ay, int x, int y) {
        if (layout == null) return;
        Object[] a = layout.positionAt(ax + getScrollX(), ay + getScrollY());
        Object[] b = layout.positionAt(x + getScrollX(), y + getScrollY());
        if (a == null || b == null) return;
        TextBox ta = (TextBox) a[0], tb = (TextBox) b[0];
        setSelection(ta.textNode, ta.offset + ((Integer) a[1]).intValue(), tb.textNode, tb.offset + ((Integer) b[1]).intValue());
    }

    public void docClearSelection() { setSelection(null, 0, null, 0); }

    /** Whether the pane point is inside the selection (a drag there drags the text). */
    public boolean isGestureListeningEnabled(int x, int y) {
        if (selStart == null || layout == null) return false;
        int dx = x + getScrollX(), dy = y + getScrollY();
        java.util.ArrayList t = layout.texts;
        for (int i = 0; i < t.size(); i++) {
            TextBox tb = (TextBox) t.get(i);
            int[] r = selectedRange(tb);
            if (r == null) continue;
            Rectangle br = layout.textBounds(tb.textNode, tb.offset + r[0], tb.offset + r[1]);
            if (br != null && br.contains(dx, dy)) return true;
        }
        return false;
    }

    public String getDragPayload() {
        String s = getSelectedText();
        return s == null || s.length() == 0 ? null : s;
    }

    /** Puts the selected text on the system selection (the clipboard where there is none). */
    public void postSelectedToClipboard() {
        String s = getSelectedText();
        if (s == null || s.length() == 0) return;
        try {
            Clipboard cb = Toolkit.getDefaultToolkit().getSystemSelection();
            if (cb == null) cb = Toolkit.getDefaultToolkit().getSystemClipboard();
            StringSelection ss = new StringSelection(s);
            cb.setContents(ss, ss);
        } catch (Exception e) { }
    }

    /** Selects the word (mode 2) or the block (mode 0) at a document point. */
    void selectAt(int mode, int x, int y) {
        if (layout == null) return;
        Object[] p = layout.positionAt(x, y);
        if (p == null) return;
        TextBox tb = (TextBox) p[0];
        if (mode != 0) {
            setSelection(tb.textNode, tb.offset, tb.textNode, tb.offset + tb.text.length());
            return;
        }
        CSSBox blk = tb.parentBox;
        while (blk != null && blk.inline) blk = blk.parentBox;
        TextBox first = null, last = null;
        java.util.ArrayList t = layout.texts;
        for (int i = 0; i < t.size(); i++) {
            TextBox c = (TextBox) t.get(i);
            for (CSSBox b = c.parentBox; b != null; b = b.parentBox) {
                if (b == blk) {
                    if (first == null) first = c;
                    last = c;
                    break;
                }
            }
        }
        if (first != null) setSelection(first.textNode, first.offset, last.textNode, last.offset + last.text.length());
    }

    /** Selects a range of text (null clears) and repaints. */
    public void setSelection(DNode startText, int startOffset, DNode endText, int endOffset) {
        if (startText == null || endText == null) {
            boolean had = selStart != null;
            selStart = selEnd = null;
            if (had) reqRepaint();
            return;
        }
        if (layout != null) {
            int a = layout.order(startText), b = layout.order(endText);
            if (a > b || a == b && startOffset > endOffset) {
                DNode n = startText; startText = endText; endText = n;
                int o = startOffset; startOffset = endOffset; endOffset = o;
            }
        }
        selStart = startText;
        selStartOff = startOffset;
        selEnd = endText;
        selEndOff = endOffset;
        reqRepaint();
    }

    /** The selected part of a text box: {from, to, 1 when the selection goes on past it}, or null. */
    int[] selectedRange(TextBox tb) {
        if (selStart == null || tb.textNode == null || layout == null) return null;
        int n = layout.order(tb.textNode), a = layout.order(selStart), b = layout.order(selEnd);
        if (n < a || n > b) return null;
        int len = tb.text.length();
        int from = n == a ? Math.max(0, selStartOff - tb.offset) : 0;
        int to = n == b ? Math.min(len, selEndOff - tb.offset) : len;
        if (from >= to || from > len) return null;
        boolean more = n < b || selEndOff > tb.offset + len;
        return new int[] { from, to, more ? 1 : 0 };
    }

    public String getSelectedText() {
        if (selStart == null || layout == null) return "";
        StringBuffer sb = new StringBuffer();
        java.util.ArrayList t = layout.texts;
        TextBox prev = null;
        for (int i = 0; i < t.size(); i++) {
            TextBox tb = (TextBox) t.get(i);
            int[] r = selectedRange(tb);
            if (r == null) continue;
            if (prev != null) {
                if (tb.y >= prev.y + prev.height) sb.append('\n');
                else if (prev.trail > 0) sb.append(' ');
            }
            sb.append(tb.text.substring(r[0], r[1]));
            prev = tb;
        }
        return sb.toString();
    }

    /** The document rectangle of a range of a text node, or null when it isn't laid out. */
    public Rectangle getTextBounds(DNode textNode, int start, int end) {
        return layout == null ? null : layout.textBounds(textNode, start, end);
    }

    /** Scrolls so that the rectangle is in view, when it isn't. */
    public void scrollIntoView(Rectangle r) {
        if (r == null) return;
        int sx = getScrollX(), sy = getScrollY(), w = getPaneWidth(), h = getPaneHeight();
        int nx = sx, ny = sy;
        if (r.y < sy || r.y + r.height > sy + h) ny = r.y - h / 3;
        if (r.x < sx || r.x + r.width > sx + w) nx = r.x + r.width > w ? r.x - w / 3 : 0;
        if (nx != sx || ny != sy) setScrollPosition(nx, ny);
    }

    public void addHighlight(DNode textNode, int start, int end) {
        highlights.addElement(new Object[] { textNode, Integer.valueOf(start), Integer.valueOf(end) });
        reqRepaint();
    }

    public void clearHighlights() {
        if (highlights.isEmpty()) return;
        highlights.removeAllElements();
        reqRepaint();
    }

    /** The deepest node whose box holds the document point, or null. */
    public DNode nodeAt(int x, int y) { return layout == null ? null : layout.nodeAt(x, y); }

    /**
     * Loads a link's target: a #name in this document scrolls to it; otherwise the location goes to
     * the viewport the target names (_self, _blank, _top, _parent or a frame or window name).
     */
    public void followLink(String href, String target) {
        if (href == null || pilot == null || pilot.document == null) return;
        Viewport vp = pilot.getViewport();
        if (href.trim().toLowerCase().startsWith("javascript:")) {
            pilot.document.runHandler(pilot.document, href.trim().substring(11));
            return;
        }
        String url = pilot.document.resolveUrl(href);
        StormBase base = vp == null ? null : vp.getStormBase();
        if (base == null) return;
        String t = target == null ? "" : target.trim();
        if (t.length() == 0 || t.equals("_self")) {
            String loc = pilot.document.getLocation();
            int h = url.indexOf('#');
            if (h >= 0 && loc != null && url.substring(0, h).equals(loc.indexOf('#') < 0 ? loc : loc.substring(0, loc.indexOf('#')))) {
                scrollToAnchor(url.substring(h + 1));
                return;
            }
            base.load(vp, url);
        } else if (t.equals("_blank")) {
            base.renderContent(url, null, "_blank" + System.identityHashCode(url) + System.currentTimeMillis());
        } else if (t.equals("_top")) {
            base.load(vp.getTopLevel(), url);
        } else if (t.equals("_parent")) {
            base.load(vp.getParent() != null ? vp.getParent() : vp, url);
        } else {
            Viewport named = vp.getTopLevel().findViewportByName(t);
            if (named == null) named = base.findViewport(t);
            if (named != null) base.load(named, url);
            else base.renderContent(url, null, t);
        }
    }

    /** Scrolls to the element with that id or a named anchor. */
    void scrollToAnchor(String name) {
        DDocument d = pilot.document;
        DElement e = d.getElementById(name);
        if (e == null) e = d.getElementByName(name);
        if (e == null || layout == null || layout.root == null) return;
        CSSBox b = boxOf(layout.root, e);
        if (b != null) setScrollPosition(getScrollX(), b.y);
    }

    private static CSSBox boxOf(CSSBox b, DElement e) {
        if (b.element == e) return b;
        for (CSSBox c = b.firstChild; c != null; c = c.next) {
            CSSBox r = boxOf(c, e);
            if (r != null) return r;
        }
        return null;
    }

    // --- events

    public DOMUIEvent createDomUIEvent(int typeId) { return new DOMUIEvent(typeId); }
    public boolean checkDocumentId() { return !isPilotDisposed(); }
    public boolean processAwtKeyEvent(Component c, KeyEvent e, EventListener hidden) {
        return PaneEvents.processAwtKeyEvent(this, c, e, hidden);
    }
    public void notifyFocusGain() { PaneEvents.notifyFocusGain(this); }
    public void notifyFocusLost() { PaneEvents.notifyFocusLost(this); }
    public boolean uiEvent(DOMUIEvent e, MouseEvent me, EventListener hidden) {
        return PaneEvents.uiEvent(this, e, me, hidden);
    }
    public ObjectPainter getNodePainter(DNode node) {
        return node instanceof DElement ? ((DElement) node).painter : null;
    }
}

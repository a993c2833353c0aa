// Stand-in for the rendering engine's HTML document pane: the toolkit-independent side of the pane
// (layout, painting, selection, DOM events); the toolkit's subclass supplies the components.
package ice.pilots.html4;

import ice.storm.DocPane;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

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

    public void docLayout(int w, int h) { }
    public int getDocWidth() { return layout == null ? 0 : layout.getDocWidth(); }
    public int getDocHeight() { return layout == null ? 0 : layout.getDocHeight(); }
    public void docPostLayout() { }
    public void docScrollChanged(int x, int y) { }
    public void docPaint(Graphics g) { if (layout != null) layout.paint(g); }
    public void docPaintFixed(Graphics g) { }

    // --- selection

    public void docSetSelection(int ax, int ay, int x, int y) { }
    public void docClearSelection() { }
    public void docMarkDocument(int x, int y) { }
    public boolean isGestureListeningEnabled(int x, int y) { return false; }
    public String getDragPayload() { return null; }
    public void postSelectedToClipboard() { }
    void selectAt(int mode, int x, int y) { }

    /** The deepest node whose box holds the document point, or null. */
    public DNode nodeAt(int x, int y) { return null; }

    /** Loads a link's target, in the frame or window its target attribute names. */
    public void followLink(String href, String target) { }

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

// Stand-in for the rendering engine's HTML pilot: parses the document (jsoup), lays it out and
// shows it in the document pane of the base's component toolkit.
package ice.pilots.html4;

import ice.storm.ContentLoader;
import ice.storm.Pilot;
import ice.storm.StormPrinter;
import ice.storm.Viewport;

import java.awt.Component;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ThePilot extends Pilot implements Viewport.Zoomable {
    DDocument document;
    DocPaneXml pane;
    boolean disposed;
    private Search search;
    private boolean laidOut;
    /** Set when the document (or its zoom) changed: the next layout tells the viewport. */
    boolean renderPending;

    public DDocument getDDocument() { return document; }
    public DocPaneXml getDocPane() { return pane; }

    public void setContent(ContentLoader loader) throws Exception {
        String html = readText(loader.getInputStream());
        document = DDocument.parse(this, html, loader.getLocation());
        String tk = getStorm() == null ? "awt" : getStorm().getComponentToolkitName();
        ComponentFactory f = ComponentFactory.forToolkit(tk);
        pane = f.createDocPane();
        pane.attach(this, 0);
        pane.layout = new CSSLayout(document, pane);
        renderPending = true;
        pane.revalidate();
        // without a window (or before it shows) the document is laid out at a default size
        if (!laidOut) pane.docLayout(DEFAULT_WIDTH, DEFAULT_HEIGHT);
    }

    static final int DEFAULT_WIDTH = 800, DEFAULT_HEIGHT = 600;

    /**
     * After a layout: the first one tells the viewport the title and runs the document's scripts;
     * a layout of a new or changed document fires "contentRendering" "finished".
     */
    void laidOut() {
        Viewport vp = getViewport();
        if (!laidOut) {
            laidOut = true;
            if (vp != null) vp.firePropertyChange("title", null, document.getTitle());
            DocumentScripts.run(this);
        }
        if (renderPending) {
            renderPending = false;
            if (vp != null) vp.firePropertyChange("contentRendering", null, "finished");
        }
    }

    static String readText(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        return buf.toString("UTF-8");
    }

    public Component getComponent() { return pane == null ? null : pane.getPaneComponent(); }

    public Search getSearch() {
        if (search == null) search = new Search(this);
        return search;
    }

    public StormPrinter createPrinter() { return new Html4Printer(this); }

    public void zoomChanged() {
        if (pane == null) return;
        renderPending = true;
        pane.revalidate();
    }

    public void dispose() {
        disposed = true;
        if (search != null) search.dispose();
    }
}

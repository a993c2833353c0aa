// Stand-in for the rendering engine's pilot: the renderer of one content type inside a viewport.
package ice.storm;

import java.awt.Component;

public abstract class Pilot {
    protected Viewport viewport;

    void attach(Viewport vp) { viewport = vp; }

    public Viewport getViewport() { return viewport; }

    public StormBase getStorm() { return viewport == null ? null : viewport.getStormBase(); }

    /** Reads the document and builds what shows it. Runs on the event thread. */
    public abstract void setContent(ContentLoader loader) throws Exception;

    /** The component that shows the document. */
    public abstract Component getComponent();

    /** A printer for the document, or null when this pilot can't print. */
    public StormPrinter createPrinter() { return null; }

    /** Makes this pilot's viewport the base's active one (a frame holding a match, for instance). */
    public void viewportBecameActive() {
        if (getStorm() != null) getStorm().active = viewport;
    }

    /** Brings the viewport's list of child (frame) viewports up to date. */
    public void updateFrameList() { }

    public void dispose() { }
}

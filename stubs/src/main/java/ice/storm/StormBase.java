// Stand-in for the rendering engine's base: named viewports, loading of locations and content
// loaders, picking a pilot by content type, the program's callbacks and property events.
package ice.storm;

import ice.debug.Debug;
import ice.util.ICEException;

import java.awt.Container;
import java.awt.EventQueue;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

public class StormBase {
    private final Vector listeners = new Vector();
    private final Vector topLevel = new Vector();
    private final PilotFactory pilotFactory = new PilotFactory();
    private final ScripterFactory scripterFactory = new ScripterFactory(this);
    private final UrlMaster urlMaster = new UrlMaster();
    private ViewportCallback viewportCallback;
    private ScripterCallback scripterCallback;
    private String toolkitName = "awt";
    Viewport active;
    private boolean disposed;

    public void addPropertyChangeListener(PropertyChangeListener l, Viewport vp) {
        if (vp != null) vp.addPropertyChangeListener(l);
        else if (!listeners.contains(l)) listeners.addElement(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l, Viewport vp) {
        if (vp != null) vp.removePropertyChangeListener(l);
        else listeners.removeElement(l);
    }

    void fire(PropertyChangeEvent e) {
        Object[] ls = listeners.toArray();
        for (int i = 0; i < ls.length; i++) ((PropertyChangeListener) ls[i]).propertyChange(e);
    }

    public void setComponentToolkitName(String name) { toolkitName = name; }
    public String getComponentToolkitName() { return toolkitName; }

    public void setViewportCallback(ViewportCallback cb) {
        viewportCallback = cb;
        if (cb != null) cb.init(this);
    }

    public ViewportCallback getViewportCallback() { return viewportCallback; }
    public void setScripterCallback(ScripterCallback cb) { scripterCallback = cb; }
    public ScripterCallback getScripterCallback() { return scripterCallback; }
    public UrlMaster getUrlMaster() { return urlMaster; }
    public PilotFactory getPilotFactory() { return pilotFactory; }
    public ScripterFactory getScripterFactory() { return scripterFactory; }

    public Viewport getActiveViewport() { return active; }

    public void setActiveViewport(Viewport vp) {
        active = vp;
        if (vp != null && vp.getPilot() != null) vp.getPilot().viewportBecameActive();
    }

    /** The top-level viewports, oldest first. */
    public Viewport[] getTopLevelViewports() {
        synchronized (topLevel) {
            Viewport[] a = new Viewport[topLevel.size()];
            topLevel.copyInto(a);
            return a;
        }
    }

    /** A viewport by name or id, anywhere in the base. */
    public Viewport findViewport(String name) {
        Viewport[] tl = getTopLevelViewports();
        for (int i = 0; i < tl.length; i++) {
            Viewport v = tl[i].findViewportByName(name);
            if (v != null) return v;
        }
        return null;
    }

    /**
     * Loads a location into the viewport of that name: a child of parent when parent is given
     * (a frame), otherwise an existing viewport of that name or a new top-level one.
     */
    public Viewport renderContent(String location, Viewport parent, String viewportName) {
        Viewport vp = viewportFor(parent, viewportName);
        if (vp != null) load(vp, location);
        return vp;
    }

    /** Shows the content of a loader in the viewport with that id. */
    public void renderContent(final ContentLoader loader, String viewportId) {
        final Viewport vp = findViewport(viewportId);
        if (vp == null) return;
        vp.loadSerial++; // a load still running for the viewport is dropped
        runOnEventThreadLater(new Runnable() {
            public void run() { show(vp, loader); }
        }, 0);
    }

    /**
     * A top-level viewport for a script (window.open): the one of that name, or a new one, which is
     * marked as opened by script.
     */
    public Viewport openScriptWindow(String location, String name) {
        String n = name == null || name.length() == 0 ? "script" + topLevel.size() : name;
        boolean created = findViewport(n) == null;
        Viewport vp = viewportFor(null, n);
        if (vp != null) {
            if (created) vp.openedByScript = true;
            if (location != null && location.length() > 0) load(vp, location);
        }
        return vp;
    }

    private Viewport viewportFor(Viewport parent, String name) {
        if (disposed) return null;
        if (parent != null) {
            Viewport vp = new Viewport(this, name, parent);
            return vp;
        }
        Viewport vp = name == null ? null : findViewport(name);
        if (vp != null) return vp;
        final Viewport nvp = new Viewport(this, name, null);
        synchronized (topLevel) { topLevel.addElement(nvp); }
        if (active == null) active = nvp;
        if (viewportCallback != null) {
            runAndWait(new Runnable() {
                public void run() { nvp.container = viewportCallback.createTopLevelContainer(nvp); }
            });
        }
        return nvp;
    }

    /** Gives a child viewport (a frame) the container it shows its document in. */
    public void setContainer(Viewport vp, Container c) {
        vp.container = c;
        if (vp.getPilot() != null) vp.show(vp.getPilot().getComponent());
    }

    /** Loads a location into a viewport, on a loader thread; the document is shown on the event thread. */
    public void load(final Viewport vp, final String location) {
        vp.setLocation(location);
        final int serial = ++vp.loadSerial;
        Thread t = new Thread("loader " + location) {
            public void run() {
                vp.firePropertyChange("location", null, location);
                if (serial != vp.loadSerial) return; // a listener (the detour) rendered something else
                vp.firePropertyChange("contentLoading", null, "begin");
                final ContentLoader loader = open(location);
                if (serial != vp.loadSerial) return; // replaced by a later load
                if (loader.getException() != null) {
                    vp.firePropertyChange("contentLoading", loader, "error");
                    return;
                }
                runOnEventThreadLater(new Runnable() {
                    public void run() { if (serial == vp.loadSerial) show(vp, loader); }
                }, 0);
            }
        };
        t.setDaemon(true);
        t.start();
    }

    /** Reads a location whole; a failure is kept in the loader as an ICEException. */
    static ContentLoader open(String location) {
        try {
            URLConnection c = new URL(location).openConnection();
            InputStream in = c.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
            in.close();
            String type = c.getContentType();
            if (type == null || type.startsWith("content/unknown") || location.startsWith("file:")) {
                String guess = URLConnection.guessContentTypeFromName(UrlMaster.getPath(location));
                if (guess == null)
                    guess = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(buf.toByteArray()));
                type = guess != null ? guess : type;
            }
            if (type == null || type.startsWith("content/unknown")) type = "application/octet-stream";
            int semi = type.indexOf(';');
            if (semi >= 0) type = type.substring(0, semi).trim();
            return new ContentLoader(location, new ByteArrayInputStream(buf.toByteArray()), type);
        } catch (Exception e) {
            if (Debug.ex) Debug.ex(e);
            ContentLoader l = new ContentLoader(location, null, null);
            String msg = e.getMessage();
            l.setException(new ICEException("Could not load " + location + ": "
                + (msg != null ? msg : e.toString()), e));
            return l;
        }
    }

    /** Shows loaded content in a viewport: picks the pilot, or passes a hint when there is none. */
    void show(Viewport vp, ContentLoader loader) {
        String type = loader.getContentType();
        if (type == null) type = "text/html";
        Pilot p = pilotFactory.createPilot(type);
        if (p == null) {
            Hint h = new Hint(loader.getLocation(), type, "No pilot shows " + type);
            if (viewportCallback != null) viewportCallback.processViewportMessage(vp, "hint", null, h);
            vp.firePropertyChange("contentLoading", null, "finished");
            return;
        }
        vp.removeChildren();
        vp.setPilot(p);
        try {
            p.setContent(loader);
        } catch (Exception e) {
            if (Debug.ex) Debug.ex(e);
            loader.setException(new ICEException(String.valueOf(e.getMessage()), e));
            vp.firePropertyChange("contentLoading", loader, "error");
            return;
        }
        vp.show(p.getComponent());
        vp.firePropertyChange("contentLoading", null, "finished");
    }

    /** Closes a viewport; a top-level one loses its window through the callback. */
    public void closeViewport(Viewport vp) {
        vp.close();
        if (vp.parent == null && viewportCallback != null) viewportCallback.disposeTopLevelContainer(vp);
    }

    void forget(Viewport vp) {
        synchronized (topLevel) { topLevel.removeElement(vp); }
        // an active frame hands it on to the viewport it was in
        if (active == vp) active = vp.parent != null ? vp.parent
            : topLevel.isEmpty() ? null : (Viewport) topLevel.lastElement();
    }

    public void runOnEventThreadLater(final Runnable r, int delayMs) {
        if (delayMs <= 0) {
            EventQueue.invokeLater(r);
            return;
        }
        javax.swing.Timer t = new javax.swing.Timer(delayMs, new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) { r.run(); }
        });
        t.setRepeats(false);
        t.start();
    }

    static void runAndWait(Runnable r) {
        if (EventQueue.isDispatchThread()) { r.run(); return; }
        try { EventQueue.invokeAndWait(r); } catch (Exception e) { Debug.ex(e); }
    }

    public void dispose() {
        disposed = true;
        Viewport[] tl = getTopLevelViewports();
        for (int i = 0; i < tl.length; i++) closeViewport(tl[i]);
    }
}

// Stand-in for the rendering engine's viewport: a named place where one document is shown, with its
// pilot, zoom, child (frame) viewports and property listeners.
package ice.storm;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

public class Viewport {
    private static int counter;

    private final StormBase base;
    private final String id;
    private final String name;
    private String location;
    private Pilot pilot;
    private int zoom = 256;
    Viewport parent, firstChild, nextSibling;
    Container container;
    boolean openedByScript;
    volatile int loadSerial;
    private final Vector listeners = new Vector();

    Viewport(StormBase base, String name, Viewport parent) {
        this.base = base;
        synchronized (Viewport.class) { id = "vp" + (++counter); }
        this.name = name;
        this.parent = parent;
        if (parent != null) {
            if (parent.firstChild == null) parent.firstChild = this;
            else {
                Viewport c = parent.firstChild;
                while (c.nextSibling != null) c = c.nextSibling;
                c.nextSibling = this;
            }
        }
    }

    public StormBase getStormBase() { return base; }
    public String getId() { return id; }
    public String getName() { return name; }
    public String getLocation() { return location; }
    void setLocation(String loc) { location = loc; }
    public Pilot getPilot() { return pilot; }
    public Viewport getParent() { return parent; }
    public Viewport getFirstChild() { return firstChild; }
    public Viewport getNextSibling() { return nextSibling; }
    public Viewport getTopLevel() { return parent == null ? this : parent.getTopLevel(); }
    public Container getContainer() { return container; }
    public boolean isOpenedByScript() { return openedByScript; }

    public int getZoom() { return zoom; }

    /** Zoom in 1/256 units (256 is 100 %); a change lays the document out again. */
    public void setZoom(int z) {
        if (z == zoom) return;
        zoom = z;
        if (pilot instanceof Zoomable) ((Zoomable) pilot).zoomChanged();
    }

    /** A pilot that lays out again when the zoom changes. */
    public interface Zoomable { void zoomChanged(); }

    void setPilot(Pilot p) {
        if (pilot != null && pilot != p) pilot.dispose();
        pilot = p;
        if (p != null) p.attach(this);
    }

    /** Shows a component (the pilot's) in this viewport's container. */
    void show(Component c) {
        if (container == null) return;
        container.removeAll();
        if (c != null) container.add(c, BorderLayout.CENTER);
        container.validate();
        container.repaint();
    }

    /** Removes the child viewports (a new document replaces the frames). */
    void removeChildren() {
        for (Viewport c = firstChild; c != null; c = c.nextSibling) c.close();
        firstChild = null;
    }

    void close() {
        removeChildren();
        if (pilot != null) pilot.dispose();
        pilot = null;
        base.forget(this);
    }

    /** Appends this viewport and then all its descendants, depth first. */
    public void getViewAndAllChildren(Vector out) {
        out.addElement(this);
        for (Viewport c = firstChild; c != null; c = c.nextSibling) c.getViewAndAllChildren(out);
    }

    /** This viewport or a descendant with that name (an id matches too). */
    public Viewport findViewportByName(String n) {
        if (n == null) return null;
        if (n.equals(name) || n.equals(id)) return this;
        for (Viewport c = firstChild; c != null; c = c.nextSibling) {
            Viewport v = c.findViewportByName(n);
            if (v != null) return v;
        }
        return null;
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        if (!listeners.contains(l)) listeners.addElement(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        listeners.removeElement(l);
    }

    /**
     * Fires to this viewport's listeners, then to those of the viewports it is inside (a frame's
     * events reach its frameset's listeners, source still this viewport), then to the base's.
     */
    public void firePropertyChange(String prop, Object oldValue, Object newValue) {
        PropertyChangeEvent e = new PropertyChangeEvent(this, prop, oldValue, newValue);
        for (Viewport v = this; v != null; v = v.parent) {
            Object[] ls = v.listeners.toArray();
            for (int i = 0; i < ls.length; i++) ((PropertyChangeListener) ls[i]).propertyChange(e);
        }
        base.fire(e);
    }

    public String toString() { return "Viewport[" + id + "," + name + "," + location + "]"; }
}

// Stand-in for the rendering engine's document model: a <map> with its areas.
package ice.pilots.html4;

import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.html.HTMLCollection;

public class DMapElement extends DElement {
    public DMapElement(DDocument doc, String tag) { super(doc, tag); }

    /** The <area> elements inside the map, in document order. */
    public HTMLCollection getAreas() {
        // The areas are copied once here, so later tree changes don't show, unlike the W3C DOM's
        // live HTMLCollection.
        final Vector v = new Vector();
        collect(this, v);
        return new HTMLCollection() {
            public int getLength() { return v.size(); }
            public Node item(int i) { return i >= 0 && i < v.size() ? (Node) v.elementAt(i) : null; }
            public Node namedItem(String name) {
                for (int i = 0; i < v.size(); i++) {
                    DElement e = (DElement) v.elementAt(i);
                    if (name.equals(e.getId()) || name.equals(e.getName())) return e;
                }
                return null;
            }
        };
    }

    private static void collect(DNode n, Vector v) {
        for (DNode c = n.firstChild; c != null; c = c.nextSibling) {
            if (c instanceof DAreaElement) v.addElement(c);
            collect(c, v);
        }
    }
}

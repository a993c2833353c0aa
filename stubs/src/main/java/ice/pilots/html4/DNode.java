// Stand-in for the rendering engine's document model: a node of the HTML document tree, a W3C DOM
// Node and event target. Event listeners are called in the order they were added; inline handlers
// (onclick="...") go to the base's script engine.
package ice.pilots.html4;

import java.util.Vector;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.UserDataHandler;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;

public class DNode implements Node, EventTarget {
    public DNode parent;
    DNode firstChild, lastChild, nextSibling, prevSibling;
    DDocument doc;
    final int nameId;
    String text;
    private Vector listeners;

    DNode(DDocument doc, int nameId, String text) {
        this.doc = doc;
        this.nameId = nameId;
        this.text = text;
    }

    public int getNameId() { return nameId; }
    public DDocument getDDocument() { return doc; }
    public DNode getFirstDChild() { return firstChild; }
    public DNode getNextDSibling() { return nextSibling; }

    /** The text of this node and all below it. */
    public String getTextContent() {
        if (text != null) return text;
        StringBuffer sb = new StringBuffer();
        for (DNode c = firstChild; c != null; c = c.nextSibling) sb.append(c.getTextContent());
        return sb.toString();
    }

    public void setTextContent(String t) {
        if (getNodeType() == TEXT_NODE) { setNodeValue(t); return; }
        while (firstChild != null) removeChild(firstChild);
        appendChild(new DNode(doc, 0, t));
    }

    // --- events

    public void addEventListener(String type, EventListener l, boolean useCapture) {
        // useCapture is ignored and a repeated add registers twice, unlike the W3C DOM, which
        // keeps capturing listeners apart and discards duplicates.
        if (listeners == null) listeners = new Vector();
        listeners.addElement(new Object[] { type, l });
    }

    public void removeEventListener(String type, EventListener l, boolean useCapture) {
        if (listeners == null) return;
        for (int i = listeners.size() - 1; i >= 0; i--) {
            Object[] e = (Object[]) listeners.elementAt(i);
            if (e[0].equals(type) && e[1] == l) listeners.removeElementAt(i);
        }
    }

    /**
     * Calls this node's listeners and inline handler for the event, then its ancestors' (bubbling);
     * returns false when a handler prevented the default action.
     */
    public boolean dispatchEvent(Event evt) {
        DOMEvent e = (DOMEvent) evt;
        e.target = this;
        // Only the target and bubbling phases run here; W3C DOM dispatch first calls capturing
        // listeners from the root down.
        for (DNode n = this; n != null && !e.stopped; n = n.parent) {
            e.currentTarget = n;
            n.callListeners(e);
            if (!e.bubbles) break;
        }
        return !e.prevented;
    }

    void callListeners(DOMEvent e) {
        if (listeners != null) {
            Object[] ls = listeners.toArray();
            for (int i = 0; i < ls.length; i++) {
                Object[] entry = (Object[]) ls[i];
                if (entry[0].equals(e.getType())) ((EventListener) entry[1]).handleEvent(e);
            }
        }
        if (this instanceof DElement) {
            String code = ((DElement) this).getAttribute("on" + e.getType());
            if (code != null && doc != null && !doc.runHandler(this, code)) e.preventDefault();
        }
    }

    // --- tree

    public Node appendChild(Node n) {
        DNode c = (DNode) n;
        if (c.parent != null) c.parent.removeChild(c);
        c.parent = this;
        c.prevSibling = lastChild;
        if (lastChild != null) lastChild.nextSibling = c; else firstChild = c;
        lastChild = c;
        changed();
        return c;
    }

    public Node removeChild(Node n) {
        DNode c = (DNode) n;
        if (c.parent != this) throw new DOMException(DOMException.NOT_FOUND_ERR, "not a child");
        if (c.prevSibling != null) c.prevSibling.nextSibling = c.nextSibling; else firstChild = c.nextSibling;
        if (c.nextSibling != null) c.nextSibling.prevSibling = c.prevSibling; else lastChild = c.prevSibling;
        c.parent = c.nextSibling = c.prevSibling = null;
        changed();
        return c;
    }

    public Node insertBefore(Node n, Node ref) {
        if (ref == null) return appendChild(n);
        DNode c = (DNode) n, r = (DNode) ref;
        if (c.parent != null) c.parent.removeChild(c);
        c.parent = this;
        // No check that ref is a child, unlike the W3C DOM, which throws NOT_FOUND_ERR.
        c.nextSibling = r;
        c.prevSibling = r.prevSibling;
        if (r.prevSibling != null) r.prevSibling.nextSibling = c; else firstChild = c;
        r.prevSibling = c;
        changed();
        return c;
    }

    public Node replaceChild(Node n, Node old) {
        insertBefore(n, old);
        return removeChild(old);
    }

    public String getNodeName() { return text != null ? "#text" : HtmlNames.ELEMENTS[nameId]; }
    public String getNodeValue() { return text; }
    public void setNodeValue(String v) {
        if (text == null) return;
        text = v;
        changed();
    }

    /** Counts a change of the tree, a text or an attribute in the document. */
    void changed() { if (doc != null) doc.changes++; }
    public short getNodeType() { return TEXT_NODE; }
    public Node getParentNode() { return parent; }

    public NodeList getChildNodes() {
        final Vector v = new Vector();
        for (DNode c = firstChild; c != null; c = c.nextSibling) v.addElement(c);
        return new NodeList() {
            public Node item(int i) { return i >= 0 && i < v.size() ? (Node) v.elementAt(i) : null; }
            public int getLength() { return v.size(); }
        };
    }

    public Node getFirstChild() { return firstChild; }
    public Node getLastChild() { return lastChild; }
    public Node getPreviousSibling() { return prevSibling; }
    public Node getNextSibling() { return nextSibling; }
    public NamedNodeMap getAttributes() { return null; }
    /**
     * Always null in this stub; a W3C DOM node returns its Document.
     */
    public Document getOwnerDocument() { return null; }
    public boolean hasChildNodes() { return firstChild != null; }
    /**
     * The W3C DOM returns a copy of the node; this stub always throws.
     */
    public Node cloneNode(boolean deep) { throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "cloneNode"); }
    /**
     * Does nothing, where the W3C DOM merges adjacent text nodes.
     */
    public void normalize() { }
    public boolean isSupported(String feature, String version) { return false; }
    public String getNamespaceURI() { return null; }
    public String getPrefix() { return null; }
    public void setPrefix(String p) { }
    public String getLocalName() { return getNodeName(); }
    public boolean hasAttributes() { return false; }
    public String getBaseURI() { return doc == null ? null : doc.getLocation(); }
    public short compareDocumentPosition(Node other) { return 0; }
    public boolean isSameNode(Node other) { return other == this; }
    public String lookupPrefix(String ns) { return null; }
    public boolean isDefaultNamespace(String ns) { return ns == null; }
    public String lookupNamespaceURI(String p) { return null; }
    /**
     * Identity only; the W3C DOM compares type, names, values, attributes and children.
     */
    public boolean isEqualNode(Node n) { return n == this; }
    public Object getFeature(String f, String v) { return null; }
    /**
     * Stores nothing, so getUserData always gives null, unlike the W3C DOM.
     */
    public Object setUserData(String k, Object d, UserDataHandler h) { return null; }
    public Object getUserData(String k) { return null; }

    public String toString() { return getNodeName(); }
}

// Stand-in for the rendering engine's script view of the document model: the document and its
// elements as scripts see them (title, getElementById, forms, value, checked, attributes, text).
package ice.scripters.js;

import ice.pilots.html4.DDocument;
import ice.pilots.html4.DElement;
import ice.pilots.html4.DInputElement;
import ice.pilots.html4.DNode;
import ice.pilots.html4.DSelectElement;
import ice.pilots.html4.DTextAreaElement;
import ice.pilots.html4.HtmlNames;
import ice.pilots.html4.ThePilot;

import java.util.Vector;

import org.mozilla.javascript.Callable;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.LambdaFunction;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

class NodeObject extends ScriptableObject {
    private static final int FORM = HtmlNames.elementId("form"), HEAD = HtmlNames.elementId("head");

    private final TheScripter.Window w;
    final DNode node;

    NodeObject(TheScripter.Window w, DNode node) {
        this.w = w;
        this.node = node;
        setPrototype(ScriptableObject.getObjectPrototype(w.scope));
        setParentScope(w.scope);
        if (node instanceof DDocument) {
            method("getElementById", new Callable() {
                public Object call(Context c, Scriptable s, Scriptable t, Object[] a) {
                    DElement e = ((DDocument) node).getElementById(TheScripter.arg(a, 0, ""));
                    return e == null ? null : NodeObject.this.w.wrap(e);
                }
            });
        } else if (node instanceof DElement) {
            method("getAttribute", new Callable() {
                public Object call(Context c, Scriptable s, Scriptable t, Object[] a) {
                    return ((DElement) node).getAttribute(TheScripter.arg(a, 0, ""));
                }
            });
            method("setAttribute", new Callable() {
                public Object call(Context c, Scriptable s, Scriptable t, Object[] a) {
                    ((DElement) node).setAttribute(TheScripter.arg(a, 0, ""), TheScripter.arg(a, 1, ""));
                    return Undefined.instance;
                }
            });
        }
    }

    private void method(String name, Callable c) {
        defineProperty(name, new LambdaFunction(w.scope, name, 1, c), DONTENUM);
    }

    public String getClassName() { return node instanceof DDocument ? "HTMLDocument" : "HTMLElement"; }

    public Object get(String name, Scriptable start) {
        if (node instanceof DDocument) {
            DDocument d = (DDocument) node;
            if (name.equals("title")) return d.getTitle();
            if (name.equals("forms")) return collection(d, FORM);
            if (name.equals("body")) return w.wrap(d.getBody());
            if (name.equals("documentElement")) return w.wrap(d.getDocumentDElement());
        } else if (node instanceof DElement) {
            DElement e = (DElement) node;
            if (name.equals("value")) {
                if (e instanceof DInputElement) return ((DInputElement) e).getValue();
                if (e instanceof DTextAreaElement) return ((DTextAreaElement) e).getValue();
                if (e instanceof DSelectElement) {
                    DSelectElement s = (DSelectElement) e;
                    int i = s.getSelectedIndex();
                    return i < 0 || s.getDOption(i) == null ? "" : s.getDOption(i).getValue();
                }
                return e.getAttribute("value");
            }
            if (name.equals("checked") && e instanceof DInputElement) return Boolean.valueOf(((DInputElement) e).getChecked());
            if (name.equals("selectedIndex") && e instanceof DSelectElement) return Integer.valueOf(((DSelectElement) e).getSelectedIndex());
            if (name.equals("id") || name.equals("name") || name.equals("type") && e instanceof DInputElement) {
                String v = e instanceof DInputElement && name.equals("type") ? ((DInputElement) e).getType() : e.getAttribute(name);
                return v == null ? "" : v;
            }
            if (name.equals("tagName")) return e.getTagName().toUpperCase();
            if (name.equals("innerText") || name.equals("textContent")) return e.getTextContent();
            if (name.equals("form")) return w.wrap(e.ancestor(FORM));
            if (e.getNameId() == FORM) {
                if (name.equals("elements")) return collection(e, -1);
                DElement c = named(e, name);
                if (c != null) return w.wrap(c);
            }
        }
        return super.get(name, start);
    }

    public void put(String name, Scriptable start, Object value) {
        String v = value == null || value instanceof Undefined ? "" : Context.toString(value);
        if (node instanceof DDocument && name.equals("title")) {
            setTitle((DDocument) node, v);
            return;
        }
        if (node instanceof DElement) {
            DElement e = (DElement) node;
            if (name.equals("value") && e instanceof DInputElement) { ((DInputElement) e).setValue(v); return; }
            if (name.equals("value") && e instanceof DTextAreaElement) { ((DTextAreaElement) e).setValue(v); return; }
            if (name.equals("checked") && e instanceof DInputElement) {
                ((DInputElement) e).setChecked(Context.toBoolean(value));
                return;
            }
            if (name.equals("selectedIndex") && e instanceof DSelectElement) {
                ((DSelectElement) e).setSelectedIndex((int) Context.toNumber(value));
                return;
            }
            if (name.equals("id") || name.equals("name")) { e.setAttribute(name, v); return; }
            if (name.equals("innerText") || name.equals("textContent")) {
                e.setTextContent(v);
                relayout();
                return;
            }
        }
        super.put(name, start, value);
    }

    /** Sets the title element's text (adding one to head when there is none) and tells the viewport. */
    private void setTitle(DDocument d, String title) {
        DElement t = DDocument.find(d.getDocumentDElement(), HtmlNames.TITLE);
        if (t == null) {
            t = d.createElement("title");
            DElement head = DDocument.find(d.getDocumentDElement(), HEAD);
            (head != null ? head : d.getDocumentDElement()).appendChild(t);
        }
        t.setTextContent(title);
        w.vp.firePropertyChange("title", null, title);
    }

    private void relayout() {
        ThePilot p = node.getDDocument() == null ? null : node.getDDocument().getPilot();
        if (p != null && p.getDocPane() != null) p.getDocPane().revalidate();
    }

    /** The first element below e with that name. */
    private static DElement named(DNode n, String name) {
        for (DNode c = n.getFirstDChild(); c != null; c = c.getNextDSibling()) {
            if (c instanceof DElement && name.equals(((DElement) c).getName())) return (DElement) c;
            DElement r = named(c, name);
            if (r != null) return r;
        }
        return null;
    }

    /** The forms of a document (id FORM) or the controls of a form (id -1), by index and by name. */
    private Scriptable collection(DNode root, int id) {
        final Vector v = new Vector();
        if (id >= 0) DDocument.findAll(root, id, v);
        else controls(root, v);
        Scriptable a = Context.getCurrentContext().newArray(w.scope, 0);
        for (int i = 0; i < v.size(); i++) {
            DElement e = (DElement) v.elementAt(i);
            NodeObject o = w.wrap(e);
            a.put(i, a, o);
            String n = e.getName() != null ? e.getName() : e.getId();
            if (n != null && !a.has(n, a)) a.put(n, a, o);
        }
        return a;
    }

    private static void controls(DNode n, Vector out) {
        for (DNode c = n.getFirstDChild(); c != null; c = c.getNextDSibling()) {
            int id = c.getNameId();
            if (c instanceof DElement && (id == HtmlNames.INPUT || id == HtmlNames.SELECT
                    || id == HtmlNames.TEXTAREA || id == HtmlNames.elementId("button"))) out.addElement(c);
            controls(c, out);
        }
    }
}

// Stand-in for the rendering engine's document model: the HTML document, built from the tree that
// jsoup parses, with its location, title and base URL.
package ice.pilots.html4;

import ice.storm.Scripter;

import java.net.URL;
import java.util.Vector;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.nodes.DataNode;

public class DDocument extends DNode {
    private final String location;
    private final ThePilot pilot;
    private DElement root;
    private URL baseURL;
    /** Changes of the tree, its texts and attributes: a new count means the layout is out of date. */
    int changes;

    public DDocument(ThePilot pilot, String location) {
        super(null, 0, null);
        this.doc = this;
        this.pilot = pilot;
        this.location = location;
        try { baseURL = new URL(location); } catch (Exception e) { baseURL = null; }
    }

    /** Parses HTML text into a document. */
    public static DDocument parse(ThePilot pilot, String html, String location) {
        DDocument d = new DDocument(pilot, location);
        org.jsoup.nodes.Document jd = Jsoup.parse(html, location == null ? "" : location,
            org.jsoup.parser.Parser.htmlParser().setTrackPosition(true));
        d.root = (DElement) d.convert(jd.child(0));
        d.appendChild(d.root);
        String base = null;
        Element be = jd.selectFirst("base[href]");
        if (be != null) base = be.attr("href");
        if (base != null) try { d.baseURL = new URL(d.baseURL, base); } catch (Exception e) { }
        return d;
    }

    private DNode convert(Node n) {
        if (n instanceof TextNode) return new DNode(this, 0, ((TextNode) n).getWholeText());
        if (n instanceof DataNode) return new DNode(this, 0, ((DataNode) n).getWholeData());
        if (!(n instanceof Element)) return null;
        Element je = (Element) n;
        DElement e = createElement(je.tagName());
        for (Attribute a : je.attributes()) e.attrs.put(a.getKey().toLowerCase(), a.getValue());
        Node first = je.childNodeSize() > 0 ? je.childNode(0) : je;
        if (first.sourceRange().isTracked()) e.sourceLine = first.sourceRange().start().lineNumber();
        for (Node c : je.childNodes()) {
            DNode dc = convert(c);
            if (dc != null) e.appendChild(dc);
        }
        if (e instanceof DInputElement) ((DInputElement) e).init();
        if (e instanceof DSelectElement) ((DSelectElement) e).init();
        return e;
    }

    public DElement createElement(String tag) {
        String t = tag.toLowerCase();
        if (t.equals("a")) return new DAnchorElement(this, t);
        if (t.equals("input")) return new DInputElement(this, t);
        if (t.equals("select")) return new DSelectElement(this, t);
        if (t.equals("option")) return new DOptionElement(this, t);
        if (t.equals("textarea")) return new DTextAreaElement(this, t);
        if (t.equals("map")) return new DMapElement(this, t);
        if (t.equals("area")) return new DAreaElement(this, t);
        return new DElement(this, t);
    }

    public DNode createTextNode(String text) { return new DNode(this, 0, text); }

    public short getNodeType() { return DOCUMENT_NODE; }
    public String getNodeName() { return "#document"; }
    public ThePilot getPilot() { return pilot; }
    public String getLocation() { return location; }
    public URL getBaseURL() { return baseURL; }

    /** The root (html) element. */
    public DElement getDocumentDElement() { return root; }

    public DElement getBody() { return find(root, HtmlNames.BODY); }

    public String getTitle() {
        DElement t = find(root, HtmlNames.TITLE);
        return t == null ? "" : t.getTextContent().trim();
    }

    /** A relative URL made absolute against the document's base. */
    public String resolveUrl(String url) {
        if (url == null) return null;
        try { return new URL(baseURL, url.trim()).toString(); } catch (Exception e) { return url; }
    }

    /** The first element below n (or n) with the element id. */
    public static DElement find(DNode n, int id) {
        if (n instanceof DElement && n.nameId == id) return (DElement) n;
        for (DNode c = n.firstChild; c != null; c = c.nextSibling) {
            DElement r = find(c, id);
            if (r != null) return r;
        }
        return null;
    }

    /** All elements below n with the element id, in document order. */
    public static void findAll(DNode n, int id, Vector out) {
        if (n instanceof DElement && n.nameId == id) out.addElement(n);
        for (DNode c = n.firstChild; c != null; c = c.nextSibling) findAll(c, id, out);
    }

    public DElement getElementById(String id) { return byAttr(root, "id", id); }

    public DElement getElementByName(String name) { return byAttr(root, "name", name); }

    private static DElement byAttr(DNode n, String attr, String v) {
        if (n instanceof DElement && v.equals(((DElement) n).getAttribute(attr))) return (DElement) n;
        for (DNode c = n.firstChild; c != null; c = c.nextSibling) {
            DElement r = byAttr(c, attr, v);
            if (r != null) return r;
        }
        return null;
    }

    /** Fires a plain event (change, select, submit...) at a node; false when it was prevented. */
    public boolean fire(DNode target, String type) {
        return target.dispatchEvent(new DOMEvent(DOMEvent.typeId(type)));
    }

    /** Runs an inline handler through the base's script engine; false when it returned false. */
    boolean runHandler(DNode target, String code) {
        if (pilot == null || pilot.getViewport() == null) return true;
        Scripter s = pilot.getStorm().getScripterFactory().getScripter(null);
        return s == null || s.runHandler(pilot.getViewport(), target, code, location);
    }

    /** Unchecks the other radios of the same name in the same form. */
    void uncheckRadios(DInputElement checked) {
        Vector v = new Vector();
        DElement scope = checked.ancestor(HtmlNames.elementId("form"));
        findAll(scope != null ? scope : root, HtmlNames.INPUT, v);
        for (int i = 0; i < v.size(); i++) {
            DInputElement o = (DInputElement) v.elementAt(i);
            if (o != checked && "radio".equals(o.getType()) && checked.getName().equals(o.getName()))
                o.setChecked(false);
        }
    }
}

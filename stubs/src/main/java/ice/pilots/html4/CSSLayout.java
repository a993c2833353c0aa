// Stand-in for the rendering engine's layout of a document: builds the box tree for a width and
// paints it. Plain flow layout: blocks stack, inline text wraps by font metrics.
package ice.pilots.html4;

import ice.storm.StormBase;
import ice.storm.Viewport;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Shape;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.imageio.ImageIO;

public class CSSLayout {
    public int zoom = 256;
    public DDocument doc;
    public CSSBox root;
    int docWidth, docHeight;
    final DocPaneXml pane;
    /** The document's background (body bgcolor), or null for white. */
    Color background;
    /** The text boxes of the document text, in document order. */
    ArrayList texts = new ArrayList();
    /** The object boxes, for placing their components. */
    ArrayList objects = new ArrayList();
    /** Boxes drawn with a frame (cells of a table with a border). */
    ArrayList framed = new ArrayList();
    /** Painters made once per element (images, controls, frames, scrollers), kept across layouts. */
    private final HashMap painters = new HashMap();
    /** Background images by URL, read once. */
    private final HashMap backgrounds = new HashMap();
    private final HashMap dividers = new HashMap();
    private final HashMap metrics = new HashMap();
    private HashMap textOrder;
    private int frameCounter;
    /** Where the toolkit put the embedded containers; frame dividers go there too. */
    private Container embedParent;
    private boolean rtl;
    private Color linkColor = Color.blue, visitedColor = new Color(128, 0, 128);
    /** What the last layout was made for: size, zoom and the document's change count (-1: none yet). */
    private int laidWidth = -1, laidHeight, laidZoom, laidChanges;

    private static ExternalCSSBoxAssist assist;
    private static boolean assistLoaded;

    public CSSLayout(DDocument doc, DocPaneXml pane) {
        this.doc = doc;
        this.pane = pane;
    }

    // --- style

    /** The inherited style of an element's content. */
    static final class Style implements Cloneable {
        String family = "Serif";
        float size = 16;
        boolean bold, italic, underline, pre, mono;
        Color color = Color.black;
        DAnchorElement link;
        int align; // 0 left, 1 center, 2 right

        Style copy() {
            try { return (Style) clone(); } catch (CloneNotSupportedException e) { throw new Error(e); }
        }
    }

    int z(float v) { return Math.round(v * zoom / 256f); }

    Font font(Style s) {
        int st = (s.bold ? Font.BOLD : 0) | (s.italic ? Font.ITALIC : 0);
        return new Font(s.mono ? "Monospaced" : s.family, st, Math.max(1, z(s.mono ? s.size * 0.9f : s.size)));
    }

    FontMetrics fm(Font f) {
        FontMetrics m = (FontMetrics) metrics.get(f);
        if (m == null) {
            m = JavaFontProvider.getProvider().getFontMetrics(f);
            metrics.put(f, m);
        }
        return m;
    }

    static Color parseColor(String v) {
        if (v == null) return null;
        v = v.trim().toLowerCase();
        if (v.startsWith("#")) v = v.substring(1);
        else {
            String[] names = { "black", "000000", "white", "ffffff", "red", "ff0000", "green", "008000",
                "blue", "0000ff", "yellow", "ffff00", "gray", "808080", "grey", "808080", "silver", "c0c0c0",
                "maroon", "800000", "purple", "800080", "navy", "000080", "teal", "008080", "olive", "808000",
                "lime", "00ff00", "aqua", "00ffff", "fuchsia", "ff00ff", "orange", "ffa500" };
            for (int i = 0; i < names.length; i += 2) if (names[i].equals(v)) { v = names[i + 1]; break; }
        }
        if (v.length() == 3) v = "" + v.charAt(0) + v.charAt(0) + v.charAt(1) + v.charAt(1) + v.charAt(2) + v.charAt(2);
        try { return v.length() == 6 ? new Color(Integer.parseInt(v, 16)) : null; }
        catch (NumberFormatException e) { return null; }
    }

    /** The declarations of an element's style attribute, names and values lower case. */
    static HashMap cssOf(DElement e) { return cssOf(e, true); }

    /** The declarations of an element's style attribute, names lower case, values too when asked. */
    static HashMap cssOf(DElement e, boolean lower) {
        HashMap m = new HashMap();
        String s = e.getAttribute("style");
        if (s == null) return m;
        String[] decls = s.split(";");
        for (int i = 0; i < decls.length; i++) {
            int c = decls[i].indexOf(':');
            if (c > 0) {
                String v = decls[i].substring(c + 1).trim();
                m.put(decls[i].substring(0, c).trim().toLowerCase(), lower ? v.toLowerCase() : v);
            }
        }
        return m;
    }

    /** A CSS length in px (px, pt or a plain number); -1 when there is none. */
    static int cssLength(String v) {
        if (v == null) return -1;
        try {
            if (v.endsWith("px")) return (int) Float.parseFloat(v.substring(0, v.length() - 2).trim());
            if (v.endsWith("pt")) return (int) (Float.parseFloat(v.substring(0, v.length() - 2).trim()) * 4 / 3);
            return (int) Float.parseFloat(v);
        } catch (NumberFormatException e) { return -1; }
    }

    private static final String[] BLOCKS = { "html", "body", "div", "p", "h1", "h2", "h3", "h4", "h5", "h6",
        "ul", "ol", "li", "dl", "dt", "dd", "pre", "blockquote", "form", "center", "table", "tbody", "thead",
        "tfoot", "tr", "td", "th", "caption", "address", "fieldset", "legend", "hr", "menu", "dir", "noframes",
        "section", "article", "header", "footer", "nav", "main", "aside", "figure", "figcaption", "listing", "xmp" };
    private static final String[] SKIPPED = { "head", "script", "style", "title", "meta", "link", "base",
        "noscript", "option", "optgroup", "param", "map", "area", "frame", "frameset", "noframes", "object", "applet",
        "embed" };

    static boolean in(String[] set, String t) {
        for (int i = 0; i < set.length; i++) if (set[i].equals(t)) return true;
        return false;
    }

    /** Applies what the element changes in the style of its content. */
    void applyStyle(DElement e, Style s) {
        String t = e.getTagName();
        if (t.equals("b") || t.equals("strong") || t.equals("th")) s.bold = true;
        else if (t.equals("i") || t.equals("em") || t.equals("cite") || t.equals("var") || t.equals("dfn")
            || t.equals("address")) s.italic = true;
        else if (t.equals("tt") || t.equals("code") || t.equals("kbd") || t.equals("samp") || t.equals("pre")
            || t.equals("listing") || t.equals("xmp")) s.mono = true;
        else if (t.equals("u") || t.equals("ins")) s.underline = true;
        else if (t.equals("big")) s.size *= 1.2f;
        else if (t.equals("small") || t.equals("sub") || t.equals("sup")) s.size *= 0.83f;
        else if (t.length() == 2 && t.charAt(0) == 'h' && t.charAt(1) >= '1' && t.charAt(1) <= '6') {
            float[] f = { 2f, 1.5f, 1.17f, 1f, 0.83f, 0.67f };
            s.size = 16 * f[t.charAt(1) - '1'];
            s.bold = true;
        } else if (t.equals("center") || t.equals("caption")) s.align = 1;
        else if (t.equals("font")) {
            String sz = e.getAttribute("size");
            if (sz != null) try {
                sz = sz.trim();
                int n = sz.startsWith("+") ? 3 + Integer.parseInt(sz.substring(1))
                    : sz.startsWith("-") ? 3 - Integer.parseInt(sz.substring(1)) : Integer.parseInt(sz);
                float[] px = { 10, 13, 16, 18, 24, 32, 48 };
                s.size = px[Math.max(1, Math.min(7, n)) - 1];
            } catch (NumberFormatException x) { }
            Color c = parseColor(e.getAttribute("color"));
            if (c != null) s.color = c;
            String face = e.getAttribute("face");
            if (face != null) s.family = face.split(",")[0].trim();
        } else if (e instanceof DAnchorElement && e.getAttribute("href") != null) {
            s.link = (DAnchorElement) e;
            s.underline = true;
        }
        if (t.equals("pre") || t.equals("listing") || t.equals("xmp")) s.pre = true;
        if (t.equals("th")) s.align = 1;
        String al = e.getAttribute("align");
        if (al != null && in(BLOCKS, t)) {
            al = al.toLowerCase();
            s.align = al.equals("center") || al.equals("middle") ? 1 : al.equals("right") ? 2 : 0;
        }
        HashMap css = cssOf(e);
        Color c = parseColor((String) css.get("color"));
        if (c != null) s.color = c;
        String v = (String) css.get("font-weight");
        if (v != null) s.bold = v.equals("bold") || v.equals("bolder") || v.compareTo("600") >= 0 && Character.isDigit(v.charAt(0));
        v = (String) css.get("font-style");
        if (v != null) s.italic = v.equals("italic") || v.equals("oblique");
        int px = cssLength((String) css.get("font-size"));
        if (px > 0) s.size = px;
        v = (String) css.get("font-family");
        if (v != null) { if (v.indexOf("monospace") >= 0 || v.indexOf("courier") >= 0) s.mono = true; }
        v = (String) css.get("text-align");
        if (v != null) s.align = v.equals("center") ? 1 : v.equals("right") ? 2 : 0;
        v = (String) css.get("text-decoration");
        if (v != null) s.underline = v.indexOf("underline") >= 0;
        v = (String) css.get("white-space");
        if (v != null) s.pre = v.startsWith("pre");
    }

    // --- the line builder of one block

    final class Flow {
        final CSSBox block;
        int left, right, y, curX, align;
        int lastGap;
        boolean space;
        final ArrayList items = new ArrayList();
        final ArrayList ascents = new ArrayList();

        Flow(CSSBox block, int left, int right, int y, int align) {
            this.block = block;
            this.left = left;
            this.right = Math.max(right, left + 1);
            this.y = y;
            this.curX = left;
            this.align = align;
        }

        void place(CSSBox b, int ascent, int descent) {
            b.x = curX;
            curX += b.width;
            items.add(b);
            ascents.add(new int[] { ascent, descent });
        }

        /** Ends the current line; an empty line counts only when forced (a br). */
        void flush(int emptyHeight) {
            if (items.isEmpty()) {
                y += emptyHeight;
                if (emptyHeight > 0) lastGap = 0;
                return;
            }
            int asc = 0, desc = 0;
            for (int i = 0; i < items.size(); i++) {
                int[] a = (int[]) ascents.get(i);
                asc = Math.max(asc, a[0]);
                desc = Math.max(desc, a[1]);
            }
            int shift = align == 1 ? (right - curX) / 2 : align == 2 ? right - curX : 0;
            if (shift < 0) shift = 0;
            CSSBox last = null;
            for (int i = 0; i < items.size(); i++) {
                CSSBox b = (CSSBox) items.get(i);
                int[] a = (int[]) ascents.get(i);
                b.y = y + asc - a[0];
                if (!(b instanceof TextBox && ((TextBox) b).marker)) b.x += shift;
                last = b;
            }
            if (last instanceof TextBox) ((TextBox) last).trail = 0;
            docWidth = Math.max(docWidth, curX + shift);
            y += asc + desc;
            items.clear();
            ascents.clear();
            curX = left;
            space = false;
            lastGap = 0;
        }

        void gap(int m) {
            if (lastGap < m) {
                y += m - lastGap;
                lastGap = m;
            }
        }
    }

    // --- layout

    /** Lays the document out for the width; the result is in root, docWidth and docHeight. */
    public void layout(int width, int height) {
        Viewport vp = doc.getPilot() == null ? null : doc.getPilot().getViewport();
        if (vp != null) zoom = vp.getZoom();
        laidWidth = width;
        laidHeight = height;
        laidZoom = zoom;
        laidChanges = doc.changes;
        docWidth = 0;
        texts = new ArrayList();
        objects = new ArrayList();
        framed = new ArrayList();
        textOrder = null;
        DElement html = doc.getDocumentDElement();
        CSSBox r = new CSSBox(this, html);
        r.width = width;
        DElement fs = html == null ? null : DDocument.find(html, HtmlNames.FRAMESET);
        DElement body = doc.getBody();
        if (fs != null && (body == null || body.getTextContent().trim().length() == 0)) {
            layoutFrameset(fs, r, new Rectangle(0, 0, width, height));
            r.height = height;
            root = r;
            docWidth = width;
            docHeight = height;
            return;
        }
        Style s = new Style();
        background = null;
        rtl = false;
        if (body != null) {
            background = parseColor(body.getAttribute("bgcolor"));
            Color c = parseColor(body.getAttribute("text"));
            if (c != null) s.color = c;
            c = parseColor(body.getAttribute("link"));
            if (c != null) linkColor = c;
            c = parseColor(body.getAttribute("vlink"));
            if (c != null) visitedColor = c;
            Color bg = parseColor((String) cssOf(body).get("background-color"));
            if (bg != null) background = bg;
        }
        if (html != null && "rtl".equalsIgnoreCase(html.getAttribute("dir"))
            || body != null && "rtl".equalsIgnoreCase(body.getAttribute("dir"))) {
            rtl = true;
            s.align = 2;
        }
        if (pane != null) pane.updateScrollbars(rtl);
        int m = z(8);
        Flow f = new Flow(r, m, width - m, m, s.align);
        if (html != null) children(html, r, f, s);
        f.flush(0);
        r.height = f.y + m;
        finish(r);
        root = r;
        docWidth = Math.max(width, docWidth + m);
        docHeight = Math.max(r.height, 0);
    }

    /** Inline boxes take the union of their children; empty ones keep their place. */
    private void finish(CSSBox b) {
        for (CSSBox c = b.firstChild; c != null; c = c.next) finish(c);
        if (b.inline && b.firstChild != null) {
            int x0 = Integer.MAX_VALUE, y0 = Integer.MAX_VALUE, x1 = Integer.MIN_VALUE, y1 = Integer.MIN_VALUE;
            for (CSSBox c = b.firstChild; c != null; c = c.next) {
                x0 = Math.min(x0, c.x);
                y0 = Math.min(y0, c.y);
                x1 = Math.max(x1, c.x + c.width);
                y1 = Math.max(y1, c.y + c.height);
            }
            b.setBounds(x0, y0, x1 - x0, y1 - y0);
        }
    }

    void children(DNode n, CSSBox box, Flow f, Style s) {
        for (DNode c = n.firstChild; c != null; c = c.nextSibling) node(c, box, f, s);
    }

    void node(DNode n, CSSBox box, Flow f, Style s) {
        if (n.getNodeType() == DNode.TEXT_NODE) {
            text(n, box, f, s);
            return;
        }
        if (!(n instanceof DElement)) return;
        DElement e = (DElement) n;
        String t = e.getTagName();
        if (in(SKIPPED, t)) return;
        HashMap css = cssOf(e);
        if ("none".equals(css.get("display"))) return;
        if (t.equals("br")) { f.flush(fm(font(s)).getHeight()); return; }
        if (t.equals("img")) { image(e, box, f, s); return; }
        if (t.equals("input") || t.equals("select") || t.equals("textarea") || t.equals("button")) {
            if (control(e, box, f, s)) return;
            if (!t.equals("button")) return;
        }
        if (t.equals("iframe")) { iframe(e, box, f); return; }
        if (t.equals("hr")) { hr(e, box, f); return; }
        Style cs = s.copy();
        applyStyle(e, cs);
        String ov = (String) css.get("overflow");
        if (("auto".equals(ov) || "scroll".equals(ov)) && cssLength((String) css.get("height")) > 0 && pane != null) {
            if (scrollBox(e, box, f, cs, css)) return;
        }
        if (in(BLOCKS, t) || "block".equals(css.get("display"))) block(e, box, f, cs);
        else {
            CSSBox ib = new CSSBox(this, e);
            ib.inline = true;
            ib.x = f.curX;
            ib.y = f.y;
            box.add(ib);
            children(e, ib, f, cs);
        }
    }

    private int margin(String t, Style s) {
        if (t.equals("p") || t.equals("pre") || t.equals("blockquote") || t.equals("dl") || t.equals("xmp")
            || t.equals("listing")) return z(s.size);
        if (t.length() == 2 && t.charAt(0) == 'h' && Character.isDigit(t.charAt(1))) {
            float[] em = { 0.67f, 0.83f, 1f, 1.33f, 1.67f, 2.33f };
            int i = t.charAt(1) - '1';
            return i >= 0 && i < 6 ? z(s.size * em[i]) : 0;
        }
        return 0;
    }

    void block(DElement e, CSSBox box, Flow f, Style s) {
        String t = e.getTagName();
        f.flush(0);
        int mt = margin(t, s);
        boolean list = t.equals("ul") || t.equals("ol") || t.equals("menu") || t.equals("dir");
        if (list && e.parent instanceof DElement && ((DElement) e.parent).ancestor(HtmlNames.elementId("li")) == null)
            mt = z(16);
        if (t.equals("body")) mt = 0;
        f.gap(mt);
        int il = 0, ir = 0;
        if (list || t.equals("dd")) il = z(40);
        if (t.equals("blockquote")) il = ir = z(40);
        CSSBox b = new CSSBox(this, e);
        box.add(b);
        b.x = f.left;
        b.y = f.y;
        b.width = f.right - f.left;
        Flow in = new Flow(b, f.left + il, f.right - ir, f.y, s.align);
        in.lastGap = f.lastGap;
        if (t.equals("table")) table(e, b, in, s);
        else {
            if (t.equals("li")) marker(e, b, in, s);
            children(e, b, in, s);
            in.flush(0);
        }
        f.y = in.y;
        f.lastGap = in.lastGap;
        b.height = f.y - b.y;
        f.gap(mt);
    }

    void marker(DElement li, CSSBox b, Flow f, Style s) {
        DElement list = (DElement) li.parent;
        String m = "\u2022";
        if (list != null && list.getTagName().equals("ol")) {
            int n = list.getAttributeAsInt("start");
            if (n < 0) n = 1;
            for (DNode c = list.firstChild; c != null && c != li; c = c.nextSibling)
                if (c instanceof DElement && ((DElement) c).getTagName().equals("li")) n++;
            m = n + ".";
        }
        Font font = font(s);
        FontMetrics fm = fm(font);
        TextBox tb = new TextBox(this, null, m, 0);
        tb.marker = true;
        tb.font = font;
        tb.color = s.color;
        tb.ascent = fm.getAscent();
        tb.width = fm.stringWidth(m);
        tb.height = fm.getHeight();
        b.add(tb);
        f.items.add(tb);
        f.ascents.add(new int[] { fm.getAscent(), fm.getDescent() });
        tb.x = f.left - tb.width - z(6);
    }

    void text(DNode n, CSSBox box, Flow f, Style s) {
        String text = n.getNodeValue();
        if (text == null || text.length() == 0) return;
        Font font = font(s);
        FontMetrics fm = fm(font);
        Color color = s.color;
        if (s.link != null) {
            String href = doc.resolveUrl(s.link.getAttribute("href"));
            StormBase base = doc.getPilot() == null ? null : doc.getPilot().getStorm();
            color = base != null && base.getUrlMaster().isVisited(href) ? visitedColor : linkColor;
        }
        int len = text.length();
        if (s.pre) {
            int start = 0;
            for (int i = 0; i <= len; i++) {
                if (i == len || text.charAt(i) == '\n') {
                    if (i > start) word(n, text, start, i, box, f, font, fm, color, s, false);
                    if (i < len) f.flush(fm.getHeight());
                    start = i + 1;
                }
            }
            return;
        }
        int i = 0;
        while (i < len) {
            char ch = text.charAt(i);
            if (Character.isWhitespace(ch)) {
                if (f.curX > f.left || !f.items.isEmpty()) f.space = true;
                i++;
                continue;
            }
            int j = i;
            while (j < len && !Character.isWhitespace(text.charAt(j))) j++;
            word(n, text, i, j, box, f, font, fm, color, s, true);
            i = j;
        }
    }

    private void word(DNode n, String text, int start, int end, CSSBox box, Flow f, Font font, FontMetrics fm,
                      Color color, Style s, boolean wrap) {
        String w = text.substring(start, end);
        int ww = fm.stringWidth(w);
        int sp = f.space ? fm.charWidth(' ') : 0;
        if (wrap && !f.items.isEmpty() && f.curX + sp + ww > f.right) {
            f.flush(0);
            sp = 0;
        }
        if (sp > 0 && !f.items.isEmpty()) {
            Object last = f.items.get(f.items.size() - 1);
            if (last instanceof TextBox) ((TextBox) last).trail = sp;
        }
        f.curX += sp;
        f.space = false;
        TextBox tb = new TextBox(this, n, w, start);
        tb.font = font;
        tb.color = color;
        tb.underline = s.underline;
        tb.ascent = fm.getAscent();
        tb.width = ww;
        tb.height = fm.getAscent() + fm.getDescent();
        box.add(tb);
        f.place(tb, fm.getAscent(), fm.getDescent());
        texts.add(tb);
    }

    /** Puts an object box for a painter on the line, inside a box of its element. */
    private ObjectBox inlineObject(DElement e, ObjectPainter p, CSSBox box, Flow f, int w, int h, CSSAttribs a) {
        CSSBox eb = new CSSBox(this, e);
        eb.inline = true;
        box.add(eb);
        ObjectBox ob = new ObjectBox(this, p, a);
        eb.add(ob);
        ob.width = w;
        ob.height = h;
        f.space = f.space && !f.items.isEmpty();
        int sp = f.space ? fm(a.font).charWidth(' ') : 0;
        if (!f.items.isEmpty() && f.curX + sp + w > f.right) {
            f.flush(0);
            sp = 0;
        }
        f.curX += sp;
        f.space = false;
        f.place(ob, h, 0);
        p.setPainterSize(w, h);
        p.setBox(ob);
        objects.add(ob);
        return ob;
    }

    void image(DElement e, CSSBox box, Flow f, Style s) {
        ObjectPainter p = (ObjectPainter) painters.get(e);
        if (p == null) {
            Image img = null;
            String src = e.getAttribute("src");
            if (src != null) {
                try { img = ImageIO.read(new URL(doc.resolveUrl(src))); } catch (Exception x) { img = null; }
            }
            int w = e.getAttributeAsInt("width"), h = e.getAttributeAsInt("height");
            String alt = e.getAttribute("alt");
            if (img != null) {
                int iw = img.getWidth(null), ih = img.getHeight(null);
                if (w < 0 && h < 0) { w = iw; h = ih; }
                else if (w < 0) w = ih == 0 ? iw : iw * h / ih;
                else if (h < 0) h = iw == 0 ? ih : ih * w / iw;
            } else {
                FontMetrics fm = fm(new Font("Dialog", Font.PLAIN, 12));
                if (w < 0) w = (alt == null ? 0 : fm.stringWidth(alt)) + 8;
                if (h < 0) h = fm.getHeight() + 6;
            }
            p = new ImageObjectPainter(img, alt, w, h);
            painters.put(e, p);
        }
        inlineObject(e, p, box, f, z(p.getPrefWidth()), z(p.getPrefHeight()), new CSSAttribs(font(s)));
    }

    boolean control(DElement e, CSSBox box, Flow f, Style s) {
        if (pane == null) return false;
        if (e instanceof DInputElement && "hidden".equals(((DInputElement) e).getType())) return true;
        ObjectPainter p = (ObjectPainter) painters.get(e);
        if (p == null) {
            if (painters.containsKey(e)) return false;
            // the Swing controls validate themselves when made, which needs the AWT tree lock
            java.awt.Component pc = pane.getPaneComponent();
            synchronized (pc != null ? pc.getTreeLock() : (Object) this) { p = pane.createFormControl(e); }
            painters.put(e, p);
            if (p == null) return false;
            e.painter = p;
        }
        // measured in the box's font, which the controls take on when they test their text
        if (p instanceof java.awt.Component) ((java.awt.Component) p).setFont(font(s));
        inlineObject(e, p, box, f, p.getPrefWidth(), p.getPrefHeight(), attribs(e, s));
        return true;
    }

    /** A control's style: the font, and the background colour and image of the element's own style. */
    private CSSAttribs attribs(DElement e, Style s) {
        CSSAttribs a = new CSSAttribs(font(s));
        HashMap css = cssOf(e, false);
        a.background = parseColor((String) css.get("background-color"));
        String v = (String) css.get("background-image");
        if (v != null && v.toLowerCase().startsWith("url(") && v.endsWith(")")) {
            String url = doc.resolveUrl(v.substring(4, v.length() - 1).trim().replaceAll("^[\"']|[\"']$", ""));
            if (!backgrounds.containsKey(url)) {
                Image img;
                try { img = ImageIO.read(new URL(url)); } catch (Exception x) { img = null; }
                backgrounds.put(url, img);
            }
            a.backgroundImage = (Image) backgrounds.get(url);
        }
        return a;
    }

    /** Paints an embedded container (a frame or an iframe) where its box is. */
    final class FramePainter implements ObjectPainter {
        final Viewport child;
        /** An iframe has a sunken border around its container. */
        boolean border;
        Container container;
        ObjectBox box;
        int w, h;

        FramePainter(Viewport child) { this.child = child; }

        public void onElementAttrChange(DElement element, DAttr attr) { }
        public void dispose() { }
        public void setBox(ObjectBox b) { box = b; }
        public ObjectBox getBox() { return box; }
        public int getPrefWidth() { return w; }
        public int getPrefHeight() { return h; }
        public void setPainterSize(int width, int height) { w = width; h = height; }
        public void draw(Graphics g) {
            if (!border || box == null) return;
            g.setColor(Color.lightGray);
            g.draw3DRect(0, 0, w - 1, h - 1, false);
            g.draw3DRect(1, 1, w - 3, h - 3, false);
        }

        public void syncDom(int x, int y, boolean show) {
            if (container == null) return;
            int w = this.w, h = this.h;
            if (border) {
                x += 2;
                y += 2;
                w -= 4;
                h -= 4;
            }
            if (container.getX() != x || container.getY() != y || container.getWidth() != w || container.getHeight() != h) {
                container.setBounds(x, y, w, h);
                container.validate();
            }
            if (container.isVisible() != show) container.setVisible(show);
        }
    }

    /** The painter of a frame or iframe element: a child viewport loading the element's src. */
    private FramePainter framePainter(DElement e, int w, int h) {
        FramePainter p = (FramePainter) painters.get(e);
        if (p != null || painters.containsKey(e)) return p;
        painters.put(e, null);
        ThePilot pilot = doc.getPilot();
        Viewport vp = pilot == null ? null : pilot.getViewport();
        if (vp == null || pane == null) return null;
        String name = e.getAttribute("name");
        if (name == null || name.length() == 0) name = vp.getId() + "_frame" + (++frameCounter);
        String src = e.getAttribute("src");
        String loc = src == null || src.trim().length() == 0 ? "about:blank" : doc.resolveUrl(src);
        boolean headless = GraphicsEnvironment.isHeadless();
        Panel content = headless ? null : new Panel(new BorderLayout());
        Container c = headless ? null : pane.createEmbeddedContainer(new EmbeddedObject(w, h), content);
        if (c != null && c.getParent() != null) embedParent = c.getParent();
        StormBase base = vp.getStormBase();
        Viewport child;
        if (loc.equals("about:blank")) {
            child = base.renderContent("data:text/html,", vp, name);
        } else child = base.renderContent(loc, vp, name);
        if (child == null) return null;
        if (content != null) base.setContainer(child, content);
        p = new FramePainter(child);
        p.container = c;
        painters.put(e, p);
        return p;
    }

    void iframe(DElement e, CSSBox box, Flow f) {
        int w = e.getAttributeAsInt("width"), h = e.getAttributeAsInt("height");
        if (w < 0) w = 300;
        if (h < 0) h = 150;
        w = z(w);
        h = z(h);
        FramePainter p = framePainter(e, w, h);
        if (p == null) return;
        p.border = !"0".equals(e.getAttribute("frameborder"));
        inlineObject(e, p, box, f, w, h, new CSSAttribs(font(new Style())));
    }

    void hr(DElement e, CSSBox box, Flow f) {
        f.flush(0);
        f.gap(z(8));
        CSSBox b = new CSSBox(this, e);
        box.add(b);
        b.x = f.left;
        b.y = f.y;
        b.width = f.right - f.left;
        b.height = 2;
        f.y += 2;
        f.lastGap = 0;
        f.gap(z(8));
    }

    boolean scrollBox(DElement e, CSSBox box, Flow f, Style s, HashMap css) {
        ObjectPainter p = (ObjectPainter) painters.get(e);
        if (p == null) {
            if (painters.containsKey(e)) return false;
            p = pane.createScroller();
            painters.put(e, p);
            if (p == null) return false;
        }
        f.flush(0);
        ScrollBox sb = new ScrollBox(this, e);
        box.add(sb);
        int h = z(cssLength((String) css.get("height")));
        int w = cssLength((String) css.get("width"));
        w = w > 0 ? z(w) : f.right - f.left;
        sb.x = f.left;
        sb.y = f.y;
        sb.width = w;
        sb.height = h;
        ObjectBox ob = new ObjectBox(this, p, new CSSAttribs(font(s)));
        sb.objectBox = ob;
        sb.add(ob);
        ob.setBounds(sb.x, sb.y, w, h);
        p.setPainterSize(w, h);
        p.setBox(ob);
        objects.add(ob);
        Flow in = new Flow(sb, sb.x + z(2), sb.x + w - z(2), sb.y + z(2), s.align);
        children(e, sb, in, s);
        in.flush(0);
        f.y = sb.y + h;
        f.lastGap = 0;
        return true;
    }

    // --- tables: rows of cells side by side, equal shares of the width per column

    void table(DElement t, CSSBox tb, Flow f, Style s) {
        int border = t.getAttribute("border") == null ? 0 : Math.max(1, t.getAttributeAsInt("border"));
        int pad = t.getAttributeAsInt("cellpadding");
        pad = z(pad < 0 ? 2 : pad);
        int spc = t.getAttributeAsInt("cellspacing");
        spc = z(spc < 0 ? 2 : spc);
        int avail = f.right - f.left;
        String tw = t.getAttribute("width");
        if (tw != null) {
            tw = tw.trim();
            try {
                int v = tw.endsWith("%") ? avail * Integer.parseInt(tw.substring(0, tw.length() - 1).trim()) / 100
                    : z(Integer.parseInt(tw));
                if (v > 0 && v < avail) avail = v;
            } catch (NumberFormatException x) { }
        }
        tb.width = avail;
        int x0 = f.left;
        if (s.align == 1 || "center".equalsIgnoreCase(t.getAttribute("align"))) x0 += (f.right - f.left - avail) / 2;
        tb.x = x0;
        f.y += spc;
        for (DNode c = t.firstChild; c != null; c = c.nextSibling) {
            if (!(c instanceof DElement)) continue;
            DElement ce = (DElement) c;
            String n = ce.getTagName();
            if (n.equals("tr")) row(ce, tb, f, s, x0, avail, pad, spc, border);
            else if (n.equals("thead") || n.equals("tbody") || n.equals("tfoot")) {
                CSSBox gb = new CSSBox(this, ce);
                tb.add(gb);
                gb.x = x0;
                gb.y = f.y;
                gb.width = avail;
                for (DNode r = ce.firstChild; r != null; r = r.nextSibling)
                    if (r instanceof DElement && ((DElement) r).getTagName().equals("tr"))
                        row((DElement) r, gb, f, s, x0, avail, pad, spc, border);
                gb.height = f.y - gb.y;
            } else if (n.equals("caption")) {
                Style cs = s.copy();
                applyStyle(ce, cs);
                block(ce, tb, f, cs);
            }
        }
        f.lastGap = 0;
        if (border > 0) framed.add(tb);
    }

    private void row(DElement tr, CSSBox parent, Flow f, Style s, int x0, int avail, int pad, int spc, int border) {
        CSSBox rb = new CSSBox(this, tr);
        parent.add(rb);
        rb.x = x0;
        rb.y = f.y;
        rb.width = avail;
        int cols = 0;
        for (DNode c = tr.firstChild; c != null; c = c.nextSibling)
            if (c instanceof DElement && isCell((DElement) c)) cols += Math.max(1, ((DElement) c).getAttributeAsInt("colspan"));
        if (cols == 0) return;
        int unit = (avail - spc) / cols;
        int x = x0 + spc, bottom = f.y;
        ArrayList cells = new ArrayList();
        for (DNode c = tr.firstChild; c != null; c = c.nextSibling) {
            if (!(c instanceof DElement) || !isCell((DElement) c)) continue;
            DElement td = (DElement) c;
            int cw = unit * Math.max(1, td.getAttributeAsInt("colspan")) - spc;
            Style cs = s.copy();
            applyStyle(td, cs);
            CSSBox cb = new CSSBox(this, td);
            rb.add(cb);
            cb.x = x;
            cb.y = f.y;
            cb.width = cw;
            Flow in = new Flow(cb, x + pad, x + cw - pad, f.y + pad, cs.align);
            in.lastGap = Integer.MAX_VALUE / 2;
            children(td, cb, in, cs);
            in.flush(0);
            bottom = Math.max(bottom, in.y + pad);
            cells.add(cb);
            if (border > 0) framed.add(cb);
            x += cw + spc;
        }
        for (int i = 0; i < cells.size(); i++) ((CSSBox) cells.get(i)).height = bottom - f.y;
        rb.height = bottom - f.y;
        f.y = bottom + spc;
    }

    private static boolean isCell(DElement e) { return e.getTagName().equals("td") || e.getTagName().equals("th"); }

    // --- frames

    /** Splits the area by the frameset's rows or cols; each frame gets a child viewport. */
    void layoutFrameset(DElement fs, CSSBox parent, Rectangle r) {
        CSSBox fb = new CSSBox(this, fs);
        parent.add(fb);
        fb.setBounds(r.x, r.y, r.width, r.height);
        String rows = fs.getAttribute("rows"), cols = fs.getAttribute("cols");
        boolean byRows = rows != null && cols == null;
        String spec = byRows ? rows : cols != null ? cols : "100%";
        String fb0 = fs.getAttribute("frameborder"), border = fs.getAttribute("border");
        int div = "0".equals(fb0) || "no".equalsIgnoreCase(fb0) || "0".equals(border) ? 0 : 4;
        String[] parts = spec.split(",");
        ArrayList kids = new ArrayList();
        for (DNode c = fs.firstChild; c != null; c = c.nextSibling)
            if (c instanceof DElement && (c.nameId == HtmlNames.FRAME || c.nameId == HtmlNames.FRAMESET)) kids.add(c);
        int n = Math.min(parts.length, Math.max(kids.size(), 1));
        int total = (byRows ? r.height : r.width) - div * (n - 1);
        int[] size = sizes(parts, n, total);
        ArrayList divs = (ArrayList) dividers.get(fs);
        if (divs == null) dividers.put(fs, divs = new ArrayList());
        int pos = byRows ? r.y : r.x;
        for (int i = 0; i < n; i++) {
            Rectangle cr = byRows ? new Rectangle(r.x, pos, r.width, size[i]) : new Rectangle(pos, r.y, size[i], r.height);
            if (i < kids.size()) {
                DElement k = (DElement) kids.get(i);
                if (k.nameId == HtmlNames.FRAMESET) layoutFrameset(k, fb, cr);
                else frame(k, fb, cr);
            }
            pos += size[i];
            if (i < n - 1 && div > 0) {
                Rectangle dr = byRows ? new Rectangle(r.x, pos, r.width, div) : new Rectangle(pos, r.y, div, r.height);
                divider(fs, divs, i, fb, dr);
                pos += div;
            }
        }
    }

    /** Pixel sizes of rows or cols: px first, then percents, then the rest shared by the * parts. */
    static int[] sizes(String[] parts, int n, int total) {
        int[] size = new int[n];
        int used = 0, stars = 0;
        for (int i = 0; i < n; i++) {
            String p = parts[i].trim();
            if (p.endsWith("*")) {
                String v = p.substring(0, p.length() - 1).trim();
                int k = 1;
                try { if (v.length() > 0) k = Integer.parseInt(v); } catch (NumberFormatException e) { }
                size[i] = -Math.max(k, 1);
                stars += Math.max(k, 1);
                continue;
            }
            try {
                size[i] = p.endsWith("%") ? total * Integer.parseInt(p.substring(0, p.length() - 1).trim()) / 100
                    : Integer.parseInt(p);
            } catch (NumberFormatException e) { size[i] = -1; stars++; continue; }
            used += size[i];
        }
        int rest = Math.max(0, total - used);
        int last = -1;
        for (int i = 0; i < n; i++) if (size[i] < 0) { size[i] = stars == 0 ? 0 : rest * -size[i] / stars; last = i; }
        if (stars == 0 && n > 0) size[n - 1] += total - used; // no * part: the last takes what is left
        else if (last >= 0) {
            int sum = 0;
            for (int i = 0; i < n; i++) sum += size[i];
            size[last] += total - sum;
        }
        for (int i = 0; i < n; i++) if (size[i] < 0) size[i] = 0;
        return size;
    }

    private void frame(DElement e, CSSBox parent, Rectangle r) {
        FramePainter p = framePainter(e, r.width, r.height);
        if (p == null) return;
        CSSBox eb = new CSSBox(this, e);
        parent.add(eb);
        eb.setBounds(r.x, r.y, r.width, r.height);
        ObjectBox ob = new ObjectBox(this, p, new CSSAttribs(font(new Style())));
        eb.add(ob);
        ob.setBounds(r.x, r.y, r.width, r.height);
        p.setPainterSize(r.width, r.height);
        p.setBox(ob);
        objects.add(ob);
    }

    /** A divider between frames: the toolkit's divider component, placed like an embedded one. */
    private void divider(DElement fs, ArrayList divs, int i, CSSBox parent, Rectangle r) {
        if (pane == null || GraphicsEnvironment.isHeadless()) return;
        while (divs.size() <= i) {
            Component c = pane.createFramesDividerComponent();
            if (embedParent != null) embedParent.add(c, 0);
            divs.add(c);
        }
        final Component c = (Component) divs.get(i);
        ObjectPainter p = new ObjectPainter() {
            ObjectBox b;
            int w, h;
            public void onElementAttrChange(DElement element, DAttr attr) { }
            public void dispose() { }
            public void setBox(ObjectBox box) { b = box; }
            public ObjectBox getBox() { return b; }
            public int getPrefWidth() { return w; }
            public int getPrefHeight() { return h; }
            public void setPainterSize(int width, int height) { w = width; h = height; }
            public void draw(Graphics g) {
                g.setColor(new Color(200, 200, 200));
                g.fillRect(0, 0, b.width, b.height);
            }
            public void syncDom(int x, int y, boolean show) {
                c.setBounds(x, y, w, h);
                c.setVisible(show);
            }
        };
        ObjectBox ob = new ObjectBox(this, p, new CSSAttribs(font(new Style())));
        parent.add(ob);
        ob.setBounds(r.x, r.y, r.width, r.height);
        p.setPainterSize(r.width, r.height);
        p.setBox(ob);
        objects.add(ob);
    }

    public int getDocWidth() { return docWidth; }
    public int getDocHeight() { return docHeight; }

    /** Whether the last layout still holds for a pane of width x height: nothing changed since. */
    boolean isLaidOut(int width, int height) {
        Viewport vp = doc.getPilot() == null ? null : doc.getPilot().getViewport();
        return laidWidth == width && laidHeight == height && laidChanges == doc.changes
            && laidZoom == (vp != null ? vp.getZoom() : zoom);
    }

    /** The next layout runs even when nothing it knows of changed (an object's size did). */
    void invalidate() { laidWidth = -1; }

    // --- painting

    static ExternalCSSBoxAssist getAssist() {
        synchronized (CSSLayout.class) {
            if (!assistLoaded) {
                assistLoaded = true;
                String cn = System.getProperty("ice.pilots.html4.boxAssist");
                if (cn != null && cn.length() > 0) {
                    try {
                        assist = (ExternalCSSBoxAssist) Class.forName(cn).getDeclaredConstructor().newInstance();
                    } catch (Exception e) { ice.debug.Debug.ex(e); }
                }
            }
            return assist;
        }
    }

    /** Paints the boxes that meet g's clip (document coordinates). */
    public void paint(Graphics g) {
        CSSBox r = root;
        if (r == null) return;
        Rectangle clip = g.getClipBounds();
        if (clip == null) clip = new Rectangle(0, 0, Math.max(docWidth, 1), Math.max(docHeight, 1));
        if (background != null) {
            g.setColor(background);
            g.fillRect(clip.x, clip.y, clip.width, clip.height);
        }
        paintBox(g, r, clip, getAssist());
    }

    /** Paints one box and the boxes inside it (document coordinates), e.g. a scroll box's content. */
    public void paint(Graphics g, CSSBox box) {
        Rectangle clip = g.getClipBounds();
        if (clip == null) clip = new Rectangle(box.x, box.y, Math.max(box.width, docWidth), Math.max(box.height, docHeight));
        paintBox(g, box, clip, getAssist());
    }

    private void paintBox(Graphics g, CSSBox b, Rectangle clip, ExternalCSSBoxAssist as) {
        if (b instanceof TextBox) {
            TextBox tb = (TextBox) b;
            if (tb.y > clip.y + clip.height || tb.y + tb.height < clip.y || tb.x > clip.x + clip.width
                || tb.x + tb.width + tb.trail < clip.x) return;
            paintText(g, tb);
            if (as != null && tb.textNode != null) {
                g.translate(tb.x, tb.y);
                as.addonTextProcessing(g, tb, tb.width, tb.height, 0);
                g.translate(-tb.x, -tb.y);
            }
            return;
        }
        if (b instanceof ObjectBox) {
            ObjectBox ob = (ObjectBox) b;
            if (ob.y > clip.y + clip.height || ob.y + ob.height < clip.y) return;
            g.translate(ob.x, ob.y); // painters and the assist work in the box's own coordinates
            if (ob.painter != null) ob.painter.draw(g);
            if (as != null && ob.painter instanceof ImageObjectPainter) as.addonImageProcessing(g, ob);
            g.translate(-ob.x, -ob.y);
            return;
        }
        DElement e = b.element;
        if (e != null) {
            Color bg = parseColor(e.getAttribute("bgcolor"));
            if (bg == null && !(b == root)) bg = parseColor((String) cssOf(e).get("background-color"));
            if (bg != null && e.nameId != HtmlNames.BODY && b.width > 0 && b.height > 0) {
                g.setColor(bg);
                g.fillRect(b.x, b.y, b.width, b.height);
            }
            if (e.getTagName().equals("hr")) {
                g.setColor(Color.gray);
                g.drawLine(b.x, b.y, b.x + b.width - 1, b.y);
                g.setColor(Color.lightGray);
                g.drawLine(b.x, b.y + 1, b.x + b.width - 1, b.y + 1);
            }
        }
        Shape old = null;
        if (b instanceof ScrollBox) {
            old = g.getClip();
            g.clipRect(b.x, b.y, b.width, b.height);
        }
        for (CSSBox c = b.firstChild; c != null; c = c.next) paintBox(g, c, clip, as);
        if (b instanceof ScrollBox) g.setClip(old);
        if (framed.contains(b)) {
            g.setColor(Color.gray);
            g.drawRect(b.x, b.y, b.width - 1, b.height - 1);
        }
        if (as != null && e instanceof DAnchorElement) {
            g.translate(b.x, b.y);
            as.addonAnchorProcessing(g, b);
            g.translate(-b.x, -b.y);
        }
    }

    private void paintText(Graphics g, TextBox tb) {
        int[] sel = pane == null ? null : pane.selectedRange(tb);
        g.setFont(tb.font);
        Vector hl = pane == null ? null : pane.highlights;
        if (hl != null && tb.textNode != null) {
            for (int i = 0; i < hl.size(); i++) {
                Object[] h = (Object[]) hl.elementAt(i);
                if (h[0] != tb.textNode) continue;
                int a = Math.max(((Integer) h[1]).intValue() - tb.offset, 0);
                int z = Math.min(((Integer) h[2]).intValue() - tb.offset, tb.text.length());
                if (a >= z) continue;
                FontMetrics fm = fm(tb.font);
                g.setColor(Color.yellow);
                g.fillRect(tb.x + fm.stringWidth(tb.text.substring(0, a)), tb.y,
                    fm.stringWidth(tb.text.substring(a, z)), tb.height);
            }
        }
        g.setColor(tb.color);
        g.drawString(tb.text, tb.x, tb.y + tb.ascent);
        if (tb.underline) g.fillRect(tb.x, tb.y + tb.ascent + 1, tb.width + tb.trail, 1);
        if (sel != null) {
            FontMetrics fm = fm(tb.font);
            int x0 = tb.x + fm.stringWidth(tb.text.substring(0, sel[0]));
            int w = fm.stringWidth(tb.text.substring(sel[0], sel[1]));
            if (sel[1] == tb.text.length() && sel[2] != 0) w += tb.trail;
            Graphics sg = g.create();
            sg.clipRect(x0, tb.y, w, tb.height);
            sg.setColor(pane.getSelectionBackground());
            sg.fillRect(x0, tb.y, w, tb.height);
            sg.setColor(pane.getSelectionColor());
            sg.drawString(tb.text, tb.x, tb.y + tb.ascent);
            sg.dispose();
        }
    }

    // --- queries

    /** The document order of text nodes, built on demand. */
    int order(DNode n) {
        if (textOrder == null) {
            HashMap m = new HashMap();
            int[] k = { 0 };
            number(doc, m, k);
            textOrder = m;
        }
        Integer i = (Integer) textOrder.get(n);
        return i == null ? -1 : i.intValue();
    }

    private static void number(DNode n, HashMap m, int[] k) {
        m.put(n, Integer.valueOf(k[0]++));
        for (DNode c = n.firstChild; c != null; c = c.nextSibling) number(c, m, k);
    }

    /** The text box and offset in it nearest a document point, or null when there is no text. */
    Object[] positionAt(int x, int y) {
        ArrayList t = texts;
        TextBox best = null;
        int bestD = Integer.MAX_VALUE;
        for (int i = 0; i < t.size(); i++) {
            TextBox tb = (TextBox) t.get(i);
            int dy = y < tb.y ? tb.y - y : y >= tb.y + tb.height ? y - tb.y - tb.height + 1 : 0;
            int dx = x < tb.x ? tb.x - x : x >= tb.x + tb.width + tb.trail ? x - tb.x - tb.width - tb.trail + 1 : 0;
            int d = dy * 1000 + dx;
            if (d < bestD) { bestD = d; best = tb; }
        }
        if (best == null) return null;
        FontMetrics fm = fm(best.font);
        int off = 0;
        int rel = x - best.x;
        while (off < best.text.length() && fm.stringWidth(best.text.substring(0, off + 1)) - fm.charWidth(best.text.charAt(off)) / 2 <= rel) off++;
        if (y < best.y) off = 0;
        else if (y >= best.y + best.height && x >= best.x) off = best.text.length();
        return new Object[] { best, Integer.valueOf(off) };
    }

    /** The deepest box with a DOM node at a point: a text box gives its text node. */
    DNode nodeAt(int x, int y) {
        CSSBox r = root;
        if (r == null) return null;
        for (int i = 0; i < texts.size(); i++) {
            TextBox tb = (TextBox) texts.get(i);
            if (x >= tb.x && y >= tb.y && x < tb.x + tb.width + tb.trail && y < tb.y + tb.height) return tb.textNode;
        }
        CSSBox b = deepest(r, x, y);
        return b == null ? null : b.getDomNode();
    }

    private CSSBox deepest(CSSBox b, int x, int y) {
        CSSBox found = null;
        for (CSSBox c = b.firstChild; c != null; c = c.next) {
            CSSBox d = deepest(c, x, y);
            if (d != null) found = d;
        }
        if (found != null) return found;
        if (b instanceof TextBox) return null;
        return b.contains(x, y) && b.getDomNode() != null ? b : null;
    }

    /** Rectangles (document coordinates) of a range of a text node, one per box. */
    Rectangle textBounds(DNode node, int start, int end) {
        Rectangle r = null;
        for (int i = 0; i < texts.size(); i++) {
            TextBox tb = (TextBox) texts.get(i);
            if (tb.textNode != node) continue;
            int a = Math.max(start - tb.offset, 0), z = Math.min(end - tb.offset, tb.text.length());
            if (a > z || a > tb.text.length() || z < 0 || (a == z && start != end)) continue;
            FontMetrics fm = fm(tb.font);
            Rectangle br = new Rectangle(tb.x + fm.stringWidth(tb.text.substring(0, a)), tb.y,
                fm.stringWidth(tb.text.substring(a, z)), tb.height);
            if (r == null) r = br; else r.add(br);
        }
        return r;
    }

    boolean isVisible(ObjectBox b) {
        if (pane == null) return true;
        int w = pane.getPaneWidth(), h = pane.getPaneHeight();
        if (w <= 0 || h <= 0) return true;
        int sx = pane.getScrollX(), sy = pane.getScrollY();
        return b.x < sx + w && b.x + b.width > sx && b.y < sy + h && b.y + b.height > sy;
    }

    void reqReflow() { if (pane != null) pane.revalidate(); }
}

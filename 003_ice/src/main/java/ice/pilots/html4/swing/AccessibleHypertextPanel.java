/*
 * Exposes the HTML document shown in a DocView to Java accessibility. Role, states, children,
 * component, parent and locale come from the parent context. The name falls back to the document
 * title. DocText walks the body once and joins the text nodes into one string. For each text node
 * it records a Run, and for each anchor with an href that produced text it records a Link.
 * Character indexes are mapped back to runs for screen bounds and to links for link lookups, and a
 * BreakIterator over the joined string finds characters, words and sentences. The DocText is
 * cached and rebuilt only when the pilot hands out a different document object.
 */
package ice.pilots.html4.swing;

import ice.pilots.html4.DAnchorElement;
import ice.pilots.html4.DDocument;
import ice.pilots.html4.DElement;
import ice.pilots.html4.DNode;
import ice.pilots.html4.ScreenReaderStatusComponent;
import ice.pilots.html4.ThePilot;

import java.awt.Point;
import java.awt.Rectangle;
import java.text.BreakIterator;
import java.util.Locale;
import java.util.Vector;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleComponent;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleHyperlink;
import javax.accessibility.AccessibleHypertext;
import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleStateSet;
import javax.accessibility.AccessibleText;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;

/**
 * The AccessibleContext of the document panel for Java accessibility: role, states and children
 * are the panel's own; its text is the document's text with the links in it.
 */
public class AccessibleHypertextPanel extends AccessibleContext
{
    private final DocView docView;
    private final AccessibleContext parent;
    /**
     * The cached text model. getAccessibleText replaces it, and Link reads it for its anchor text
     * and its validity.
     */
    private DocText text;

    public AccessibleHypertextPanel(DocView docView, AccessibleContext parent,
                                    ScreenReaderStatusComponent status)
    {
        this.docView = docView;
        this.parent = parent;
    }

    private DDocument document()
    {
        Object p = docView.getPilot();
        // Null when the pilot is not a ThePilot, and then there is no title or text.
        return p instanceof ThePilot ? ((ThePilot)p).getDDocument() : null;
    }

    public String getAccessibleName()
    {
        // Order of preference: a name set on this context, then the document title, then the
        // parent's name.
        String n = super.getAccessibleName();
        DDocument doc = document();
        if (n == null && doc != null) n = doc.getTitle();
        return n != null ? n : parent.getAccessibleName();
    }

    public Accessible getAccessibleParent() { return parent.getAccessibleParent(); }
    public AccessibleComponent getAccessibleComponent() { return parent.getAccessibleComponent(); }
    public AccessibleRole getAccessibleRole() { return parent.getAccessibleRole(); }
    public AccessibleStateSet getAccessibleStateSet() { return parent.getAccessibleStateSet(); }
    public int getAccessibleIndexInParent() { return parent.getAccessibleIndexInParent(); }
    public int getAccessibleChildrenCount() { return parent.getAccessibleChildrenCount(); }
    public Accessible getAccessibleChild(int i) { return parent.getAccessibleChild(i); }
    public Locale getLocale() { return parent.getLocale(); }

    public AccessibleText getAccessibleText()
    {
        DDocument doc = document();
        if (doc == null) return null;
        // Rebuilt on object identity: a new document object gives a new text, while edits inside
        // the same document keep the old string and offsets.
        if (text == null || text.doc != doc) text = new DocText(doc);
        return text;
    }

    /** A run of the text that comes from one text node. */
    private static class Run
    {
        DNode node;
        /**
         * Offset of the run in the joined text. length is the full length of the node value, which
         * is appended unchanged.
         */
        int start;
        int length;
    }

    private class Link extends AccessibleHyperlink
    {
        final DAnchorElement anchor;
        /**
         * Bounds of the anchor's text in the joined text, with end exclusive.
         */
        final int start, end;

        Link(DAnchorElement anchor, int start, int end)
        {
            this.anchor = anchor;
            this.start = start;
            this.end = end;
        }

        public int getAccessibleActionCount() { return 1; }

        public boolean doAccessibleAction(int i)
        {
            // Action 0 is the only action; it follows the anchor's href and target through the
            // DocView.
            if (i != 0) return false;
            docView.followLink(anchor.getHref(), anchor.getTarget());
            return true;
        }

        public String getAccessibleActionDescription(int i)
        {
            return i == 0 ? anchor.getHref() : null;
        }

        public Object getAccessibleActionObject(int i)
        {
            return i == 0 ? anchor.getDDocument().resolveUrl(anchor.getHref()) : null;
        }

        public Object getAccessibleActionAnchor(int i)
        {
            // Cuts the link's characters out of the current DocText's string; for example, start 4
            // and end 9 give five characters.
            return i == 0 ? text.text.substring(start, end) : null;
        }

        public int getStartIndex() { return start; }
        public int getEndIndex() { return end; }
        /**
         * A link stays valid only while it belongs to the cached DocText. Once the text is rebuilt
         * for a new document, the old links report false.
         */
        public boolean isValid() { return text != null && text.links.contains(this); }
    }

    /** The text of the document's body, with its runs and links. */
    private class DocText implements AccessibleHypertext
    {
        final DDocument doc;
        final String text;
        final Vector runs = new Vector();
        final Vector links = new Vector();

        DocText(DDocument doc)
        {
            this.doc = doc;
            StringBuffer sb = new StringBuffer();
            DElement body = doc.getBody();
            // Falls back to the document element when there is no body.
            collect(body != null ? body : doc.getDocumentDElement(), sb);
            text = sb.toString();
        }

        private void collect(DNode n, StringBuffer sb)
        {
            if (n == null) return;
            if (n.getNodeType() == DNode.TEXT_NODE) {
                String s = n.getNodeValue();
                // Empty text nodes add nothing and get no run.
                if (s == null || s.length() == 0) return;
                if (s.trim().length() == 0) {
                    // whitespace between tags counts as one space
                    if (sb.length() > 0 && sb.charAt(sb.length() - 1) != ' ') sb.append(' ');
                    // No run is recorded here, so the collapsed space maps to no node.
                    return;
                }
                // The value is appended whole, with its leading and trailing whitespace, so index
                // i in the text is character i - start of the node.
                Run r = new Run();
                r.node = n;
                r.start = sb.length();
                r.length = s.length();
                runs.addElement(r);
                sb.append(s);
                return;
            }
            String tag = n.getNodeName();
            // Script and style elements are skipped with all their children, so they give no text,
            // runs or links.
            if ("script".equals(tag) || "style".equals(tag)) return;
            // The offset is taken before the children, so a link spans exactly the text its
            // descendants produced.
            int start = sb.length();
            for (DNode c = n.getFirstDChild(); c != null; c = c.getNextDSibling()) collect(c, sb);
            // Anchors without an href, or whose content produced no text, get no link. Because a
            // link is added after its children, nested anchors are listed inner first, and links
            // are ordered by where they end.
            if (n instanceof DAnchorElement && ((DAnchorElement)n).getHref() != null
                && sb.length() > start)
            {
                links.addElement(new Link((DAnchorElement)n, start, sb.length()));
            }
        }

        public int getLinkCount() { return links.size(); }

        public AccessibleHyperlink getLink(int i)
        {
            return i >= 0 && i < links.size() ? (AccessibleHyperlink)links.elementAt(i) : null;
        }

        public int getLinkIndex(int charIndex)
        {
            for (int i = 0; i < links.size(); i++) {
                Link l = (Link)links.elementAt(i);
                // Linear scan in which the first containing link wins, with end exclusive; a link
                // spanning 10 to 15 matches indexes 10 through 14.
                if (charIndex >= l.start && charIndex < l.end) return i;
            }
            return -1;
        }

        private Run runAt(int index)
        {
            for (int i = 0; i < runs.size(); i++) {
                Run r = (Run)runs.elementAt(i);
                // An index on a collapsed whitespace space lies in no run and gives null.
                if (index >= r.start && index < r.start + r.length) return r;
            }
            return null;
        }

        public int getIndexAtPoint(Point p)
        {
            // The point is in panel coordinates, and adding the scroll offsets turns it into
            // document coordinates for the node lookup.
            DNode n = docView.nodeAt(p.x + docView.getScrollX(), p.y + docView.getScrollY());
            for (int i = 0; i < runs.size(); i++) {
                Run r = (Run)runs.elementAt(i);
                // Resolves to the first character of the node's run, not to the character under
                // the point. The result is -1 when the node has no run.
                if (r.node == n) return r.start;
            }
            return -1;
        }

        public Rectangle getCharacterBounds(int i)
        {
            Run r = runAt(i);
            if (r == null) return null;
            // Asks for one character by node-relative offsets; index 27 in a run starting at 20
            // asks for characters 7 to 8 of that node.
            Rectangle b = docView.getTextBounds(r.node, i - r.start, i - r.start + 1);
            // Converts document coordinates back to panel coordinates, the inverse of the shift in
            // getIndexAtPoint.
            if (b != null) b.translate(-docView.getScrollX(), -docView.getScrollY());
            return b;
        }

        public int getCharCount() { return text.length(); }
        public int getCaretPosition() { return -1; }

        private BreakIterator breaker(int part)
        {
            switch (part) {
                case AccessibleText.CHARACTER: return BreakIterator.getCharacterInstance();
                case AccessibleText.WORD: return BreakIterator.getWordInstance();
                case AccessibleText.SENTENCE: return BreakIterator.getSentenceInstance();
            }
            // Any other part, such as LINE, gives null, so the get...Index methods return null for
            // it.
            return null;
        }

        public String getAtIndex(int part, int index)
        {
            BreakIterator b = breaker(part);
            if (b == null || index < 0 || index >= text.length()) return null;
            b.setText(text);
            // following gives the boundary after index, and previous steps back to the boundary at
            // or before it, so the result is the whole unit that contains index.
            int end = b.following(index);
            int start = b.previous();
            return text.substring(start, end);
        }

        public String getAfterIndex(int part, int index)
        {
            BreakIterator b = breaker(part);
            if (b == null || index < 0 || index >= text.length()) return null;
            b.setText(text);
            int start = b.following(index);
            // Nothing follows the unit that holds the last characters.
            if (start == BreakIterator.DONE || start >= text.length()) return null;
            int end = b.following(start);
            return text.substring(start, end == BreakIterator.DONE ? text.length() : end);
        }

        public String getBeforeIndex(int part, int index)
        {
            BreakIterator b = breaker(part);
            if (b == null || index <= 0 || index > text.length()) return null;
            b.setText(text);
            // end is the last boundary before index and start the one before that. For example, in
            // "ab cd" the word boundaries are 0, 2, 3 and 5, so index 4 gives 2 to 3, the space.
            int end = b.preceding(index);
            if (end == BreakIterator.DONE) return null;
            int start = b.previous();
            return start == BreakIterator.DONE ? null : text.substring(start, end);
        }

        public AttributeSet getCharacterAttribute(int i) { return new SimpleAttributeSet(); }

        public int getSelectionStart()
        {
            String s = getSelectedText();
            // Offset of the first occurrence of the selected string in the text, or -1 when
            // nothing is selected or the string is not found.
            return s == null ? -1 : text.indexOf(s);
        }

        public int getSelectionEnd()
        {
            int start = getSelectionStart();
            return start < 0 ? -1 : start + getSelectedText().length();
        }

        public String getSelectedText()
        {
            String s = docView.getSelectedText();
            // An empty selection counts as no selection.
            return s == null || s.length() == 0 ? null : s;
        }
    }
}

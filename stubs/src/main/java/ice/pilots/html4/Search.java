// Stand-in for the rendering engine's find in page: finds the search text in the document's text
// (text nodes in document order, within one node; a space in the search text matches any run of
// white space), selects and scrolls to each match in turn, and counts and highlights all matches.
package ice.pilots.html4;

import java.awt.Rectangle;
import java.util.Vector;

public class Search {
    private final ThePilot pilot;
    private String text;
    private boolean matchCase, wholeWord, highlight;
    /** Matches as {node, start, end}, found for doc; null when they must be found again. */
    private Vector matches;
    private DDocument doc;
    /** Index of the selected match; -1 before the first (and after the end). */
    private int pos = -1;
    private boolean highlighted;

    public Search(ThePilot pilot) { this.pilot = pilot; }

    public void setSearchText(String t) {
        if (t == null ? text != null : !t.equals(text)) restart();
        text = t;
    }

    public String getSearchText() { return text; }

    public void setMatchCase(boolean b) {
        if (b != matchCase) restart();
        matchCase = b;
    }

    public boolean getMatchCase() { return matchCase; }

    public void setWholeWordSearch(boolean b) {
        if (b != wholeWord) restart();
        wholeWord = b;
    }

    public boolean getWholeWordSearch() { return wholeWord; }

    public void setHightlightSearches(boolean b) {
        highlight = b;
        if (!b) clearHighlights();
    }

    public boolean isHighlightSearches() { return highlight; }

    /** Selects the next match; false (and back before the first) after the last. */
    public boolean findNext() {
        Vector m = matches();
        if (pos + 1 >= m.size()) {
            pos = -1;
            return false;
        }
        select(++pos);
        return true;
    }

    /** Selects the previous match; false (and back after the last) before the first. */
    public boolean findPrevious() {
        Vector m = matches();
        int p = pos < 0 ? m.size() - 1 : pos - 1;
        if (p < 0) {
            pos = -1;
            return false;
        }
        select(pos = p);
        return true;
    }

    /**
     * Counts the matches, highlights them all when highlighting is on, and with moveToFirst
     * selects the first.
     */
    public int searchDocument(boolean moveToFirst) {
        Vector m = matches();
        clearHighlights();
        DocPaneXml pane = pilot.getDocPane();
        if (highlight && pane != null && m.size() > 0) {
            for (int i = 0; i < m.size(); i++) {
                Object[] r = (Object[]) m.elementAt(i);
                pane.addHighlight((DNode) r[0], ((Integer) r[1]).intValue(), ((Integer) r[2]).intValue());
            }
            highlighted = true;
        }
        if (moveToFirst && m.size() > 0) select(pos = 0);
        return m.size();
    }

    public void dispose() {
        clearHighlights();
        matches = null;
        pos = -1;
    }

    private void restart() {
        clearHighlights();
        matches = null;
        pos = -1;
    }

    private void clearHighlights() {
        DocPaneXml pane = pilot.getDocPane();
        if (highlighted && pane != null) pane.clearHighlights();
        highlighted = false;
    }

    private void select(int i) {
        DocPaneXml pane = pilot.getDocPane();
        if (pane == null) return;
        Object[] r = (Object[]) matches.elementAt(i);
        DNode n = (DNode) r[0];
        int start = ((Integer) r[1]).intValue(), end = ((Integer) r[2]).intValue();
        pane.setSelection(n, start, n, end);
        Rectangle b = pane.getTextBounds(n, start, end);
        if (b != null) pane.scrollIntoView(b);
    }

    /** The matches in the pilot's current document, found again when the document changed. */
    private Vector matches() {
        DDocument d = pilot.getDDocument();
        if (matches == null || d != doc) {
            matches = new Vector();
            doc = d;
            pos = -1;
            if (d != null && text != null && text.trim().length() > 0) collect(d, matches);
        }
        return matches;
    }

    private void collect(DNode n, Vector out) {
        if (n instanceof DElement) {
            String tag = ((DElement) n).getTagName();
            if (tag.equals("head") || tag.equals("script") || tag.equals("style") || tag.equals("title")
                    || tag.equals("textarea") || tag.equals("select")) return;
        } else if (n.getNodeType() == DNode.TEXT_NODE && n.text != null) {
            String s = n.text;
            for (int i = 0; i < s.length(); ) {
                int end = matchAt(s, i);
                if (end > i) {
                    out.addElement(new Object[] { n, Integer.valueOf(i), Integer.valueOf(end) });
                    i = end;
                } else {
                    i++;
                }
            }
        }
        for (DNode c = n.firstChild; c != null; c = c.nextSibling) collect(c, out);
    }

    /** The end of a match of the search text at i in s, or -1. */
    private int matchAt(String s, int i) {
        String t = text.trim();
        if (wholeWord && i > 0 && isWordChar(s.charAt(i - 1))) return -1;
        int j = i;
        for (int k = 0; k < t.length(); k++) {
            char c = t.charAt(k);
            if (Character.isWhitespace(c)) {
                if (j >= s.length() || !Character.isWhitespace(s.charAt(j))) return -1;
                while (j < s.length() && Character.isWhitespace(s.charAt(j))) j++;
                while (k + 1 < t.length() && Character.isWhitespace(t.charAt(k + 1))) k++;
                continue;
            }
            if (j >= s.length()) return -1;
            char d = s.charAt(j++);
            if (c != d && (matchCase || (Character.toLowerCase(c) != Character.toLowerCase(d)
                    && Character.toUpperCase(c) != Character.toUpperCase(d)))) return -1;
        }
        if (wholeWord && j < s.length() && isWordChar(s.charAt(j))) return -1;
        return j;
    }

    private static boolean isWordChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_';
    }
}

/*
 * Breaks a fixed text into lines that fit a pixel width, and uses those lines both to size the
 * canvas and to paint it. getLines does all the breaking. getPreferredSize and paint each call it
 * again with the current font metrics, so the size and the drawing always agree. A 2-pixel margin
 * is kept on every side.
 */
package ice.browser;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A label that shows its text in lines no wider than a given width in pixels, broken between
 * words. A word wider than the width stands on a line of its own.
 */
public class MultiLabel extends Canvas {

    private final String text;
    private final int maxWidth;

    public MultiLabel(String text, int maxWidth) {
        this.text = text;
        this.maxWidth = maxWidth;
        setFont(new Font("Dialog", Font.PLAIN, 12));
    }

    /**
     * The text broken into lines that fit the width with the given metrics.
     */
    Vector getLines(FontMetrics fm) {
        Vector lines = new Vector();
        // Returning the delimiters makes each space and newline a token of its own. Spaces then
        // stay inside a line, and a newline can force a break.
        StringTokenizer st = new StringTokenizer(text, " \n", true);
        StringBuffer line = new StringBuffer();
        while (st.hasMoreTokens()) {
            String word = st.nextToken();
            if (word.equals("\n")) {
                // A newline ends the line even when it is empty, so blank lines in the text become
                // empty strings.
                lines.addElement(line.toString().trim());
                line.setLength(0);
                continue;
            }
            String candidate = line.toString() + word;
            // Width is measured on the trimmed candidate. Example, width 50: "ab" and then " "
            // fit, but if "ab cd" is 55 pixels, "ab" is stored and "cd" starts the next line. An
            // empty line always takes the token, which gives a too-wide word a line of its own.
            if (line.length() > 0 && fm.stringWidth(candidate.trim()) > maxWidth) {
                lines.addElement(line.toString().trim());
                line.setLength(0);
                // A space that would overflow is dropped rather than starting the new line.
                if (word.equals(" ")) continue;
            }
            line.append(word);
        }
        // Leftover text is kept only if it is not blank, so text ending in a newline gives no
        // extra line.
        if (line.toString().trim().length() > 0) lines.addElement(line.toString().trim());
        return lines;
    }

    public Dimension getPreferredSize() {
        FontMetrics fm = getFontMetrics(getFont());
        Vector lines = getLines(fm);
        int w = 0;
        for (int i = 0; i < lines.size(); i++)
            w = Math.max(w, fm.stringWidth((String) lines.elementAt(i)));
        // The 4 adds the 2-pixel margin on both sides; empty text gives a 4 by 4 size.
        return new Dimension(w + 4, lines.size() * fm.getHeight() + 4);
    }

    public void paint(Graphics g) {
        FontMetrics fm = g.getFontMetrics(getFont());
        g.setFont(getFont());
        Vector lines = getLines(fm);
        // The first baseline lies one ascent below the top margin, and each later one is one font
        // height further down.
        int y = 2 + fm.getAscent();
        for (int i = 0; i < lines.size(); i++) {
            g.drawString((String) lines.elementAt(i), 2, y);
            y += fm.getHeight();
        }
    }
}

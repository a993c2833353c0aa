// Stand-in for the rendering engine's layout box of a run of text on one line.
package ice.pilots.html4;

import java.awt.Color;
import java.awt.Font;

public class TextBox extends CSSBox {
    public String text;
    public DNode textNode;
    /** Offset of this run in the text node's text. */
    public int offset;
    public Font font;
    public Color color;
    public int ascent;
    boolean underline;
    /** A list item's marker (no document text). */
    boolean marker;
    /** Width of the space after this word on its line (0 at a line's end). */
    int trail;

    public TextBox(CSSLayout layout, DNode textNode, String text, int offset) {
        super(layout, null);
        this.textNode = textNode;
        this.text = text;
        this.offset = offset;
    }
}

// Stand-in for the rendering engine's computed style of a box: font, colours, background.
package ice.pilots.html4;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;

public class CSSAttribs {
    public Font font;
    public Color color = Color.black;
    public Color background;
    public Image backgroundImage;

    public CSSAttribs(Font font) { this.font = font; }

    /** The style's font if it can show the text, else a logical font that can. */
    public Font getTestedFont(String text) {
        if (text == null || font.canDisplayUpTo(text) < 0) return font;
        Font f = new Font("Dialog", font.getStyle(), font.getSize());
        return f.canDisplayUpTo(text) < 0 ? f : font;
    }

    public Color getBackgroundColor() { return background; }
    public Object getBackgroundImage() { return backgroundImage; }
}

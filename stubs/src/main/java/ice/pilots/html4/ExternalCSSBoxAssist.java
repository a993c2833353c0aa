// Stand-in for the rendering engine's hook for painting: an assist named by the system property
// ice.pilots.html4.boxAssist is called for each text, image and anchor box painted.
package ice.pilots.html4;

import java.awt.Graphics;

public interface ExternalCSSBoxAssist {
    void addonTextProcessing(Graphics g, TextBox textBox, int contentWidth, int contentHeight, int startingOffset);
    void addonImageProcessing(Graphics g, ObjectBox objectBox);
    void addonAnchorProcessing(Graphics g, CSSBox anchorBox);
}

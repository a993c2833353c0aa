/*
 * Supplies font metrics without a screen by asking the Graphics2D of a 1x1 off-screen RGB image,
 * which is created once in the constructor and reused for every getFontMetrics call.
 */
package ice.pilots.html4;

import ice.debug.Debug;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class HeadlessJavaFontProvider extends JavaFontProvider {

    private Graphics2D metricsProvider;

    public HeadlessJavaFontProvider() {
        super();
        try {
            metricsProvider = (Graphics2D) new BufferedImage(1,1, BufferedImage.TYPE_INT_RGB).getGraphics();
        } catch (Exception e) {
            if (Debug.trace) Debug.trace("Exception loading HeadlessFontProvider: " + e);
        }
    }

    public FontMetrics getFontMetrics(Font font) {
        return metricsProvider.getFontMetrics(font);
    }
}

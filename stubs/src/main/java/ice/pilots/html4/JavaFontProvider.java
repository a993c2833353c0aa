// Stand-in for the rendering engine's font measuring: font metrics from the AWT toolkit; when
// java.awt.headless is true the layout uses HeadlessJavaFontProvider (loaded by name) instead.
package ice.pilots.html4;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Toolkit;

public class JavaFontProvider {
    private static JavaFontProvider provider;

    public JavaFontProvider() { }

    public static synchronized JavaFontProvider getProvider() {
        if (provider == null) {
            if (java.awt.GraphicsEnvironment.isHeadless()) {
                try {
                    provider = (JavaFontProvider) Class.forName("ice.pilots.html4.HeadlessJavaFontProvider")
                        .getDeclaredConstructor().newInstance();
                } catch (Exception e) { ice.debug.Debug.ex(e); }
            }
            if (provider == null) provider = new JavaFontProvider();
        }
        return provider;
    }

    public FontMetrics getFontMetrics(Font f) {
        return Toolkit.getDefaultToolkit().getFontMetrics(f);
    }
}

// Stand-in for the rendering engine's AWT component factory: makes the plain AWT document pane.
package ice.pilots.html4.awt;

import ice.pilots.html4.ComponentFactory;
import ice.pilots.html4.DocPaneXml;

public class TheFactory extends ComponentFactory {
    public DocPaneXml createDocPane() { return new AwtDocPane(); }
}

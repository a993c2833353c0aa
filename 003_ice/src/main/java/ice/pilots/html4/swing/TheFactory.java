/*
 * Component factory whose createDocPane returns a new DocView, built with this factory, on every
 * call.
 */
package ice.pilots.html4.swing;

import ice.pilots.html4.ComponentFactory;
import ice.pilots.html4.DocPaneXml;

/**
 * The Swing component factory of the HTML pilot: its document pane is a DocView.
 */
public class TheFactory extends ComponentFactory
{
    public DocPaneXml createDocPane()
    {
        return new DocView(this);
    }
}

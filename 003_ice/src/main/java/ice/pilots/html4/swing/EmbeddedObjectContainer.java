package ice.pilots.html4.swing;

import ice.pilots.html4.EmbeddedObject;

import javax.swing.JPanel;

/**
 * Holds the component of an embedded object (an iframe's viewport) inside the document panel.
 */
class EmbeddedObjectContainer extends JPanel
{
    final EmbeddedObject embedded;

    EmbeddedObjectContainer(EmbeddedObject embedded)
    {
        this.embedded = embedded;
    }
}

// Stand-in for the rendering engine's layout of an embedded object's container: its one child
// fills it.
package ice.storm;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

public class ViewportLayoutManager implements LayoutManager {
    private final Object embedded;

    public ViewportLayoutManager(Object embedded) { this.embedded = embedded; }

    public void addLayoutComponent(String name, Component comp) { }
    public void removeLayoutComponent(Component comp) { }

    public Dimension preferredLayoutSize(Container parent) { return parent.getSize(); }
    public Dimension minimumLayoutSize(Container parent) { return new Dimension(0, 0); }

    public void layoutContainer(Container parent) {
        Dimension d = parent.getSize();
        for (int i = 0; i < parent.getComponentCount(); i++)
            parent.getComponent(i).setBounds(0, 0, d.width, d.height);
    }
}

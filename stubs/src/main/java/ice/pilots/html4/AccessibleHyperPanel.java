// Stand-in for the rendering engine's screen reader (JAWS) accessibility: a plain AccessibleContext
// over the pane's own, answering for the document's pilot.
package ice.pilots.html4;

import java.util.Locale;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleStateSet;

public class AccessibleHyperPanel extends AccessibleContext {
    private final ThePilot pilot;
    private final AccessibleContext parent;

    public AccessibleHyperPanel(ThePilot pilot, AccessibleContext parent, ScreenReaderStatusComponent status) {
        this.pilot = pilot;
        this.parent = parent;
    }

    public String getAccessibleName() {
        String n = super.getAccessibleName();
        if (n == null && pilot != null && pilot.getDDocument() != null) n = pilot.getDDocument().getTitle();
        return n != null ? n : parent.getAccessibleName();
    }

    public AccessibleRole getAccessibleRole() { return parent.getAccessibleRole(); }
    public AccessibleStateSet getAccessibleStateSet() { return parent.getAccessibleStateSet(); }
    public int getAccessibleIndexInParent() { return parent.getAccessibleIndexInParent(); }
    public int getAccessibleChildrenCount() { return parent.getAccessibleChildrenCount(); }
    public Accessible getAccessibleChild(int i) { return parent.getAccessibleChild(i); }
    public Locale getLocale() { return parent.getLocale(); }
}

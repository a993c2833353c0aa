// Stand-in for the rendering engine's document access: selection by word (mode 2) or by
// paragraph (mode 0) at a point of the pane.
package ice.pilots.html4;

public class Html4DocumentAccess {
    private final ThePilot pilot;

    public Html4DocumentAccess(Object pilot) { this.pilot = (ThePilot) pilot; }

    /** Selects the word (mode 2) or the block (mode 0) at the pane point (x, y). */
    public void setSelection(int mode, int x, int y) {
        DocPaneXml p = pilot.getDocPane();
        if (p != null) p.selectAt(mode, x + p.getScrollX(), y + p.getScrollY());
    }
}

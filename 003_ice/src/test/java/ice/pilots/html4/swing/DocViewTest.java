/*
 * Swing tests of DocView. load renders a page through StormBase with the swing toolkit and polls
 * until the pilot is ThePilot. It drains the event queue around a short pause and returns the
 * DocView. The tests then use its package-visible fields (vbar, hbar, docPanel,
 * validateTreeNesting) and static accessibility switches to check scrolling, the bars of a short
 * page shown off screen, and the Java accessibility text of links. frames() is shared with
 * FormsTest so that pages show in a real JFrame.
 */
package ice.pilots.html4.swing;

import static org.junit.Assert.*;

import ice.pilots.html4.ThePilot;
import ice.storm.StormBase;
import ice.storm.Viewport;
import ice.storm.ViewportCallback;

import java.awt.Container;
import java.awt.EventQueue;
import java.awt.event.MouseWheelEvent;
import java.io.File;
import java.nio.file.Files;

import javax.accessibility.AccessibleHypertext;
import javax.swing.JFrame;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DocViewTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Set by the engine's listener on another thread and read by the test thread, hence volatile.
     * Any property change whose new value is "error" sets it.
     */
    volatile boolean failed;

    /** A callback that shows each top-level viewport in a 400x300 JFrame. */
    static ViewportCallback frames() {
        // Only createTopLevelContainer does any work. The frame is made visible before its content
        // pane is returned, so the viewport lays out in a shown 400x300 window.
        return new ViewportCallback() {
            public void init(StormBase b) { }
            public Container createTopLevelContainer(Viewport vp) {
                JFrame fr = new JFrame();
                fr.setSize(400, 300);
                fr.setVisible(true);
                return fr.getContentPane();
            }
            public void disposeTopLevelContainer(Viewport vp) { }
            public void processViewportMessage(Viewport vp, String m, Object a, Object v) { }
            public boolean allowScriptClose(Viewport vp, boolean s) { return true; }
            public long getMaxScriptRunningTime() { return 0; }
            public boolean interruptLongRunningScript(Viewport vp, long t) { return false; }
        };
    }

    /** Loads the page with the swing toolkit, in a JFrame when framed; the document's DocView. */
    DocView load(String html, final boolean framed) throws Exception {
        File f = tmp.newFile();
        Files.write(f.toPath(), html.getBytes("UTF-8"));
        StormBase base = new StormBase();
        base.setComponentToolkitName("swing");
        // Unframed loads get no callback and no window, which is the off-screen case in
        // layoutOffScreenHidesTheBars.
        if (framed) base.setViewportCallback(frames());
        base.addPropertyChangeListener(e -> {
            if ("error".equals(e.getNewValue())) failed = true;
        }, null);
        Viewport vp = base.renderContent(f.toURI().toString(), null, "main");
        // Polls up to 10 s (100 x 100 ms) for the HTML pilot. If it never comes, the cast in the
        // return fails.
        for (int i = 0; i < 100 && !(vp.getPilot() instanceof ThePilot); i++) Thread.sleep(100);
        // Draining the event queue, pausing and draining again lets the layout and paint events
        // posted during loading finish before any assertion.
        EventQueue.invokeAndWait(() -> { });
        Thread.sleep(500);
        EventQueue.invokeAndWait(() -> { });
        assertFalse("the page failed to show", failed);
        return (DocView) ((ThePilot) vp.getPilot()).getDocPane();
    }

    @Test
    public void scrollsByTheBarAndTheWheel() throws Exception {
        StringBuilder sb = new StringBuilder("<html><body>");
        for (int i = 0; i < 100; i++) sb.append("<p>Line ").append(i).append("</p>");
        final DocView dv = load(sb + "</body></html>", true);
        EventQueue.invokeAndWait(() -> {
            // A hundred paragraphs overflow the 300-pixel frame, so the vertical bar must be
            // shown.
            assertTrue(dv.vbar.isVisible());
            dv.vbar.setValue(200);
            assertEquals(200, dv.getScrollY());
            // One notch of unit scrolling, 3 units down. The test expects it to move the view 60
            // pixels, from 200 to 260, and the bar to follow.
            dv.docPanel.dispatchEvent(new MouseWheelEvent(dv.docPanel, MouseWheelEvent.MOUSE_WHEEL,
                System.currentTimeMillis(), 0, 10, 10, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, 1));
            assertEquals(260, dv.getScrollY());
            assertEquals(260, dv.vbar.getValue());
        });
    }

    /** Off screen a short page hides the bars: PanePanel.validateTree runs outside any validation. */
    @Test
    public void layoutOffScreenHidesTheBars() throws Exception {
        DocView dv = load("<html><body><p>Short</p></body></html>", false);
        assertFalse(dv.vbar.isVisible());
        assertFalse(dv.hbar.isVisible());
        // The nesting counter must be back at zero, so no validateTree call is still counted as
        // running.
        assertEquals(0, dv.validateTreeNesting);
    }

    @Test
    public void javaAccessibilityExposesTheLinks() throws Exception {
        final DocView dv = load("<html><body><p>See <a href='a.html'>one</a> and <a href='b.html'>two</a>.</p>"
            + "</body></html>", false);
        // These switches are static and shared by every test, so the old values are restored in
        // finally.
        String old = DocView.accessibility;
        DocView.accessibility = DocView.ACCESSIBILITY_JAVA;
        DocView.isAccessible = true;
        try {
            AccessibleHypertext t = (AccessibleHypertext) dv.docPanel.getAccessibleContext().getAccessibleText();
            // The whole paragraph is one sentence; trimmed, it is the text without the markup.
            String text = t.getAtIndex(javax.accessibility.AccessibleText.SENTENCE, 0);
            assertEquals("See one and two.", text.trim());
            assertEquals(2, t.getLinkCount());
            // Any offset inside "two" maps to the second link, index 1. Offset 0 ("S") lies in no
            // link and gives -1.
            assertEquals(1, t.getLinkIndex(text.indexOf("two")));
            assertEquals(-1, t.getLinkIndex(0));
            // The action description is the href as written, not resolved.
            assertEquals("a.html", t.getLink(0).getAccessibleActionDescription(0));
            // Following the link loads asynchronously, so the location is polled up to 5 s for
            // b.html.
            t.getLink(1).doAccessibleAction(0);
            Viewport vp = ((ThePilot) dv.getPilot()).getViewport();
            for (int i = 0; i < 50 && !vp.getLocation().endsWith("/b.html"); i++) Thread.sleep(100);
            assertTrue(vp.getLocation(), vp.getLocation().endsWith("/b.html"));
        } finally {
            DocView.accessibility = old;
            DocView.isAccessible = false;
        }
    }
}

/*
 * Loads a two-frame frameset and waits until both frames have rendered. It then drives a
 * SearchHelper over the top viewport and checks the calls it makes to a recording listener. Events
 * are strings such as "2:4" (status and match count), "enabled false" or "reset 3". They are
 * cleared after each check, so each assertion sees only its own steps. Rendering the same URL
 * again checks that the helper, still bound to the top viewport, follows the reloaded frames.
 */
package ice.ri.common.search;

import static org.junit.Assert.*;

import ice.pilots.html4.ThePilot;
import ice.storm.StormBase;
import ice.storm.Viewport;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SearchHelperTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    final Vector<String> events = new Vector<>();

    @Test
    public void searchesAllFramesOfAFrameset() throws Exception {
        File dir = tmp.getRoot();
        write(dir, "frameset.html", "<html><frameset cols='50%,50%'><frame src='a.html' name='a'>"
            + "<frame src='b.html' name='b'></frameset></html>");
        write(dir, "a.html", "<html><body><p>Apple apple pineapple</p></body></html>");
        write(dir, "b.html", "<html><body><p>An apple a day</p></body></html>");

        StormBase base = new StormBase();
        final Set<Viewport> framesDone = new HashSet<>();
        // Only viewports with a parent count, which are the two frames; the frameset's own
        // rendering is ignored. notifyAll wakes awaitFrames.
        base.addPropertyChangeListener(e -> {
            Viewport v = (Viewport) e.getSource();
            if ("contentRendering".equals(e.getPropertyName()) && "finished".equals(e.getNewValue())
                    && v.getParent() != null)
                synchronized (framesDone) { framesDone.add(v); framesDone.notifyAll(); }
        }, null);
        String url = new File(dir, "frameset.html").toURI().toString();
        Viewport top = base.renderContent(url, null, "main");
        awaitFrames(framesDone);

        SearchHelper helper = new SearchHelper(top);
        helper.init();
        helper.addSearchStatusEventListener(new SearchStatusEventListener() {
            public void setSearchStatusMessage(int status, int n) { events.add(status + ":" + n); }
            public void setSearchEnabled(boolean b) { events.add("enabled " + b); }
            public void reset(int signal) { events.add("reset " + signal); }
        });

        helper.setSearchText("apple");           // Apple, apple, pine-apple + apple
        helper.setCaseSensitiveEnabled(true);    // apple, pine-apple + apple
        helper.setWordSearchEnabled(true);       // apple + apple
        helper.setHighlighted(true);
        // One report per setting change: 4 matches, then 3 when case must match, then 2 as whole
        // words, then 2 again when highlighting is switched on.
        assertEquals("[2:4, 2:3, 2:2, 2:2]", events.toString());
        events.clear();

        // each frame's first match is selected; next goes on to frame b's, then ends and wraps
        helper.findNext();
        Viewport b = top.findViewportByName("b");
        assertEquals("apple", ((ThePilot) b.getPilot()).getDocPane().getSelectedText());
        helper.findNext();
        helper.findPrevious();
        // Moving into frame b reports 2:0. The next findNext and the findPrevious each report 1:0.
        assertEquals("[2:0, 1:0, 1:0]", events.toString());
        events.clear();

        helper.setSearchText("banana");
        helper.findNext();
        // With no match, setSearchText and findNext each report 0:0.
        assertEquals("[0:0, 0:0]", events.toString());
        events.clear();

        // after a reload the frames' renderings reach the helper through the top viewport
        framesDone.clear();
        base.renderContent(url, null, "main");
        awaitFrames(framesDone);
        // The reload disables search, resets with signal 3 and enables search again, without the
        // listener being added again.
        assertEquals("[enabled false, reset 3, enabled true]", events.toString());
        events.clear();
        helper.setSearchText("day");
        // The new text is searched at once and gives one match, in frame b.
        assertEquals("[2:1]", events.toString());
        // b is looked up again because the reload may have replaced the frame's viewport.
        b = top.findViewportByName("b");
        assertEquals("day", ((ThePilot) b.getPilot()).getDocPane().getSelectedText());
        // A match also makes its frame the base's active viewport.
        assertSame(b, base.getActiveViewport());
        base.dispose();
    }

    /**
     * Waits on the set's monitor in 200 ms slices, up to 20 s, for both frames. wait releases the
     * lock so the listener can add to the set and notify.
     */
    static void awaitFrames(Set<Viewport> framesDone) throws InterruptedException {
        synchronized (framesDone) {
            for (long end = System.currentTimeMillis() + 20000; framesDone.size() < 2 && System.currentTimeMillis() < end; )
                framesDone.wait(200);
        }
        assertEquals(2, framesDone.size());
    }

    static void write(File dir, String name, String text) throws Exception {
        Files.write(new File(dir, name).toPath(), text.getBytes("UTF-8"));
    }
}

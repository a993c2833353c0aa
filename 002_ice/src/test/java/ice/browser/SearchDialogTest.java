/*
 * Drives the find-in-page dialog on a rendered page while the dialog runs on its own thread.
 * Helpers find components by class and label, poll for a showing dialog by title, and queue button
 * presses on the event thread. The page holds "Apple apple pineapple". With whole words on,
 * pineapple never matches, so two presses select the two words and a third brings up the not-found
 * dialog. After Match case is turned on, only the lowercase word is found.
 */
package ice.browser;

import static org.junit.Assert.*;

import ice.pilots.html4.ThePilot;
import ice.storm.StormBase;
import ice.storm.Viewport;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** Find in page: Find Next steps through the matches with the dialog's options, and says when none is left. */
public class SearchDialogTest {

    /**
     * Depth-first search: a label is read only from a Button or Checkbox, so other components
     * match only when label is null.
     */
    static Component find(Container c, Class type, String label) {
	for (Component k : c.getComponents()) {
	    if (type.isInstance(k) && (label == null || label.equals(k instanceof Button ? ((Button) k).getLabel()
		: k instanceof Checkbox ? ((Checkbox) k).getLabel() : null))) return k;
	    if (k instanceof Container && (k = find((Container) k, type, label)) != null) return k;
	}
	return null;
    }

    /**
     * Polls up to 100 times, 50 ms apart. Passing the search dialog as not tells it apart from the
     * not-found dialog, which has the same title.
     */
    static Dialog dialog(String title, Dialog not) throws Exception {
	for (int i = 0; i < 100; ++i) {
	    for (Window w : Window.getWindows())
		if (w instanceof Dialog && w != not && w.isShowing() && title.equals(((Dialog) w).getTitle())) return (Dialog) w;
	    Thread.sleep(50);
	}
	return null;
    }

    static void press(Component c) {
	// invokeLater is used rather than invokeAndWait because a press may open a modal dialog, and
	// waiting for that would block this thread.
	EventQueue.invokeLater(() -> c.dispatchEvent(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, "")));
    }

    @Test
    public void findNextHonoursTheOptionsAndReportsTheEnd() throws Exception {
	File page = File.createTempFile("find", ".html");
	Files.writeString(page.toPath(), "<html><body><p>Apple apple pineapple</p></body></html>");
	StormBase base = new StormBase();
	Viewport vp = base.renderContent(page.toURI().toString(), null, "w");
	// Waits up to about 5 seconds until the pilot is an HTML pilot with its document built.
	for (int i = 0; i < 100 && !(vp.getPilot() instanceof ThePilot && ((ThePilot) vp.getPilot()).getDDocument() != null); ++i)
	    Thread.sleep(50);
	ThePilot pilot = (ThePilot) vp.getPilot();
	Frame frame = new Frame();
	frame.setBounds(0, 0, 300, 200);
	// Built on a side thread, so this thread can carry on and find the dialog by polling even if
	// showing it blocks.
	new Thread(() -> new SearchDialog(frame, pilot.getSearch())).start();
	Dialog d = dialog("Find", null);
	TextField text = (TextField) find(d, TextField.class, null);
	Button next = (Button) find(d, Button.class, "Find Next");
	EventQueue.invokeAndWait(() -> {
	    text.setText("apple");
	    ((Checkbox) find(d, Checkbox.class, "Whole words only")).setState(true);
	});
	String[] found = new String[2];
	for (int i = 0; i < 2; ++i) {
	    press(next);
	    // An empty task run with invokeAndWait returns only after the queued press has been
	    // handled.
	    EventQueue.invokeAndWait(() -> {});
	    found[i] = pilot.getDocPane().getSelectedText();
	}
	assertArrayEquals(new String[] {"Apple", "apple"}, found);
	press(next);
	// A third match is absent, so a second dialog titled Find appears.
	Dialog notFound = dialog("Find", d);
	assertNotNull("no not-found dialog", notFound);
	press(find(notFound, Button.class, "Close"));
	EventQueue.invokeAndWait(() -> ((Checkbox) find(d, Checkbox.class, "Match case")).setState(true));
	press(next);
	EventQueue.invokeAndWait(() -> {});
	assertEquals("apple", pilot.getDocPane().getSelectedText());
	press(find(d, Button.class, "Cancel"));
	frame.dispose();
    }
}

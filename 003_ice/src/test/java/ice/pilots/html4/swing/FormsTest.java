/*
 * Tests form controls under the swing toolkit. open writes the page, renders it in a DocViewTest
 * frame and records every "location" property change. The page's own location comes first, so a
 * submit shows as the second entry. Each test reaches an element's Swing component through its
 * painter field. It drives the component on the event thread with synthetic mouse and key events,
 * and uses settle to let the effects reach the DOM elements. Every test is bounded at 30 s.
 */
package ice.pilots.html4.swing;

import static org.junit.Assert.*;

import ice.pilots.html4.DDocument;
import ice.pilots.html4.DInputElement;
import ice.pilots.html4.ThePilot;
import ice.storm.StormBase;
import ice.storm.Viewport;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;


import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A form under -t:swing: typing (cut at maxlength), a checkbox clicked, reset, submit with GET; a
 * drop-down list that opens with one click after typing.
 */
public class FormsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Sends a press then a release at (3,3) with button 1 and a click count of 1. Swing buttons
     * act on the release after a press, so no MOUSE_CLICKED is sent.
     */
    static void click(Component c) {
        for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED })
            c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK,
                                           3, 3, 1, false, MouseEvent.BUTTON1));
    }

    /**
     * Three rounds, each waiting for everything queued before it. Events posted by handlers of the
     * previous round also run.
     */
    static void settle() throws Exception {
        for (int i = 0; i < 3; i++) EventQueue.invokeAndWait(() -> { });
    }

    /** Opens the page in a Swing window; the base's location events go to locations. */
    ThePilot open(String html, final Vector locations) throws Exception {
        // A fixed file name is fine because each test gets a fresh temporary folder.
        File f = tmp.newFile("form.html");
        Files.write(f.toPath(), html.getBytes("UTF-8"));
        StormBase base = new StormBase();
        base.setComponentToolkitName("swing");
        base.setViewportCallback(DocViewTest.frames());
        base.addPropertyChangeListener(e -> {
            if ("location".equals(e.getPropertyName())) locations.add(e.getNewValue());
        }, null);
        Viewport vp = base.renderContent(f.toURI().toString(), null, "main");
        // Polls up to 10 s for the HTML pilot. The extra 300 ms and settle let the form components
        // be created and laid out before they are used.
        for (int i = 0; i < 100 && !(vp.getPilot() instanceof ThePilot); i++) Thread.sleep(100);
        Thread.sleep(300);
        settle();
        return (ThePilot) vp.getPilot();
    }

    @Test(timeout = 30000)
    public void typeTickResetAndSubmit() throws Exception {
        final Vector locations = new Vector();
        DDocument doc = open("<html><body><form action='r.html'>"
            + "<input name='q' value='init' maxlength='5'><input type='checkbox' name='c' value='yes'>"
            + "<input type='submit' name='go' value='Send'><input type='reset'></form></body></html>", locations).getDDocument();
        DInputElement q = (DInputElement) doc.getElementByName("q"), c = (DInputElement) doc.getElementByName("c");
        // The casts fix which Swing class the toolkit uses for a text input and for a checkbox.
        final FormInputText text = (FormInputText) q.painter;
        final FormInputCheckbox box = (FormInputCheckbox) c.painter;

        // setText skips typing, yet the field still cuts "hello world" at maxlength 5 to "hello".
        // settle lets that value reach the element.
        EventQueue.invokeAndWait(() -> text.setText("hello world"));
        settle();
        assertEquals("hello", text.getText());
        assertEquals("hello", q.getValue());

        // One press and release must both tick the component and set the element's checked state.
        EventQueue.invokeAndWait(() -> click(box));
        assertTrue(c.getChecked());
        assertTrue(box.isSelected());

        // The reset button is the submit's next sibling. Clicking it restores the initial "init"
        // and clears the box.
        EventQueue.invokeAndWait(() -> click((Component) ((DInputElement) doc.getElementByName("go").getNextDSibling()).painter));
        assertEquals("init", text.getText());
        assertFalse(box.isSelected());

        // The box is ticked and the form submitted in one event-thread task. The query holds q,
        // the ticked c, and the clicked submit's name and value in document order; the nameless
        // reset is absent.
        EventQueue.invokeAndWait(() -> { click(box); click((Component) doc.getElementByName("go").painter); });
        // Submission loads r.html asynchronously, so the loop waits up to 5 s for the second
        // location.
        for (int i = 0; i < 50 && locations.size() < 2; i++) Thread.sleep(100);
        assertTrue(locations.toString(), locations.lastElement().toString().endsWith("/r.html?q=init&c=yes&go=Send"));
    }

    @Test(timeout = 30000)
    public void dropDownOpensAfterTyping() throws Exception {
        final Vector locations = new Vector();
        DDocument doc = open("<html><body><form action='r.html'><input name='q'>"
            + "<select name='s'><option>one<option>two</select><input type='submit' name='go' value='Go'></form></body></html>", locations).getDDocument();
        final FormInputText text = (FormInputText) doc.getElementByName("q").painter;
        final FormSelectChoice choice = (FormSelectChoice) doc.getElementByName("s").painter;
        // A KEY_TYPED 'x' with no key code changes the text as typing would. After it, one click
        // on the list must open its popup.
        EventQueue.invokeAndWait(() -> text.dispatchEvent(new KeyEvent(text, KeyEvent.KEY_TYPED,
            System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, 'x')));
        settle();
        EventQueue.invokeAndWait(() -> click(choice));
        settle();
        assertTrue(choice.isPopupVisible());
        // The second option is picked and the popup closed before submitting. The option has no
        // value attribute, so it submits its text and the query gets s=two.
        EventQueue.invokeAndWait(() -> { choice.setSelectedIndex(1); choice.setPopupVisible(false); });
        EventQueue.invokeAndWait(() -> click((Component) doc.getElementByName("go").painter));
        for (int i = 0; i < 50 && locations.size() < 2; i++) Thread.sleep(100);
        assertTrue(locations.toString(), locations.lastElement().toString().endsWith("/r.html?q=x&s=two&go=Go"));
    }

    /** A text field's client size is its size less the border's insets, the whole size with the border hidden. */
    @Test(timeout = 30000)
    public void clientSizeWithBorderHiddenAndShown() throws Exception {
        final FormInputText text = (FormInputText) open("<html><body><input name='q'></body></html>", new Vector())
            .getDDocument().getElementByName("q").painter;
        EventQueue.invokeAndWait(() -> {
            // With the border hidden, the client area is the whole component.
            text.setBorderVisible(false);
            assertEquals(text.getWidth(), text.getClientWidth());
            assertEquals(text.getHeight(), text.getClientHeight());
            text.setBorderVisible(true);
            // The insets come from the border itself, and the check needs them to be non-zero so
            // the two cases can be told apart.
            java.awt.Insets in = text.getBorder().getBorderInsets(text);
            assertTrue(in.left + in.right > 0);
            assertEquals(text.getWidth() - in.left - in.right, text.getClientWidth());
        });
    }
}

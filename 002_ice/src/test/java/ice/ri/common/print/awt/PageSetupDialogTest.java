/*
 * Runs PageSetupDialog against a rendered page whose title is "Sample Title". show starts a driver
 * thread that waits for a showing dialog and then runs the action on the event thread, while the
 * calling thread sits in showDialog until the dialog is hidden. The helpers find controls by
 * class, by an item they offer or by label. They rely on the components' nesting order, so field
 * and choice positions matter: the margin fields come as top, bottom, left, right. The tests cover
 * OK, Cancel, a bad margin, margin units and the list layout.
 */
package ice.ri.common.print.awt;

import static org.junit.Assert.*;

import ice.ri.common.dialog.awt.DecimalTextField;
import ice.ri.common.dialog.awt.DefaultSettingsDialog;
import ice.ri.common.dialog.awt.ListSettingsDialog;
import ice.ri.common.dialog.awt.WholeNumberTextField;
import ice.storm.StormBase;
import ice.storm.Viewport;
import ice.storm.print.AbstractPageDecoration;
import ice.storm.print.PageNumberPageDecoration;
import ice.storm.print.StormPageFormat;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/** Drives the page setup dialog through its controls while showDialog blocks. */
public class PageSetupDialogTest {

    private static Frame frame;
    private static Viewport viewport;

    @BeforeClass
    public static void loadPage() throws Exception {
        File page = File.createTempFile("pagesetup", ".html");
        page.deleteOnExit();
        Files.writeString(page.toPath(),
            "<html><head><title>Sample Title</title></head><body><p>Text</p></body></html>");
        final Viewport[] rendered = new Viewport[1];
        final CountDownLatch done = new CountDownLatch(1);
        // Waits for the contentLoading property to become finished; the viewport is taken from the
        // event's source.
        PropertyChangeListener listener = evt -> {
            if ("contentLoading".equals(evt.getPropertyName())
                && "finished".equals(evt.getNewValue())) {
                rendered[0] = (Viewport) evt.getSource();
                done.countDown();
            }
        };
        StormBase base = new StormBase();
        base.addPropertyChangeListener(listener, null);
        base.renderContent(page.toURI().toString(), null, "main");
        // Fails after 20 seconds rather than hanging if loading never finishes.
        assertTrue("page not rendered", done.await(20, TimeUnit.SECONDS));
        viewport = rendered[0];
        frame = new Frame();
    }

    private interface Action { void run(Dialog dialog) throws Exception; }

    /** Runs showDialog here and the action on the event thread once the dialog shows. */
    private static StormPageFormat show(PageSetupDialog setup, Action action) throws Throwable {
        Throwable[] failure = new Throwable[1];
        // showDialog blocks the calling thread, so the controls must be driven from another thread
        // that first waits for the dialog to show.
        Thread driver = new Thread(() -> {
            Dialog dialog = null;
            try {
                // Polls every 50 ms. The last showing Dialog among all windows is taken.
                while (dialog == null) {
                    Thread.sleep(50);
                    for (Window w : Window.getWindows()) {
                        if (w instanceof Dialog && w.isShowing()) dialog = (Dialog) w;
                    }
                }
                Dialog shown = dialog;
                // The action runs on the event thread, and invokeAndWait returns only after it has
                // finished.
                EventQueue.invokeAndWait(() -> {
                    try {
                        action.run(shown);
                    } catch (Exception e) {
                        // Checked exceptions are wrapped to fit the Runnable; assertion errors
                        // pass through as they are.
                        throw new RuntimeException(e);
                    }
                });
            } catch (Throwable t) {
                // invokeAndWait wraps what the action throws in InvocationTargetException, so the
                // cause is kept.
                failure[0] = t instanceof InvocationTargetException ? t.getCause() : t;
                // Hiding the dialog lets showDialog return, so a failure is reported instead of
                // blocking until the timeout.
                if (dialog != null) dialog.setVisible(false);
            }
        });
        driver.start();
        StormPageFormat result = setup.showDialog();
        driver.join();
        // The failure is rethrown on the test thread so JUnit sees it.
        if (failure[0] != null) throw failure[0];
        return result;
    }

    private static <T> List<T> find(Container parent, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : parent.getComponents()) {
            if (type.isInstance(c)) found.add(type.cast(c));
            // Children are searched after their container, so the list follows the nesting order.
            if (c instanceof Container) found.addAll(find((Container) c, type));
        }
        return found;
    }

    /** The Choices offering item, in the order they were added. */
    private static List<Choice> choices(Container parent, String item) {
        List<Choice> found = new ArrayList<>();
        for (Choice c : find(parent, Choice.class)) {
            for (int i = 0; i < c.getItemCount(); i++) {
                if (c.getItem(i).equals(item)) {
                    found.add(c);
                    break;
                }
            }
        }
        return found;
    }

    private static void press(Container parent, String label) {
        for (Button b : find(parent, Button.class)) {
            if (b.getLabel().equals(label)) {
                b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, label));
                return;
            }
        }
        // fail throws, so the test stops here when no button has that label.
        fail("no button " + label);
    }

    private static Checkbox checkbox(Container parent, String label) {
        for (Checkbox c : find(parent, Checkbox.class)) {
            if (c.getLabel().equals(label)) return c;
        }
        throw new AssertionError("no checkbox " + label);
    }

    /**
     * The timeout ends the test if the dialog is never closed.
     */
    @Test(timeout = 60000)
    public void okSavesTheControlsIntoACopyOfTheFormat() throws Throwable {
        StormPageFormat original = new StormPageFormat();
        StormPageFormat result = show(new PageSetupDialog(frame, viewport, original), d -> {
            assertTrue(d instanceof DefaultSettingsDialog);
            // The first Choice that offers A4 is taken to be the paper size.
            choices(d, "A4").get(0).select("A4");
            checkbox(d, "Landscape").setState(true);
            // The scale is typed in percent: 150 comes back as 1.5.
            find(d, WholeNumberTextField.class).get(0).setText("150");
            // Position 2 is the left margin, read back as getMargin(2).
            find(d, DecimalTextField.class).get(2).setText("72");
            // Each decoration position offers the same items, so this finds all of them in order.
            List<Choice> positions = choices(d, "Page # of #");
            positions.get(0).select("Title");
            // The first position gives a TOP decoration and the sixth a BOTTOM RIGHT one, as the
            // asserts below check.
            positions.get(5).select("Page # of #");
            press(d, "OK");
        });
        assertNotSame(original, result);
        assertEquals(0, result.getOrientation());
        // A4 landscape puts the 297 mm side across: 297 × 72 / 25.4 ≈ 841.89 points.
        assertEquals(297 * 72 / 25.4, result.getPageWidth(), 0.01);
        assertEquals(1.5, result.getScale(), 1e-9);
        assertEquals(72.0, result.getMargin(2), 1e-9);
        // Decorations are listed in position order, so the title comes first and the page number
        // second.
        assertEquals(2, result.getDecoration().size());
        AbstractPageDecoration title = (AbstractPageDecoration) result.getDecoration().get(0);
        // The title decoration takes its text from the page's title element.
        assertEquals("Sample Title", title.getText(0, 1));
        assertEquals(AbstractPageDecoration.TOP, title.getVerticalAlignment());
        AbstractPageDecoration number = (AbstractPageDecoration) result.getDecoration().get(1);
        assertTrue(number instanceof PageNumberPageDecoration);
        assertEquals(AbstractPageDecoration.BOTTOM, number.getVerticalAlignment());
        assertEquals(AbstractPageDecoration.RIGHT, number.getHorizontalAlignment());
        // The caller's format is untouched.
        assertEquals(1, original.getOrientation());
        assertEquals(1.0, original.getScale(), 0);
        assertTrue(original.getDecoration().isEmpty());
    }

    @Test(timeout = 60000)
    public void cancelKeepsTheFormatAndResetsTheControls() throws Throwable {
        StormPageFormat result = show(new PageSetupDialog(frame, viewport, new StormPageFormat()), d -> {
            WholeNumberTextField scale = find(d, WholeNumberTextField.class).get(0);
            scale.setText("150");
            find(d, DecimalTextField.class).get(2).setText("72");
            checkbox(d, "Landscape").setState(true);
            press(d, "Cancel");
            // Cancel resets the controls to the format: scale 1.0 shows as "100" and Portrait is
            // checked again.
            assertEquals("100", scale.getText());
            assertTrue(checkbox(d, "Portrait").getState());
        });
        // showDialog still returns a format after Cancel, with the default values: margin 36 and
        // orientation 1.
        assertEquals(1.0, result.getScale(), 0);
        assertEquals(36.0, result.getMargin(2), 0);
        assertEquals(1, result.getOrientation());
    }

    @Test(timeout = 60000)
    public void aMarginThatIsNoNumberKeepsItAndTheMarginsParsedAfterIt() throws Throwable {
        StormPageFormat result = show(new PageSetupDialog(frame, viewport, new StormPageFormat()), d -> {
            List<DecimalTextField> margins = find(d, DecimalTextField.class); // top, bottom, left, right
            margins.get(0).setText("10");
            margins.get(1).setText("20");
            margins.get(2).setText("50");
            margins.get(3).setText("abc");
            press(d, "OK");
        });
        // Parsing goes left, right, top, bottom and stops at the first bad value. The left margin
        // typed before the failure is kept, and 10 and 20 are never applied.
        assertEquals(50.0, result.getMargin(2), 0);  // left is parsed first
        assertEquals(36.0, result.getMargin(4), 0);  // right fails
        assertEquals(36.0, result.getMargin(1), 0);  // top and bottom are not reached
        assertEquals(36.0, result.getMargin(3), 0);
    }

    @Test(timeout = 60000)
    public void marginsAreShownAndTypedInTheChosenUnit() throws Throwable {
        StormPageFormat original = new StormPageFormat();
        // Unit 1 shows millimetres, which the asserts below confirm.
        original.setPageSetupDialogUnit(1);
        StormPageFormat result = show(new PageSetupDialog(frame, viewport, original), d -> {
            List<DecimalTextField> margins = find(d, DecimalTextField.class);
            assertEquals("12.7", margins.get(0).getText());  // 36 pt in mm
            Choice unit = choices(d, "Inches").get(0);
            unit.select("Inches");
            // Choice.select fires no item event, so the event is sent by hand to make the dialog
            // convert the fields.
            unit.dispatchEvent(new ItemEvent(unit, ItemEvent.ITEM_STATE_CHANGED, "Inches",
                ItemEvent.SELECTED));
            // 36 points is half an inch.
            assertEquals("0.5", margins.get(2).getText());
            margins.get(2).setText("1.5");
            press(d, "OK");
        });
        // 1.5 inches × 72 = 108 points. The top margin passes through the unit changes and still
        // comes back as 36 within 1e-9.
        assertEquals(108.0, result.getMargin(2), 1e-9);
        assertEquals(36.0, result.getMargin(1), 1e-9);
        // Unit 2 is inches, as chosen before OK.
        assertEquals(2, result.getPageSetupDialogUnit());
    }

    @Test(timeout = 60000)
    public void listLayoutPicksThePanelsFromAList() throws Throwable {
        show(new PageSetupDialog(frame, viewport, new StormPageFormat(), PageSetupDialog.LIST_LAYOUT), d -> {
            assertTrue(d instanceof ListSettingsDialog);
            java.awt.List titles = find(d, java.awt.List.class).get(0);
            // The titles appear in the order the dialog adds its two panels.
            assertArrayEquals(new String[] {"Settings", "Advanced Page Setup"}, titles.getItems());
            press(d, "Cancel");
        });
    }
}

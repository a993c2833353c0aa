/*
 * Tests printing. scaleToFitOnlyShrinks checks PrintUtilities.adjustScale. The print test sends a
 * one-page A4 document with a page number footer through PrintHelper13, presses the print dialog's
 * button and checks the PostScript written. The preview tests drive PrintPreviewDialog on the
 * event thread, moving through pages, changing scale and running Page Setup. They compare the
 * drawn page with the one its page field names, and check the frame choice. load waits on the
 * base's contentLoading event; find and press reach the dialogs' AWT components.
 */
package ice.ri.common.print;

import static org.junit.Assert.*;

import ice.browser.ScriptCallbacksTest;
import ice.ri.common.print.awt.PrintPreviewDialog;
import ice.ri.common.print.jdk13.PrintHelper13;
import ice.storm.StormBase;
import ice.storm.Viewport;
import ice.storm.print.AbstractPageDecoration;
import ice.storm.print.PageNumberPageDecoration;
import ice.storm.print.StormPageFormat;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Label;
import java.awt.ScrollPane;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class PrintHelperTest {

    @Test
    public void scaleToFitOnlyShrinks() {
        StormPageFormat f = new StormPageFormat(); // imageable width 540
        f.setScale(0.7);
        // With scale to fit off, a 1080 wide printer leaves the scale at 0.7.
        PrintUtilities.adjustScale(f, 1080);
        assertEquals(0.7, f.getScale(), 0); // scale to fit off: kept
        f.setScaleToFitEnabled(true);
        PrintUtilities.adjustScale(f, 1080);
        // 540 / 1080 = 0.5, so the page is shrunk to fit.
        assertEquals(0.5, f.getScale(), 1e-9);
        PrintUtilities.adjustScale(f, 300);
        // A 300 wide printer fits in 540, so the scale goes back to 1.0 rather than the earlier
        // 0.7; it never grows past 1.
        assertEquals(1.0, f.getScale(), 0);
    }

    static Viewport load(StormBase base, File file) throws Exception {
        CountDownLatch rendered = new CountDownLatch(1);
        // The latch opens on the first contentLoading "finished" event from any viewport of the
        // base.
        base.addPropertyChangeListener(e -> {
            if ("contentLoading".equals(e.getPropertyName()) && "finished".equals(e.getNewValue())) rendered.countDown();
        }, null);
        Viewport vp = base.renderContent(file.toURI().toString(), null, "main");
        assertTrue(rendered.await(20, TimeUnit.SECONDS));
        return vp;
    }

    @Test(timeout = 30000)
    public void printsThePagesWithTheFooterToThePrinter() throws Exception {
        File html = ScriptCallbacksTest.tempFile(".html", "<html><body><h1>Printed</h1><p>One page.</p></body></html>");
        File out = ScriptCallbacksTest.printerFile();
        StormBase base = new StormBase();
        Viewport vp = load(base, html);
        StormPageFormat format = new StormPageFormat();
        format.setPageSize(4); // A4
        format.addDecoration(new PageNumberPageDecoration("Page", AbstractPageDecoration.BOTTOM,
            AbstractPageDecoration.CENTER));
        boolean[] printed = new boolean[1];
        // print blocks in the modal print dialog, so it runs on its own thread while the test
        // presses Print.
        Thread t = new Thread(() -> printed[0] = new PrintHelper13(vp, format).print(new Frame()));
        t.start();
        // the JDK's print dialog comes up; its Print button starts the job
        ScriptCallbacksTest.press("Print");
        t.join();
        assertTrue(printed[0]);
        // printJob wrote the job's page width back into the format: 595 points for A4.
        assertEquals(595, (int) format.getPageWidth()); // the job's page: A4 as asked
        String ps = new String(Files.readAllBytes(out.toPath()), "ISO-8859-1");
        // Each page carries one "%%Page: " comment, so the pieces of the split minus one give the
        // page count.
        assertEquals(1, ps.split("%%Page: ").length - 1);
        // The footer text "Page 1 of 1" appears as a hex string in the PostScript.
        assertTrue(ps.contains("<" + "Page 1 of 1".chars().collect(StringBuilder::new,
            (b, c) -> b.append(Integer.toHexString(c)), StringBuilder::append) + ">"));
        base.dispose();
    }

    static <T extends Component> T find(Container c, Class<T> type, String label) {
        for (Component k : c.getComponents()) {
            // A label is compared through Button, so pass one only when type is Button.
            if (type.isInstance(k) && (label == null || label.equals(((Button) k).getLabel()))) return type.cast(k);
            if (k instanceof Container && find((Container) k, type, label) != null) return find((Container) k, type, label);
        }
        return null;
    }

    static void press(Dialog d, String label) {
        Button b = find(d, Button.class, label);
        // The action event is sent straight to the button instead of clicking it.
        b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, label));
    }

    /** The page drawn is the one the field names: entering that number again draws the same. */
    static void assertShown(Dialog d, String page) {
        TextField field = find(d, TextField.class, null);
        assertEquals(page, field.getText());
        // The component that draws the page sits inside the scroll pane's viewport.
        Component c = ((Container) find(d, ScrollPane.class, null).getComponent(0)).getComponent(0);
        BufferedImage shown = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
        c.paint(shown.getGraphics());
        // Entering the field's number again redraws that page, so equal pixels mean the page drawn
        // was the one named.
        field.dispatchEvent(new ActionEvent(field, ActionEvent.ACTION_PERFORMED, page));
        BufferedImage named = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
        c.paint(named.getGraphics());
        int w = c.getWidth(), h = c.getHeight();
        assertArrayEquals(named.getRGB(0, 0, w, h, null, 0, w), shown.getRGB(0, 0, w, h, null, 0, w));
    }

    @Test(timeout = 30000)
    public void previewShowsThePageItsFieldNames() throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 1; i <= 110; i++) text.append("line ").append(i).append('\n');
        // The test treats the 110 lines as three pages at 100 % and two at 50 %.
        File txt = ScriptCallbacksTest.tempFile(".txt", text); // three pages at 100 %, two at 50 %
        StormBase base = new StormBase();
        Frame owner = new Frame();
        owner.setSize(700, 900);
        PrintPreviewDialog d = new PrintPreviewDialog(owner, load(base, txt), new StormPageFormat());
        // showDialog is modal, so it runs later on the event thread while this thread waits for
        // the dialog to show.
        EventQueue.invokeLater(d::showDialog);
        while (!d.isShowing()) Thread.sleep(50);
        EventQueue.invokeAndWait(() -> {
            // Last page, then next, stays on 3, so the field must read 3.
            press(d, ">|");
            press(d, ">");
            assertShown(d, "3");
            // First page, then previous, stays on 1.
            press(d, "|<");
            press(d, "<");
            assertShown(d, "1");
            // Scale is changed while on the last page; afterwards the preview is on page 1 of 2.
            press(d, ">|");
            Choice scale = find(d, Choice.class, null);
            scale.select("50%");
            // Choice.select fires no item event, so the test sends one itself.
            scale.dispatchEvent(new ItemEvent(scale, ItemEvent.ITEM_STATE_CHANGED, "50%", ItemEvent.SELECTED));
            assertShown(d, "1");
            assertEquals(" of 2", find(d, Label.class, null).getText());
        });
        d.dispose();
        base.dispose();
    }

    /** A frameset without frames previews its main frame, also after Page Setup saves a new frame format. */
    @Test(timeout = 30000)
    public void framesetWithoutFramesKeepsTheMainFrameEntryThroughPageSetup() throws Exception {
        File html = ScriptCallbacksTest.tempFile(".html", "<html><frameset cols=\"100%\"></frameset></html>");
        StormBase base = new StormBase();
        Frame owner = new Frame();
        owner.setSize(700, 900);
        StormPageFormat format = new StormPageFormat();
        format.setFramePrintFormat(2); // neither as laid out (3) nor frame by frame (1): Page Setup saves 1
        PrintPreviewDialog d = new PrintPreviewDialog(owner, load(base, html), format);
        EventQueue.invokeLater(d::showDialog);
        while (!d.isShowing()) Thread.sleep(50);
        Throwable[] thrown = new Throwable[1];
        // Page Setup opens its own modal dialog, so it is pressed later and any throw is kept for
        // the check below.
        EventQueue.invokeLater(() -> {
            try { press(d, "Page Setup"); } catch (Throwable t) { thrown[0] = t; }
        });
        Dialog setup = null;
        // Waits for the shown dialog titled "Page Setup".
        while (setup == null) {
            Thread.sleep(50);
            for (Window w : Window.getWindows())
                if (w.isShowing() && w instanceof Dialog && "Page Setup".equals(((Dialog) w).getTitle())) setup = (Dialog) w;
        }
        Dialog ok = setup;
        EventQueue.invokeAndWait(() -> press(ok, "OK"));
        EventQueue.invokeAndWait(() -> {
            // After OK, the preview's frame choice still holds only the main frame entry, and
            // nothing was thrown.
            assertNull(thrown[0]);
            Choice frames = find(d, Choice.class, null);
            assertEquals(1, frames.getItemCount());
            assertEquals("Main frame", frames.getSelectedItem());
        });
        d.dispose();
        base.dispose();
    }
}

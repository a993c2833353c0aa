/*
 * Drives PrintPreviewDialog on rendered pages, running showDialog on a side thread and polling
 * until the dialog is showing. find reads the text of AWT buttons, Swing buttons and labels, so
 * one helper finds both the preview's controls and the Print button of the JDK print dialog. page
 * moves through a three-page document with the buttons or the page field and reads back the "n of
 * 3" text. Other tests cover an image that cannot be printed, the zoom result and title in the
 * returned copy, and choosing a frame that cannot be printed.
 */
package ice.ri.common.print.awt;

import static org.junit.Assert.*;

import ice.storm.StormBase;
import ice.storm.Viewport;
import ice.storm.print.AbstractPageDecoration;
import ice.storm.print.StormPageFormat;
import ice.storm.print.StringPageDecoration;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Label;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;

import org.junit.Test;

/** The preview pages a three-page document and prints it through java.awt.PrintJob. */
public class PrintPreviewDialogTest {

    /**
     * Depth-first search: a component matches by class alone when text is null.
     */
    static Component find(Container c, Class type, String text) {
        for (Component k : c.getComponents()) {
            String t = k instanceof Button ? ((Button) k).getLabel()
                : k instanceof AbstractButton ? ((AbstractButton) k).getText()
                : k instanceof Label ? ((Label) k).getText() : null;
            if (type.isInstance(k) && (text == null || text.equals(t))) return k;
            if (k instanceof Container && (k = find((Container) k, type, text)) != null) return k;
        }
        return null;
    }

    static void waitFor(Callable<Boolean> test) throws Exception {
        // Polls up to 200 times, 100 ms apart (20 seconds), then asserts once more so a timeout
        // fails with the last result.
        for (int i = 0; i < 200 && !test.call(); i++) Thread.sleep(100);
        assertTrue(test.call());
    }

    static void fire(Component c) throws Exception {
        // Dispatched on the event thread, and invokeAndWait returns only after the dialog has
        // handled it.
        EventQueue.invokeAndWait(() -> c.dispatchEvent(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, "")));
    }

    String page(PrintPreviewDialog d, String button, String typed) throws Exception {
        TextField field = (TextField) find(d, TextField.class, null);
        if (typed != null) {
            EventQueue.invokeAndWait(() -> field.setText(typed));
            // The action event is what makes the field's number take effect; setting the text
            // alone does not.
            fire(field);
        } else {
            fire(find(d, Button.class, button));
        }
        // The field holds the page number and the label holds " of 3". For example, "2" and " of
        // 3" give "2 of 3". The label is found by its text, so the document must lay out as three
        // pages.
        return field.getText() + ((Label) find(d, Label.class, " of 3")).getText();
    }

    @Test
    public void pagesAndPrints() throws Exception {
        StringBuilder s = new StringBuilder("<html><head><title>T</title></head><body>");
        // Twenty-four wrapping paragraphs fill three pages, which the label lookup below depends
        // on.
        for (int i = 1; i <= 24; i++) {
            s.append("<p>Paragraph " + i + ". The quick brown fox jumps over the lazy dog; printing"
                + " text that wraps across the width of the page to make several lines.</p>");
        }
        Viewport vp = render(s + "</body></html>");
        File out = File.createTempFile("printer", ".ps");
        // The file is removed first, so its length stays 0 until the printer writes to it.
        out.delete();
        out.deleteOnExit();
        // The printer output is sent to this file, which is then read to count the pages.
        System.setProperty("ice.printer.file", out.getPath());
        Frame frame = new Frame();
        frame.setSize(700, 800);
        PrintPreviewDialog[] d = new PrintPreviewDialog[1];
        EventQueue.invokeAndWait(() -> d[0] = new PrintPreviewDialog(frame, vp, new StormPageFormat()));
        // showDialog blocks until the dialog closes, so it runs on its own thread.
        new Thread(() -> d[0].showDialog()).start();
        waitFor(() -> d[0].isShowing() && find(d[0], Label.class, " of 3") != null);

        assertEquals("2 of 3", page(d[0], ">", null));
        assertEquals("3 of 3", page(d[0], ">|", null));
        assertEquals("3 of 3", page(d[0], ">", null));
        assertEquals("2 of 3", page(d[0], "<", null));
        assertEquals("1 of 3", page(d[0], "|<", null));
        // Out-of-range numbers such as 9 and 0 leave the current page and put its number back into
        // the field.
        assertEquals("1 of 3", page(d[0], null, "9"));
        assertEquals("1 of 3", page(d[0], null, "0"));
        assertEquals("3 of 3", page(d[0], null, "3"));

        // Print asks the JDK's print dialog (modal) for a job; its Print button starts it.
        Button print = (Button) find(d[0], Button.class, "Print");
        // invokeLater, because the print dialog is modal and waiting for the event would block
        // until it closes.
        EventQueue.invokeLater(() -> print.dispatchEvent(new ActionEvent(print, ActionEvent.ACTION_PERFORMED, "")));
        AbstractButton[] ok = new AbstractButton[1];
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                // Any other showing window is searched for a Swing button labelled Print, which
                // belongs to the print dialog.
                if (w != d[0] && w.isShowing()) ok[0] = (AbstractButton) find(w, AbstractButton.class, "Print");
            }
            return ok[0] != null;
        });
        EventQueue.invokeAndWait(() -> ok[0].doClick());
        // The output counts as complete only once the end-of-file marker has been written.
        waitFor(() -> out.length() > 0 && new String(Files.readAllBytes(out.toPath())).contains("%%EOF"));
        String ps = new String(Files.readAllBytes(out.toPath()));
        assertTrue(ps.startsWith("%!PS"));
        // Splitting on the page marker gives one more piece than there are pages, so 4 pieces mean
        // 3 pages.
        assertEquals(3, ps.split("%%Page: ").length - 1);
        EventQueue.invokeAndWait(() -> { d[0].setVisible(false); d[0].dispose(); });
        vp.getStormBase().dispose();
    }

    /** Renders the HTML text given, or an image when it is null. */
    static Viewport render(String html) throws Exception {
        // The suffix tells the renderer which content to load: an HTML page or a 40 by 30 PNG.
        File file = File.createTempFile("preview", html != null ? ".html" : ".png");
        file.deleteOnExit();
        if (html != null) Files.writeString(file.toPath(), html);
        else ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        Viewport vp = new StormBase().renderContent(file.toURI().toString(), null, "main");
        waitFor(() -> vp.getPilot() != null);
        // The empty task returns only after the events queued while loading have been handled.
        EventQueue.invokeAndWait(() -> { });
        return vp;
    }

    @Test
    public void anImageHasNoPrinterSoNothingIsShown() throws Exception {
        Viewport vp = render(null);
        StormPageFormat format = new StormPageFormat();
        PrintPreviewDialog[] d = new PrintPreviewDialog[1];
        EventQueue.invokeAndWait(() -> d[0] = new PrintPreviewDialog(new Frame(), vp, format));
        // Nothing can print an image, so showDialog returns at once without showing anything and
        // hands back a format with scale 1.0.
        assertEquals(1.0, d[0].showDialog().getScale(), 0);
        assertFalse(d[0].isShowing());
    }

    @Test
    public void fitToWidthAfterAZoomAndTheTitleGoToTheCopy() throws Exception {
        Viewport vp = render("<html><head><title>T</title></head><body><p>Short</p></body></html>");
        StormPageFormat format = new StormPageFormat();
        // 3 is the A3 size and orientation 0 is landscape.
        format.setPageSize(3);  // A3
        format.setOrientation(0);
        format.addDecoration(new StringPageDecoration("Title", "Old", AbstractPageDecoration.TOP,
            AbstractPageDecoration.LEFT));
        Frame frame = new Frame();
        frame.setSize(700, 800);
        PrintPreviewDialog[] d = new PrintPreviewDialog[1];
        StormPageFormat[] result = new StormPageFormat[1];
        EventQueue.invokeAndWait(() -> d[0] = new PrintPreviewDialog(frame, vp, format));
        Thread shown = new Thread(() -> result[0] = d[0].showDialog());
        shown.start();
        waitFor(() -> d[0].isShowing());
        Choice zoom = (Choice) find(d[0], Choice.class, null);
        // Each level is chosen and its item event sent by hand, because select alone fires none.
        for (String level : new String[] {"200%", "Fit to Width"}) {
            EventQueue.invokeAndWait(() -> {
                zoom.select(level);
                zoom.dispatchEvent(new ItemEvent(zoom, ItemEvent.ITEM_STATE_CHANGED, level, ItemEvent.SELECTED));
            });
        }
        EventQueue.invokeAndWait(() -> { d[0].setVisible(false); d[0].dispose(); });
        // Closing the dialog lets showDialog return its result on the side thread; join waits for
        // it.
        shown.join();
        // The page (800 wide when not shown) fits A3 landscape: Fit to Width is 100%, not the 200%
        // chosen before it.
        assertEquals(1.0, result[0].getScale(), 0);
        // The copy's title decoration takes the page title "T", while the caller's format keeps
        // "Old".
        assertEquals("T", ((StringPageDecoration) result[0].getDecoration().get(0)).getText(0, 1));
        assertEquals("Old", ((StringPageDecoration) format.getDecoration().get(0)).getText(0, 1));
    }

    @Test
    public void aFrameThatCannotPrintLeavesThePreviewAsItIs() throws Exception {
        // The image's location becomes the source of the second frame in the frameset.
        String image = render(null).getLocation();
        Viewport vp = render("<html><frameset cols=\"50%,50%\"><frame src=\"" + image + "\"></frameset></html>");
        // Waits until the child frame has a pilot, so the frame Choice lists it.
        waitFor(() -> vp.getFirstChild() != null && vp.getFirstChild().getPilot() != null);
        PrintPreviewDialog[] d = new PrintPreviewDialog[1];
        EventQueue.invokeAndWait(() -> d[0] = new PrintPreviewDialog(new Frame(), vp, new StormPageFormat()));
        new Thread(() -> d[0].showDialog()).start();
        waitFor(() -> d[0].isShowing());
        Choice frames = (Choice) find(d[0], Choice.class, null);
        EventQueue.invokeAndWait(() -> {
            // Index 1 is the image frame, which cannot be printed.
            frames.select(1);
            frames.dispatchEvent(new ItemEvent(frames, ItemEvent.ITEM_STATE_CHANGED, frames.getItem(1), ItemEvent.SELECTED));
        });
        // The page field still shows page 1, so choosing that frame changed nothing.
        assertEquals("1", ((TextField) find(d[0], TextField.class, null)).getText());
        EventQueue.invokeAndWait(() -> { d[0].setVisible(false); d[0].dispose(); });
    }
}

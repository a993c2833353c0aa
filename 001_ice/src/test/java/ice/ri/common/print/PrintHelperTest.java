package ice.ri.common.print;

import static org.junit.Assert.*;

import ice.ri.common.print.jdk13.PrintHelper13;
import ice.storm.StormBase;
import ice.storm.Viewport;
import ice.storm.print.AbstractPageDecoration;
import ice.storm.print.PageNumberPageDecoration;
import ice.storm.print.StormPageFormat;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;

import org.junit.Test;

public class PrintHelperTest {

    @Test
    public void scaleToFitOnlyShrinks() {
        StormPageFormat f = new StormPageFormat(); // imageable width 540
        f.setScale(0.7);
        PrintUtilities.adjustScale(f, 1080);
        assertEquals(0.7, f.getScale(), 0); // scale to fit off: kept
        f.setScaleToFitEnabled(true);
        PrintUtilities.adjustScale(f, 1080);
        assertEquals(0.5, f.getScale(), 1e-9);
        PrintUtilities.adjustScale(f, 300);
        assertEquals(1.0, f.getScale(), 0);
    }

    static AbstractButton printButton(Container c) {
        for (Component k : c.getComponents()) {
            if (k instanceof AbstractButton && "Print".equals(((AbstractButton) k).getText())) return (AbstractButton) k;
            if (k instanceof Container && printButton((Container) k) != null) return printButton((Container) k);
        }
        return null;
    }

    @Test(timeout = 30000)
    public void printsThePagesWithTheFooterToThePrinter() throws Exception {
        File html = File.createTempFile("print", ".html");
        html.deleteOnExit();
        Files.writeString(html.toPath(), "<html><body><h1>Printed</h1><p>One page.</p></body></html>");
        File out = File.createTempFile("printer", ".ps");
        out.delete();
        out.deleteOnExit();
        System.setProperty("ice.printer.file", out.getPath());
        CountDownLatch rendered = new CountDownLatch(1);
        StormBase base = new StormBase();
        base.addPropertyChangeListener(e -> {
            if ("contentLoading".equals(e.getPropertyName()) && "finished".equals(e.getNewValue())) rendered.countDown();
        }, null);
        Viewport vp = base.renderContent(html.toURI().toString(), null, "main");
        assertTrue(rendered.await(20, TimeUnit.SECONDS));
        StormPageFormat format = new StormPageFormat();
        format.setPageSize(4); // A4
        format.addDecoration(new PageNumberPageDecoration("Page", AbstractPageDecoration.BOTTOM,
            AbstractPageDecoration.CENTER));
        boolean[] printed = new boolean[1];
        Thread t = new Thread(() -> printed[0] = new PrintHelper13(vp, format).print(new Frame()));
        t.start();
        // the JDK's print dialog comes up; its Print button starts the job
        AbstractButton ok = null;
        while (ok == null) {
            Thread.sleep(100);
            for (Window w : Window.getWindows()) if (w.isShowing() && ok == null) ok = printButton(w);
        }
        AbstractButton button = ok;
        EventQueue.invokeAndWait(() -> button.doClick());
        t.join();
        assertTrue(printed[0]);
        assertEquals(595, (int) format.getPageWidth()); // the job's page: A4 as asked
        String ps = new String(Files.readAllBytes(out.toPath()), "ISO-8859-1");
        assertEquals(1, ps.split("%%Page: ").length - 1);
        assertTrue(ps.contains("<" + "Page 1 of 1".chars().collect(StringBuilder::new,
            (b, c) -> b.append(Integer.toHexString(c)), StringBuilder::append) + ">"));
        base.dispose();
    }
}

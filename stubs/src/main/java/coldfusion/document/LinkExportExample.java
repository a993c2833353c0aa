// Stand-in for the PDF host (an application server rendering pages to PDF): an example of its part.
// Headless, it loads an HTML file with the engine, paints the first page into a PDF Graphics2D
// (OpenPDF's PdfGraphics2D) that implements G2DLink, and prints the links, jump targets and alt
// texts that the page's box assist reported while painting.
// Usage: java -Djava.awt.headless=true -cp browser.jar coldfusion.document.LinkExportExample page.html [out.pdf]
package coldfusion.document;

import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfGraphics2D;
import com.lowagie.text.pdf.PdfWriter;

import ice.pilots.html4.ThePilot;
import ice.storm.ContentLoader;
import ice.storm.StormBase;
import ice.storm.StormPrinter;
import ice.storm.Viewport;
import ice.storm.print.StormPageFormat;

import java.awt.Image;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class LinkExportExample {

    /**
     * PDF graphics that collect what the assist reports: links as {target, type, shape in page
     * coordinates}, alt texts as {text, image or area}. Its children (create()) share the lists.
     */
    public static class LinkGraphics extends PdfGraphics2D implements G2DLink {
        public final List<Object[]> links, altTexts;

        public LinkGraphics(PdfContentByte cb, float width, float height) {
            super(cb, width, height);
            links = new ArrayList<>();
            altTexts = new ArrayList<>();
        }

        private LinkGraphics(LinkGraphics parent) {
            super(parent);
            links = parent.links;
            altTexts = parent.altTexts;
        }

        protected PdfGraphics2D createChild() { return new LinkGraphics(this); }

        public void addLink(String target, int linkType, AffineTransform transform, Shape area) {
            AffineTransform t = getTransform();
            t.concatenate(transform);
            links.add(new Object[] { target, Integer.valueOf(linkType), t.createTransformedShape(area), area });
        }

        public void addAltText(Image image, String altText) {
            altTexts.add(new Object[] { altText, image });
        }

        public void addAltText(Shape area, String altText) {
            altTexts.add(new Object[] { altText, getTransform().createTransformedShape(area), area });
        }
    }

    static final String[] TYPES = { "external link", "jump target", "link into the page" };

    static String describe(Object o) {
        if (o instanceof Image) return "image " + ((Image) o).getWidth(null) + "x" + ((Image) o).getHeight(null);
        java.awt.Rectangle r = ((Shape) o).getBounds();
        return "[" + r.x + "," + r.y + " " + r.width + "x" + r.height + "]";
    }

    static String shapeName(Object s) {
        return s instanceof Ellipse2D ? "circle" : "rect";
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: LinkExportExample page.html [out.pdf]");
            System.exit(2);
        }
        System.setProperty("java.awt.headless", "true");
        System.setProperty("ice.pilots.html4.boxAssist", "ice.pilots.html4.MacromediaCSSExtension");

        StormBase base = new StormBase();
        final CountDownLatch rendered = new CountDownLatch(1);
        final String[] error = new String[1];
        base.addPropertyChangeListener(e -> {
            if ("contentLoading".equals(e.getPropertyName()) && "error".equals(e.getNewValue()))
                error[0] = ((ContentLoader) e.getOldValue()).getException().getMessage();
            if (error[0] != null || "contentRendering".equals(e.getPropertyName()) && "finished".equals(e.getNewValue()))
                rendered.countDown();
        }, null);
        Viewport vp = base.renderContent(new File(args[0]).toURI().toString(), null, "pdf");
        if (!rendered.await(30, TimeUnit.SECONDS) || error[0] != null) {
            System.err.println(error[0] != null ? error[0] : "not rendered: " + args[0]);
            System.exit(1);
        }

        StormPageFormat format = new StormPageFormat();
        float w = (float) format.getPageWidth(), h = (float) format.getPageHeight();
        OutputStream out = args.length > 1 ? new FileOutputStream(args[1]) : OutputStream.nullOutputStream();
        Document pdf = new Document(new Rectangle(w, h));
        PdfWriter writer = PdfWriter.getInstance(pdf, out);
        pdf.open();
        LinkGraphics g = new LinkGraphics(writer.getDirectContent(), w, h);
        ThePilot pilot = (ThePilot) vp.getPilot();
        StormPrinter printer = pilot.createPrinter();
        if (printer != null) {
            printer.setStormPageFormat(format);
            printer.printPage(g, 0);
        } else {
            int left = (int) format.getMargin(2), top = (int) format.getMargin(1);
            pilot.getDocPane().getLayout().layout((int) format.getImageableWidth(), (int) format.getImageableHeight());
            g.translate(left, top);
            pilot.getDocPane().getLayout().paint(g);
        }
        g.dispose();
        pdf.close();
        base.dispose();

        for (Object[] l : g.links) {
            int type = ((Integer) l[1]).intValue();
            System.out.println(TYPES[type] + " (" + type + "): " + l[0] + " " + shapeName(l[3]) + " " + describe(l[2]));
        }
        for (Object[] a : g.altTexts)
            System.out.println("alt text: \"" + a[0] + "\" " + (a.length > 2 ? shapeName(a[2]) + " " : "") + describe(a[1]));
        System.exit(0);
    }
}

// Stand-in for the host's printer: a print service that writes each job as PostScript, through the
// JDK's PostScript stream print service, to the file named by the system property ice.printer.file
// (default printer-output.ps in the working directory). Each job replaces the file.
package ice.storm.device;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.ServiceUIFactory;
import javax.print.StreamPrintService;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.HashPrintJobAttributeSet;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.PrintJobAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.PrintServiceAttribute;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.attribute.standard.PrinterIsAcceptingJobs;
import javax.print.attribute.standard.PrinterName;
import javax.print.attribute.standard.PrinterState;
import javax.print.event.PrintJobAttributeListener;
import javax.print.event.PrintJobListener;
import javax.print.event.PrintServiceAttributeListener;

public class FilePrintService implements PrintService {
    public static final String FILE_PROPERTY = "ice.printer.file";
    static final String MIME = "application/postscript";

    private final String name = "PostScript file printer";
    /** The JDK's PostScript service on a scratch stream: answers what the service supports. */
    private final StreamPrintService model;

    FilePrintService() {
        model = factory().getPrintService(new ByteArrayOutputStream());
    }

    private static StreamPrintServiceFactory factory() {
        StreamPrintServiceFactory[] f = StreamPrintServiceFactory
            .lookupStreamPrintServiceFactories(DocFlavor.SERVICE_FORMATTED.PAGEABLE, MIME);
        if (f.length == 0) {
            throw new IllegalStateException("no PostScript stream print service");
        }
        return f[0];
    }

    /** The file the jobs go to. */
    public static File getOutputFile() {
        return new File(System.getProperty(FILE_PROPERTY, "printer-output.ps"));
    }

    public String getName() { return name; }

    public DocPrintJob createPrintJob() { return new FileJob(); }

    /**
     * Listeners are dropped here, so none of them is ever told of a change to this service's
     * attributes, which the PrintService contract reports to registered listeners.
     */
    public void addPrintServiceAttributeListener(PrintServiceAttributeListener l) { }

    public void removePrintServiceAttributeListener(PrintServiceAttributeListener l) { }

    /**
     * A fixed set: the service always reports itself idle and accepting jobs, even while a job is
     * writing, unlike a real printer's reported state.
     */
    public PrintServiceAttributeSet getAttributes() {
        PrintServiceAttributeSet set = new HashPrintServiceAttributeSet();
        set.add(new PrinterName(name, null));
        set.add(PrinterIsAcceptingJobs.ACCEPTING_JOBS);
        set.add(PrinterState.IDLE);
        return set;
    }

    public <T extends PrintServiceAttribute> T getAttribute(Class<T> category) {
        Attribute a = getAttributes().get(category);
        return category.cast(a);
    }

    public DocFlavor[] getSupportedDocFlavors() { return model.getSupportedDocFlavors(); }

    public boolean isDocFlavorSupported(DocFlavor flavor) { return model.isDocFlavorSupported(flavor); }

    public Class<?>[] getSupportedAttributeCategories() { return model.getSupportedAttributeCategories(); }

    public boolean isAttributeCategorySupported(Class<? extends Attribute> category) {
        return model.isAttributeCategorySupported(category);
    }

    public Object getDefaultAttributeValue(Class<? extends Attribute> category) {
        return model.getDefaultAttributeValue(category);
    }

    public Object getSupportedAttributeValues(Class<? extends Attribute> category, DocFlavor flavor,
                                              AttributeSet attributes) {
        return model.getSupportedAttributeValues(category, flavor, attributes);
    }

    public boolean isAttributeValueSupported(Attribute value, DocFlavor flavor, AttributeSet attributes) {
        return model.isAttributeValueSupported(value, flavor, attributes);
    }

    public AttributeSet getUnsupportedAttributes(DocFlavor flavor, AttributeSet attributes) {
        return model.getUnsupportedAttributes(flavor, attributes);
    }

    public ServiceUIFactory getServiceUIFactory() { return null; }

    public String toString() { return name; }

    /** A job: opens the file, prints the document into it with the JDK's PostScript service. */
    class FileJob implements DocPrintJob {
        private final Vector listeners = new Vector();

        public PrintService getPrintService() { return FilePrintService.this; }

        /**
         * Always a new empty set, so a job reports no attributes of its own.
         */
        public PrintJobAttributeSet getAttributes() { return new HashPrintJobAttributeSet(); }

        public void addPrintJobListener(PrintJobListener l) {
            if (l != null) listeners.addElement(l);
        }

        public void removePrintJobListener(PrintJobListener l) { listeners.removeElement(l); }

        /**
         * Dropped, so these listeners never hear of job attribute changes.
         */
        public void addPrintJobAttributeListener(PrintJobAttributeListener l, PrintJobAttributeSet a) { }

        public void removePrintJobAttributeListener(PrintJobAttributeListener l) { }

        public void print(Doc doc, PrintRequestAttributeSet attributes) throws PrintException {
            StreamPrintService ps = null;
            try (OutputStream out = new FileOutputStream(getOutputFile())) {
                ps = factory().getPrintService(out);
                DocPrintJob job = ps.createPrintJob();
                // Listeners go to the JDK's inner job, so the events they receive carry that job
                // as their source, not this FileJob.
                for (int i = 0; i < listeners.size(); i++) {
                    job.addPrintJobListener((PrintJobListener) listeners.elementAt(i));
                }
                job.print(doc, attributes);
            } catch (IOException e) {
                throw new PrintException(e);
            } finally {
                if (ps != null) ps.dispose();
            }
        }
    }
}

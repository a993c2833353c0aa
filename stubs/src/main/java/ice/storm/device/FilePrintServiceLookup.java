// Stand-in for the host's printer: these machines have no printer, so this lookup offers one print
// service that writes each job as PostScript to a file (see FilePrintService).
package ice.storm.device;

import javax.print.DocFlavor;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;

/** Registered in META-INF/services/javax.print.PrintServiceLookup. */
public class FilePrintServiceLookup extends PrintServiceLookup {
    private static final FilePrintService SERVICE = new FilePrintService();

    public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) {
        if (flavor != null && !SERVICE.isDocFlavorSupported(flavor)) {
            return new PrintService[0];
        }
        if (attributes != null) {
            Attribute[] all = attributes.toArray();
            for (int i = 0; i < all.length; i++) {
                Object own = SERVICE.getAttributes().get(all[i].getCategory());
                if (own != null && !own.equals(all[i])) {
                    return new PrintService[0];
                }
            }
        }
        return new PrintService[] {SERVICE};
    }

    public PrintService[] getPrintServices() {
        return new PrintService[] {SERVICE};
    }

    public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) {
        return new MultiDocPrintService[0];
    }

    public PrintService getDefaultPrintService() {
        return SERVICE;
    }
}

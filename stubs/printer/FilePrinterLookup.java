// Stand-in for an installed printer: a javax.print.PrintServiceLookup offering one print service,
// the JDK's PostScript StreamPrintService, which writes what is printed to a file.
package printer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import javax.print.DocFlavor;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.standard.PrinterName;

public class FilePrinterLookup extends PrintServiceLookup {

    private final PrintService service;

    public FilePrinterLookup(File file) throws FileNotFoundException {
        service = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
                DocFlavor.SERVICE_FORMATTED.PRINTABLE, "application/postscript")[0]
                .getPrintService(new FileOutputStream(file));
    }

    @Override
    public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) {
        // Only a PrinterName in the attributes is checked, and any other attribute is ignored,
        // whereas the PrintServiceLookup contract asks for services that support every requested
        // attribute.
        PrinterName name = attributes == null ? null : (PrinterName) attributes.get(PrinterName.class);
        boolean offered = (flavor == null || service.isDocFlavorSupported(flavor))
                && (name == null || name.getValue().equals(service.getName()));
        return offered ? getPrintServices() : new PrintService[0];
    }

    @Override
    public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) {
        return new MultiDocPrintService[0];
    }

    @Override
    public PrintService[] getPrintServices() {
        return new PrintService[]{service};
    }

    @Override
    public PrintService getDefaultPrintService() {
        return service;
    }
}

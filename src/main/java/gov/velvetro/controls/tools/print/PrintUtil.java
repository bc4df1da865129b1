package gov.velvetro.controls.tools.print;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

/** Prints what a component shows on one page of the printer the user chooses **/
public class PrintUtil implements Printable {

  private final Component component;

  public PrintUtil(Component component) {
    this.component = component;
  }

  /**
   * Asks the user for the printer, then prints the component on one page, scaled down to the
   * printable area when it is larger (never scaled up). A cancelled dialog prints nothing;
   * a printer failure is reported on System.err.
   */
  public static void printComponent(Component c) {
    PrinterJob printerJob = PrinterJob.getPrinterJob();
    printerJob.setPrintable(new PrintUtil(c));
    if (printerJob.printDialog()) {
      try {
        printerJob.print();
      } catch (PrinterException pe) {
        System.err.println("PrintUtil: error printing: " + pe);
      }
    }
  }

  public int print(Graphics g, PageFormat pf, int pageIndex) {
    if (pageIndex > 0) {
      return NO_SUCH_PAGE;
    }
    Graphics2D g2 = (Graphics2D) g;
    g2.translate(pf.getImageableX(), pf.getImageableY());
    double scale = Math.min(1.0, Math.min(pf.getImageableWidth() / Math.max(1, component.getWidth()),
                                          pf.getImageableHeight() / Math.max(1, component.getHeight())));
    g2.scale(scale, scale);
    component.printAll(g2);
    return PAGE_EXISTS;
  }
}

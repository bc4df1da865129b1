package gov.velvetro.controls.framework.capture;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.util.HashMap;
import java.util.Map;

/**
 *  The class <CODE>PrintableImage</CODE> implements <CODE>Printable</CODE> interface.
 *  It allows to print this object with automatic scaling and breaking it into pages if necessary.
 *  By default scaling factor is 70% to look great on paper.
 */
public class PrintableImage implements Printable, Pageable {

  /**
   * Printed size relative to the component's pixels. Tile counts in print and getNumberOfPages
   * divide the imageable size by this value, so one page holds 1/0.7 times as many component
   * pixels.
   */
  public static final double SCALE = 0.7;
  public final static Color TRANSPARENT = Color.white;                                                        // Transparent color used in printing

  /**
   * One job and one page format are shared by every instance, so a format chosen in pageDialog
   * applies to all later prints.
   */
  private static PrinterJob printerJob = null;                                                                // Printer job shared among all printable components
  private static PageFormat pageFormat = null;                                                                // Page format used by default

  static {
    printerJob = PrinterJob.getPrinterJob();
    printerJob.setJobName("ApplicationFramework Printing");
  }

  public static PrinterJob getPrinterJob() {
    return printerJob;
  }

  /**
   * Created lazily from the job's default page. Stays null when there is no printer job.
   */
  public static PageFormat getPageFormat() {
    if (pageFormat == null) {
      if (printerJob == null) return null;
      pageFormat = printerJob.defaultPage();
    }
    return pageFormat;
  }

  /**
   * The format is validated before the dialog is shown. A cancelled dialog hands back the format
   * it was given.
   */
  public static void pageDialog() {
    getPageFormat();
    if ((printerJob == null) || (pageFormat == null)) return;
    pageFormat = printerJob.validatePage(pageFormat);
    pageFormat = printerJob.pageDialog(pageFormat);
  }

  //------------------------------- INSTANCE ----------------------------------

  private Component comp = null;                                                                              // Component to print
  private boolean printToFit = false;                                                                         // Keep entire image on a single page scaling it if necessary
  private boolean centering = false;                                                                          // Center the image on a single page
  private boolean transparentBg = false;                                                                      // If this component must be painted on white background or not

  public PrintableImage(Component comp, boolean printToFit, boolean centering, boolean transparentBg) {
    if (comp == null) throw new NullPointerException();
    this.comp = comp;
    this.printToFit = printToFit;
    this.centering = centering;
    this.transparentBg = transparentBg;
  }

  /**
   * Pages form a grid read row by row, with nArea + 1 columns. Example: a width of 1000 on a
   * 468-point imageable width gives 1000 / 668.6, so nArea = 1 and there are 2 columns; page 3 is
   * then column 1, row 1.
   */
  public int print(Graphics g, PageFormat pf, int page) {

    if (page >= getNumberOfPages()) return NO_SUCH_PAGE;
    Graphics2D g2d = (Graphics2D)g;
    int nArea = (int)((double)comp.getWidth() / (pf.getImageableWidth() / SCALE));
    int nAval = (int)((double)comp.getHeight() / (pf.getHeight() / SCALE));
    int nX = page % (nArea + 1);
    int nY = page / (nArea + 1);
    int x = (int)pf.getImageableX();
    int y = (int)pf.getImageableY();
    int w = (int)pf.getImageableWidth();
    int h = (int)pf.getImageableHeight();
    // Shifts the drawing so the wanted tile lands on the imageable area. The shift is in page
    // units, applied before scaling.
    g2d.translate(x - nX * w, y - nY * h);

    double scale = SCALE;
    // The smaller ratio keeps both dimensions on one page and may enlarge small components.
    // Example: a 468x648 area and a 936x648 component give 0.5.
    if (printToFit) {
      double scaleX = (double)w / (double)comp.getWidth();
      double scaleY = (double)h / (double)comp.getHeight();
      scale = scaleX < scaleY ? scaleX : scaleY;
    }
    g2d.scale(scale, scale);

    // The offsets are in component units because scaling is already applied. Example: w 468 at
    // scale 0.5 with width 800 gives dx = (936 - 800) / 2 = 68.
    if (centering && (getNumberOfPages() == 1)) {
      double dx = (w / scale - comp.getWidth()) / 2;
      double dy = (h / scale - comp.getHeight()) / 2;
      g2d.translate(dx, dy);
    }

    HashMap map = null;
    // Backgrounds of the whole tree are set to white only for this print and put back right after
    // it.
    if (transparentBg) {
      map = new HashMap();
      changeBg(comp, map);
    }
    comp.print(g2d);
    if (transparentBg) restoreBg(comp, map);

    return PAGE_EXISTS;
  }

  /**
   * Saves each original background, keyed by component, before overwriting it, so restoreBg can
   * undo the change.
   */
  private void changeBg(Component comp, Map map) {
    map.put(comp, comp.getBackground());
    comp.setBackground(TRANSPARENT);
    if (comp instanceof Container) {
      for (int i=0; i<((Container)comp).getComponentCount(); i++) changeBg(((Container)comp).getComponent(i), map);
    }
  }

  private void restoreBg(Component comp, Map map) {
    comp.setBackground((Color)map.get(comp));
    if (comp instanceof Container) {
      for (int i=0; i<((Container)comp).getComponentCount(); i++) restoreBg(((Container)comp).getComponent(i), map);
    }
  }

  /**
   * Always 1 when printing to fit. Otherwise columns times rows, each being the whole tiles plus
   * one.
   */
  public int getNumberOfPages() {
    // Scale image down at 70% to make it look good on paper
    if (printToFit) return 1;
    PageFormat pf = getPageFormat(0);
    int nArea = (int)((double)comp.getWidth() / (pf.getImageableWidth() / SCALE));
    int nYval = (int)((double)comp.getHeight() / (pf.getImageableHeight() / SCALE));
    return (nArea + 1) * (nYval + 1);
  }

  /**
   * Every page uses the one shared format.
   */
  public PageFormat getPageFormat(int page) {
    return getPageFormat();
  }

  /**
   * One object prints every page; the page index picks the tile.
   */
  public Printable getPrintable(int page) {
    return this;
  }
}

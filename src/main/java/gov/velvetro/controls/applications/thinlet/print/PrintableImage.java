/*
 * Prints an AWT component either shrunk to fit one page or at the fixed SCALE, split into a grid
 * of pages. print finds its tile from pageIndex and shifts the graphics origin to it. It then
 * scales, optionally centers the image, and can whiten the backgrounds of the whole component tree
 * while painting, restoring them afterwards. The page format and printer job are static, so
 * pageDialog changes the layout and page count of every instance.
 */
package gov.velvetro.controls.applications.thinlet.print;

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
 * The class <code>PrintableImage</code> prints an image of <code>Component</code>.
 *
 */
public class PrintableImage implements Printable, Pageable{

    /**
     * At this scale one page holds imageableWidth/SCALE by imageableHeight/SCALE component pixels.
     */
    public static final double SCALE = 0.7;
    public static final Color TRANSPARENT = Color.white;
    private Component comp;
    private boolean printToFit = false;
    private boolean centering = false;
    private boolean transparentBg = false;
    
    /**
     * Constructor - creates a <code>PrintableImage</code>.
     */
    public PrintableImage(Component comp, boolean printToFit, boolean centering, boolean transparentBg){
        super();
        if(comp==null)
            throw new NullPointerException();
        this.comp = comp;
        this.printToFit = printToFit;
        this.centering = centering;
        this.transparentBg = transparentBg;
    }
    
    /** For Printable interface */
    public int print(Graphics g, PageFormat pageFormat, int pageIndex) {
        
        if (pageIndex >= getNumberOfPages()) { return Printable.NO_SUCH_PAGE; }
        
        Graphics2D g2 = (Graphics2D) g;
        
        // calculate X,Y in pages
        int px = (int) (comp.getWidth()/ (pageFormat.getImageableWidth()/SCALE)) + 1;
        // px is the number of columns, counted as in getNumberOfPages. For example, a width of
        // 1000 with imageable width 468 gives 1000/668.6 = 1, plus 1, so 2 columns; pageIndex 3 is
        // then column 1, row 1.
        int px0 = pageIndex % px;
        int py0 = pageIndex / px;
        
        // paper printable left-top position
        int x = (int) pageFormat.getImageableX();
        int y = (int) pageFormat.getImageableY();
        int w = (int) pageFormat.getImageableWidth();
        int h = (int) pageFormat.getImageableHeight();

        // translate component to left-top
        g2.translate( x - (w*px0), y - (h*py0));
        
        // scale
        double cf = SCALE;  // component scale-factor
        // The smaller ratio is used so both dimensions fit. For example, page 468x648 and
        // component 936x648 give cfX 0.5 and cfY 1.0, so cf is 0.5.
        if(printToFit){
            double cfX = (double) w / comp.getWidth();
            double cfY = (double) h / comp.getHeight();
            cf = cfY;
            if(cfX < cfY){ 
                cf = cfX;
            }
        }
        g2.scale(cf, cf); 
        
        // centering
        if(centering && getNumberOfPages()==1){
            // w/cf is the page size in component units, so cx is half the spare width. It turns
            // negative when the component is wider than the page.
            double cx = ( (w/cf) - comp.getWidth() )/2;
            double cy = ( (h/cf) - comp.getHeight() )/2;
            g2.translate(cx, cy);
        }

        // change background to TRANSPARENT
        Map<Component, Color> bg = null;
        // The map keeps the original colours so restoreBg can put them back after painting.
        if(transparentBg){
            bg = new HashMap<Component, Color>(); 
            changeBg(comp, bg);
        }
        comp.print(g2);
        if(transparentBg)
            restoreBg(comp, bg);

        return Printable.PAGE_EXISTS;
        
    }
 
    /**
     * set transparent background for internal components
     */
    private void changeBg(Component comp, Map<Component, Color> bg){
        // The old colour is saved before it is overwritten, and the recursion reaches every
        // descendant.
        bg.put(comp, comp.getBackground());
        comp.setBackground(TRANSPARENT);
        if(comp instanceof Container){
            for(int i=0; i < ((Container)comp).getComponentCount(); i++){
                changeBg(((Container)comp).getComponent(i), bg);
            }
        }
    }
    
    /**
     * restore background after printing
     */
    private void restoreBg(Component comp, Map<Component, Color> bg){
        // The same tree is walked again; a child added since changeBg has no entry and gets null.
        comp.setBackground( bg.get(comp) );
        if(comp instanceof Container){
            for(int i=0; i < ((Container)comp).getComponentCount(); i++){
                restoreBg(((Container)comp).getComponent(i), bg);
            }
        }
    }
    
    /**
     * For Pageable interface
     */
    public int getNumberOfPages() {
        
        // A fitted print is always scaled down to a single page.
        if(printToFit){ return 1; }
        
        PageFormat pf = getPageFormat(0);
        // Columns times rows, each being the truncated ratio plus one.
        return ((int) (comp.getWidth()/ (pf.getImageableWidth()/SCALE)) + 1) *
               ((int) (comp.getHeight()/(pf.getImageableHeight()/SCALE)) + 1);
    }

    private static PageFormat pageFormat = PrinterJob.getPrinterJob().defaultPage();
    private static PrinterJob printerJob = PrinterJob.getPrinterJob();
    
    /**
     * For Pageable interface
     */
    public PageFormat getPageFormat(int pageIndex) {
        return pageFormat;
    }
    
    /**
     * For Pageable interface
     */
    public Printable getPrintable(int pageIndex) {
        // One object serves every page; print chooses the tile from pageIndex.
        return this;
    }
    
    /**
     * Shows the page setup dialog and keeps the chosen page format.
     */
    public void pageDialog(){
        // Validated first so the dialog opens with a format the printer accepts.
        pageFormat = printerJob.validatePage(pageFormat);
        pageFormat = printerJob.pageDialog(pageFormat);
    }
    
    public PrinterJob getPrinterJob(){ return printerJob; }
}

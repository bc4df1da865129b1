/*
 * Prints a TableModel as plain text in a ruled grid through the java.awt.print API.
 * performCalculations measures every header and cell string, packs columns into page-wide strips
 * and splits the header line plus the rows into page-tall chunks; generatePage then draws page n
 * as strip n % pagesWide and chunk n / pagesWide. The firstTime flag makes the calculation run
 * once per print() call, in whichever of getNumberOfPages or print(Graphics, ...) the printer job
 * calls first, and later pages read the shared widths and counts it leaves.
 */
package gov.velvetro.controls.tools.print;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;

/** Prints a TableModel out on the default system in very non-pretty text **/                  
public class PrintTable implements java.awt.print.Printable,
                                   java.awt.print.Pageable {
  
  javax.swing.table.TableModel tableModel = null;
  java.awt.print.PageFormat pageFormat = null;
  
  public PrintTable(javax.swing.table.TableModel tableModel) {
    this.tableModel = tableModel;
  }
  
  public static void printTableAsText(javax.swing.table.TableModel tableModel) {
    PrintTable pt = new PrintTable(tableModel);
    pt.print();
  }
  public static void printTableAsText(javax.swing.JTable table) {
    PrintTable pt = new PrintTable(table.getModel());
    pt.print();
  }
  
  public void print() {
    java.awt.print.PrinterJob printerJob = java.awt.print.PrinterJob.getPrinterJob();
    // A cancelled print dialog prints nothing; otherwise the format chosen in the page dialog is
    // validated and kept in pageFormat, which getPageFormat returns for every page.
    if (printerJob.printDialog()) {
      try {
        pageFormat = printerJob.defaultPage();
        pageFormat = printerJob.pageDialog(pageFormat);
        pageFormat = printerJob.validatePage(pageFormat);
        printerJob.setPageable(this);
        // Resetting the flag makes a second print() on the same object re-measure the table for
        // the newly chosen page format.
        firstTime = true;
        printerJob.print();
      } catch(java.awt.print.PrinterException pe) {
        System.out.println("PrintTable:Error printing: " + pe);
      }
    }
  }
  
  boolean firstTime = true;
  int orientation = java.awt.print.PageFormat.PORTRAIT;
  
  public java.awt.print.PageFormat getPageFormat(int pageIndex) {
    return pageFormat;
  }
  
  public int getNumberOfPages() {
    if (firstTime) {
      performCalculations(pageFormat);
      firstTime = false;
    }
    return myNumberOfPages;
  }
  
  public java.awt.print.Printable getPrintable(int pageIndex) {
    return this;
  }
  
  /**
   * This is called by the printer subsystem
   */
  public int print(Graphics g, PageFormat pageFormat,int pageIndex) {
    if (firstTime) {
      performCalculations(pageFormat);
      firstTime = false;
    }
    
    if (pageIndex >= myNumberOfPages) {
      return java.awt.print.Printable.NO_SUCH_PAGE;
    }
    
    generatePage(g,pageIndex);
    return java.awt.print.Printable.PAGE_EXISTS;
  }
  
  int[] columnWidth = null;
  int [] columnPage = null;
  int pagesWide = 0;
  int pagesHeight = 0;
  int myNumberOfPages = 0;
  int pageH = 0;
  Font headersFont = new Font("Dialog",Font.PLAIN,8);
  Font cellFont = headersFont;
  
  int getXSize(String s, Graphics g) {
    FontMetrics fm = g.getFontMetrics();
    Rectangle2D r2D = fm.getStringBounds(s,g);
    // The width is the string bounds rounded up, plus 4 pixels of padding.
    return (int)(Math.ceil(r2D.getWidth())) + 4;
  }
  
  void performCalculations(PageFormat pageFormat) {
    int pageW = (int)Math.round(pageFormat.getImageableWidth());
    // This local shadows the field: it holds the imageable height, while the field later holds
    // lines per page.
    int pageH = (int)Math.round(pageFormat.getImageableHeight());
    // An offscreen image supplies a Graphics for font metrics before any printer Graphics exists.
    Image img = new BufferedImage(pageW,pageH,BufferedImage.TYPE_INT_RGB);
    Graphics g = img.getGraphics();
    
    columnWidth = new int[tableModel.getColumnCount()];
    columnPage = new int[tableModel.getColumnCount()];
    
    // first figure out the width of each column
    // as the greater of the width of its header or the width of its longest line
    g.setFont(headersFont);
    for(int columnind=0; columnind < tableModel.getColumnCount(); ++columnind) {
      g.setFont(headersFont);
      columnWidth[columnind] = getXSize(tableModel.getColumnName(columnind),g);
      g.setFont(cellFont);
      for (int rowind=0; rowind < tableModel.getRowCount(); ++rowind) {
        int xSize = getXSize("" + tableModel.getValueAt(rowind,columnind),g);
        if (xSize > columnWidth[columnind]) {
          columnWidth[columnind] = xSize;
        }
      }
    }
    // find how many columns will fit on a page
    int sumWidth = 0;
    int currentPageNo = 0;
    for(int i=0; i < columnWidth.length; ++i) {
      columnWidth[i] += 5;
      // A column joins the current strip while its padded width keeps the sum strictly below the
      // page width; for pageW 500 and padded widths 200, 250, 100, the first two share strip 0
      // (sum 450) and the third starts strip 1.
      if (columnWidth[i] + sumWidth < pageW) {
        sumWidth += columnWidth[i];
        columnPage[i] = currentPageNo;
      } else {
        sumWidth = columnWidth[i];
        currentPageNo++;
        columnPage[i] = currentPageNo;
      }
    }
    pagesWide = currentPageNo + 1;
    
    // figure out how many lines fit in the height of a page
    this.pageH = (int)Math.round(Math.floor((double)pageH / g.getFontMetrics().getHeight()));
    // the header takes one extra line on the first page
    this.pagesHeight = (int)Math.round(Math.ceil((double)(tableModel.getRowCount() + 1) / this.pageH));
    
    // With 100 rows and 50 lines per page, pagesHeight is ceil(101/50) = 3, the extra line being
    // the header; two strips then give 6 pages.
    this.myNumberOfPages = this.pagesWide * this.pagesHeight;
  }
  
  void generatePage(Graphics g, int pageIndex) {
    // Pages run across strips first: with pagesWide 2, page 3 is strip 1 of row chunk 1.
    int thisPageWidthIndex = pageIndex % pagesWide;
    int thisPageHeightIndex = pageIndex / pagesWide;
    int colindex = 0;
    for (; columnPage[colindex] != thisPageWidthIndex; ++colindex)
      ; // consume items before
    g.setFont(headersFont);
    g.setColor(Color.black);
    Rectangle clip = g.getClipBounds();
    int startX = (int)clip.getX() + 9;
    int startY = (int)clip.getY() + 9;
    int rowStart = this.pageH * thisPageHeightIndex;
    int x = 0;
    int lineHeight = g.getFontMetrics().getHeight();
    for (; colindex < columnPage.length && columnPage[colindex] == thisPageWidthIndex; ++colindex) {
      for (int rowind = 0; rowind < this.pageH && rowind + rowStart < (tableModel.getRowCount() + 1); ++rowind) {
        if (x != 0) {
          // Each column after the first gets a vertical separator 2 pixels left of its start,
          // spanning the line above the current baseline.
          g.drawLine(startX+x-2,startY+(rowind-1)*lineHeight,startX+x-2,startY+rowind*lineHeight);
        }
        // Underline 2 pixels below the text baseline, across the full column width.
        g.drawLine(x+startX,startY+rowind*lineHeight+2,startX+x+columnWidth[colindex],startY+rowind*lineHeight+2);
        if ((rowStart + rowind) == 0) {
          g.drawString(tableModel.getColumnName(colindex),x+startX,rowind*lineHeight+startY);
        } else {
          g.drawString("" + tableModel.getValueAt(rowStart + rowind - 1,colindex),x+startX,rowind*lineHeight+startY);
        }
      }
      x += columnWidth[colindex];
    }
  }  
}

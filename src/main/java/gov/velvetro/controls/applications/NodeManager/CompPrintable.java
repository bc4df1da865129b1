/*
 * Draws one Swing or AWT component through the Java printing API as a single page, with its
 * top-left corner at the start of the printable area of the page format.
 */
package gov.velvetro.controls.applications.NodeManager;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

/**
 * Prints a component on one page, scaled down to the printable area when it is larger (never
 * scaled up).
 */
class CompPrintable implements Printable
{
    private final Component comp;

    public CompPrintable( Component comp )
    {
        this.comp = comp;
    }

    @Override
    public int print( Graphics g, PageFormat pf, int pageIndex )
    {
        // Only page 0 exists, so the print job stops asking after it.
        if ( pageIndex > 0 )
        {
            return NO_SUCH_PAGE;
        }
        Graphics2D g2 = ( Graphics2D ) g;
        g2.translate( pf.getImageableX(), pf.getImageableY() );
        // Math.max(1, ...) avoids dividing by a zero size. Example: 648 by 468 printable,
        // component 1296 by 400, ratios 0.5 and 1.17, scale 0.5.
        double scale = Math.min( 1.0, Math.min( pf.getImageableWidth() / Math.max( 1, comp.getWidth() ),
                                                pf.getImageableHeight() / Math.max( 1, comp.getHeight() ) ) );
        g2.scale( scale, scale );
        comp.printAll( g2 );
        return PAGE_EXISTS;
    }
}
